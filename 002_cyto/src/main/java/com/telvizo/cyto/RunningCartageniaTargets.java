/*
 * Runs an Ant build for one sample directory and reports the outcome as an integer status. execute
 * reads PartnersConfigFile.properties from parentDir, writes progress messages to PartnersLog.log,
 * and picks a build file from the createZipFor property. One branch first tests the connection
 * with the configured url and credentials and then runs the "upload" target. The other runs the
 * "zip" target and, if the archive appears, posts it over HTTP in
 * uploadToInterpretAfterZipCreation. execute returns 4 on success, 5 on other build or upload
 * failures, -1 when the log can't be opened, or the connection-test code; main turns -1, 1, 2, 3
 * and 5 into the same process exit code, and getFailureReason exposes the text set on failure.
 */
package com.telvizo.cyto;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.InterpretUtil;
import com.telvizo.cgh.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class RunningCartageniaTargets
{

	/**
	 * Relative path of the Ant build file; set in the config step and read in the build step, and
	 * still null if an IOException ends the config step before a branch is chosen, in which case
	 * new File(null) throws and execute returns 5.
	 */
	private String CONFIG_XML = null;
	/**
	 * Empty until a failure path sets it to an exception message or an HTML status snippet;
	 * nothing resets it, so one instance keeps the last reason across calls.
	 */
	private String failureReason = "";

	public String getFailureReason() {
		return failureReason;
	}
	/**
	 * Set by execute to its parentDir; being static, it is shared by all instances.
	 */
	static String sampleDir = null;

	protected static final Logger objLogger = Logger.getLogger(RunningCartageniaTargets.class.getName());

	/**
	 * parentDir is joined directly to the file names, so it must end with a separator, e.g.
	 * "/data/s1/" gives "/data/s1/PartnersConfigFile.properties".
	 */
	public int execute(String parentDir, String jobID) {

		String inFileName = parentDir + "PartnersConfigFile.properties";
		String outFileName = parentDir + "PartnersLog.log";
		CGHUtil.loadCGHProperties();
		CGHMessages.loadResourceBundle();
		// Ant's normal and error output go to these streams on the log path; a
		// FileNotFoundException from either lands in the outer catch and yields -1.
		try (PrintStream fil = new PrintStream(outFileName)) {
			try (PrintStream fil1 = new PrintStream(outFileName)) {
				objLogger.debug(CGHUtil.getDebugMsg(1130, "execute"));

				RunningCartageniaTargets.sampleDir = parentDir;
				Project p = new Project();
				ProjectHelper mph = ProjectHelper.getProjectHelper();
				BuildLogger logger = new DefaultLogger();
				// Info level and above are logged, and emacs mode drops the task-name prefix from
				// each line.
				logger.setMessageOutputLevel(Project.MSG_INFO);
				logger.setEmacsMode(true);
				logger.setErrorPrintStream(fil1);
				logger.setOutputPrintStream(fil);
				// Stays 0 unless the build step throws, because every other build path returns
				// directly.
				int failStatus = 0;
				BufferedWriter out = null;
				FileWriter lfw = null;
				// Read again in the build step; if the config step fails before it is set, the zip
				// branch is taken.
				boolean uploadToBenchCNV = false;
				Properties props = new Properties();
				FileInputStream fis = null;
				try
				{
					if (Util.isMacOS) {
						/*
						 * Use forward slashes in the log file path on macOS
						 */
						outFileName = outFileName.replace("\\", "/");
					}
					objLogger.debug("logfilepath: " + outFileName);
					lfw = new FileWriter(
							CytoUtil.getCanonicalizedFile(null, outFileName, false), StandardCharsets.UTF_8);
					out = new BufferedWriter(lfw);
					objLogger.debug("loading config file");
					fis = new FileInputStream(
							CytoUtil.getCanonicalizedFile(null, inFileName, false));
					props.load(fis);
					objLogger.debug("loaded config file");
					out.write('\n' + CGHMessages.getMessage(31866) + '\n');
				    String url = (String) props.get("url");
				    objLogger.debug("url: " + url);
				    String UPLOAD_REQ_STR = CGHUtil.getProperty(
							"CARTAGENIA_UPLOAD_REQUEST_PART",
							"upload/agilent.html");
				    // A url of the form B + "upload/agilent.html" + anything is cut back to B
				    // before the connection test.
				    if (url.indexOf(UPLOAD_REQ_STR) != -1) {
				    	url = url.substring(0, url.indexOf(UPLOAD_REQ_STR));
				    	objLogger.debug("url after change: " + url);
				    }
					// exportTo carries the username and importFrom the password, which goes
					// through decryptPass only when the key is present.
					String exportTo = (String) props.get("username");
					String importFrom = (String) props.get("password");
					if (importFrom != null) {
						importFrom = CytoUtil.decryptPass(importFrom);
					}
					// Exact, case-sensitive match; any other value or a missing key selects the
					// zip branch.
					uploadToBenchCNV = "Bench Lab CNV"
							.equals(props.getProperty("createZipFor"));
					if (uploadToBenchCNV) {
						CONFIG_XML = "config/Cartagenia.xml";
						int failReason = CGHUtil.testConnectionInDetailForCartageniaUpload(
								url, exportTo, importFrom);
						// Codes 1, 2, 3 and -1 end execute with that code, which main maps to an
						// exit code; any other code continues to the build; the finally block
						// below still runs and closes the same objects again.
						if (failReason == 1 || failReason == 2
								|| failReason == 3 || failReason == -1) {
							// Cartagenia validation failed
							String failureMessage = CGHMessages.getMessage(81004);
							objLogger.debug("login failed");
							out.write(failureMessage);
							out.flush();
							out.close();
							fis.close();
							lfw.close();
							return failReason;
						}
					}
					else {
						CONFIG_XML = "config/Interpret.xml";
					}
					out.write(CGHMessages.getMessage(81005));
				}
				catch (IOException e) {
					// IOExceptions, including a missing properties file, are only logged, and
					// execution continues into the build step with whatever state was set.
					objLogger.error(new CGHException(1000, e));
				}
				finally {
					if (out != null) {
						try {
							out.close();
						}
						catch (IOException e) {
							objLogger.error(new CGHException(1000, e));
						}
					}
					if (lfw != null) {
						try {
							lfw.close();
						}
						catch (IOException e) {
							objLogger.error(new CGHException(1000, e));
						}
					}
					if (fis != null) {
						try {
							fis.close(); // close the fis
						}
						catch (IOException e) {
							objLogger.error(new CGHException(1000, e));
						}
					}
				}
				try
				{
					// The logger must be attached before fireBuildStarted so it receives the start
					// event and all later target output.
					p.addBuildListener(logger);
					p.fireBuildStarted();
					p.init();
					p.addReference("ant.projectHelper", mph);
					// setNewProperty leaves an already-set property unchanged, so a property of
					// the same name set during init takes precedence.
					p.setNewProperty("configFile", inFileName);
					// A null jobID becomes the literal "jobID", so the report path keeps its job
					// directory level.
					if (jobID == null) {
						jobID = "jobID";
					}
					p.setNewProperty("jobID", jobID);
					if (uploadToBenchCNV) {
						// Report directory is temp/BenchCNV/<jobID>/<millis> under the working
						// directory, e.g. jobID "J7" at millis 1000 gives
						// .../temp/BenchCNV/J7/1000, so runs at different milliseconds get
						// separate directories.
						p.setNewProperty("reportDir",
								(new File("temp/BenchCNV")).getAbsolutePath() + File.separator
										+ jobID + File.separator +
										System.currentTimeMillis());
						mph.parse(p, new File(CONFIG_XML));
						p.executeTarget("upload");
						p.fireBuildFinished(null);
						objLogger.debug(CGHUtil.getDebugMsg(1131, "execute"));
						// Returned once the target finishes; a failing target throws
						// BuildException into the catch below instead.
						return 4;
					}
					else {
						String zipDir = (new File("temp/Interpret")).getAbsolutePath()
								+ File.separator + jobID + File.separator +
								System.currentTimeMillis();
						p.setNewProperty("reportDir", zipDir);
						mph.parse(p, new File(CONFIG_XML));
						p.executeTarget("zip");
						// upload only if the zip file was created
						File zipOutputFile = CytoUtil
								.getCanonicalizedFile(null,
										zipDir + "/"
												+ "Interpret.zip",
										false);
						// The fixed archive name inside reportDir is the only signal that the zip
						// target produced output.
						if (zipOutputFile.exists()) {
							boolean uploadResult = uploadToInterpretAfterZipCreation(
									props,
									zipDir,
									"Interpret.zip");
							// fireBuildFinished is called on each non-throwing path before
							// returning.
							p.fireBuildFinished(null);
							if (uploadResult) {
								return 4;// Upload success
							}
							return 5;// Other failure reason
						}
						else {
							String exportLogMsg =
									"ZIP creation failed, nothing to upload to interpret. File was not: "
											+ zipOutputFile.getAbsolutePath();
							failureReason = exportLogMsg;
							objLogger.error(failureReason);
							p.fireBuildFinished(null);
							return 5;// Other failure reason
						}
					}
				}
				catch (Exception e) {
					// Any exception reaching here, e.g. a BuildException from a target, yields
					// status 5, and fireBuildFinished is skipped on this path.
					objLogger.error(new CGHException(1000, e));
					failureReason = e.getMessage();
					failStatus = 5;
				}
				return failStatus;
			}
		}
		catch (FileNotFoundException e) {
			// Reached when the log file can't be opened for writing; the properties file's
			// FileNotFoundException is caught earlier as an IOException.
			objLogger.error(new CGHException(1000, e).toString());
			failureReason = e.getMessage();
			return -1;
		}
	}

	/**
	 * args[0] is the parent directory with trailing separator and args[1] the optional job ID;
	 * status 4 and 0 fall through, so the JVM ends normally with exit 0.
	 */
	public static void main(String args[]) {

		if (args != null && args.length > 0) {

			String parentDir = args[0];
			objLogger.debug("args[0]: " + parentDir);
			String jobID = null;
			if (args.length > 1) {
				jobID = args[1];
			}
			RunningCartageniaTargets rct = new RunningCartageniaTargets();
			int status = rct.execute(parentDir, jobID);
			if (status == -1) {
				objLogger.debug("Upload Fails due to connection 'Time Out', Please check proxy settings or connection URL. ");
				System.exit(-1);
			}
			else if (status == 1) {
				objLogger.debug("Upload Fails due to username & password incorrect");
				System.exit(1);
			}
			else if (status == 2) {
				objLogger.debug("Upload Fails due to wrong URL");
				System.exit(2);
			}
			else if (status == 3) {
				objLogger.debug("Upload Fails due to wrong proxy");
				System.exit(3);
			}
			else if (status == 5) {
				objLogger.debug("Upload Fails due to wrong proxy");
				System.exit(5);
			}
		}
		else {
			objLogger.debug("parent dir of PartnersConfigFile.properties file is not passed");
		}
	}
	/**
	 * Posts the archive as multipart field "file" to url + UPLOAD_REST_END with an SSO token in
	 * the Authorization header and returns true only for HTTP 201, otherwise setting failureReason
	 * to an HTML snippet with the status code; once the request is attempted, finally closes the
	 * client and, with REMOVE_INTERPRET_UPLOAD_ARCHIVE on, deletes all of zipDir whatever the
	 * outcome.
	 */
	private boolean uploadToInterpretAfterZipCreation(Properties props, String zipDir, String interpZipFile) {
        boolean success = true;
        String user = (String) props.get("username");
        String pwd = (String) props.get("password");
        String fileName = interpZipFile;
        pwd = CytoUtil.decryptPass(pwd);
    	String uploadURL = (String) props.get("url");
    	CloseableHttpClient httpclient = null;
    	String uploadRESTEnd = (String) props.get("UPLOAD_REST_END");
    	int responseCode = 0;
    	// Map passed to getSSOToken holding url, client key, client secret, user and password
    	// under fixed integer keys.
    	Map<Integer, String> ssoParams = new HashMap<Integer, String>();
    	ssoParams.put(Integer.valueOf(31879), uploadURL);
    	ssoParams.put(Integer.valueOf(31886), (String) props.get("CLIENT_KEY"));
    	ssoParams.put(Integer.valueOf(31887), (String) props.get("CLIENT_SECRET"));
    	ssoParams.put(Integer.valueOf(31880), user);
    	ssoParams.put(Integer.valueOf(31881), pwd);
    	int responseTimeOut = 300;
    	httpclient = InterpretUtil.initializeHttpClient(responseTimeOut);
    	String ssoToken = InterpretUtil.getSSOToken(ssoParams);
    	// A token starting with "#" is treated as no token, so null is then passed as the
    	// Authorization header value.
    	if (ssoToken.startsWith("#")) {
    		ssoToken = null;
        }
    	System.out.println("Uploading file " + zipDir + File.separator + fileName);
    	objLogger.debug("Uploading to Interpret: " + zipDir + File.separator + fileName);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.EXTENDED);
        builder.addPart("file", new FileBody(
        		CytoUtil.getCanonicalizedFile(null, zipDir + File.separator + fileName, false)));
        
        HttpEntity reqEntity = builder.build();
        
         
        // Upload endpoint is the base URL followed by the REST path
        String uploadURLStrBuilder=uploadURL+uploadRESTEnd;
		System.out.println("uploadURL "+ uploadURLStrBuilder);
		HttpPost httppost=new HttpPost(uploadURLStrBuilder);
		httppost.addHeader("Authorization", ssoToken);
		httppost.setEntity(reqEntity);
		// try-with-resources closes the response before the catch and finally blocks run.
		try (CloseableHttpResponse response = httpclient.execute(httppost)) {
			 responseCode=response.getCode();
			 System.out.println("Interpret Upload status "+responseCode+" for sample "+props.get("Patient_Prefix"));
			 
			 // The response body is not read, so failureReason shows "NA" for both message and
			 // code.
			 String errorCode="NA";
			 String errorMessage="NA";
			 if(responseCode!=HttpStatus.SC_CREATED) {
			 	System.out.println("Upload response = "+responseCode);
			 	objLogger.error("Retriving error code and error message has been disabled due to vulnerabilities reported by Coverity.");
			 }
			 // Only 201 counts as success; 401, 409 or 400, 500 and any other code each return
			 // false with the same snippet, e.g. 409 gives "<html>NA<br>Status Code -
			 // 409<br>ErrorCode - NA</html>", differing only in the log hint.
			 if(responseCode==HttpStatus.SC_CREATED) {
			 	System.out.println("File uploaded successfully - StatusCode 201 ");
			 	objLogger.debug("File uploaded successfully - StatusCode 201");
				// The return value is fixed before finally deletes zipDir.
				return success;
			 }else if(responseCode==HttpStatus.SC_UNAUTHORIZED) {
			 	failureReason = "<html>" + errorMessage + "<br>Status Code - " + responseCode + "<br>ErrorCode - " + errorCode + "</html>";
			 	System.out.println("Upload Failed - "+ failureReason +"\t (401 is a authentication failure) "+zipDir);
			 	objLogger.error("Upload Failed - "+ failureReason +"\t (401 is a authentication failure) "+zipDir);
			 	return false;
			 }else if(responseCode==HttpStatus.SC_CONFLICT || responseCode==HttpStatus.SC_BAD_REQUEST) {
			 	failureReason = "<html>" + errorMessage + "<br>Status Code - " + responseCode + "<br>ErrorCode - " + errorCode + "</html>";
			 	System.out.println("Upload Failed - "+ failureReason + " " + zipDir);
			 	objLogger.error("Upload Failed - "+ failureReason +" "+ zipDir);
			 	return false;
			 }else if(responseCode==HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			 	failureReason = "<html>" + errorMessage + "<br>Status Code - " + responseCode + "<br>ErrorCode - " + errorCode + "</html>";
			 	System.out.println("Upload Failed - "+ failureReason+"\n\t\t Check if internet is down " + zipDir);
			 	objLogger.error("Upload Failed - "+ failureReason +"\n\t\t Check if internet is down "+ zipDir);
			 	return false;
			 }else {
				failureReason = "<html>" + errorMessage + "<br>Status Code - " + responseCode + "<br>ErrorCode - " + errorCode + "</html>";
				System.out.println("Upload Failed - "+ failureReason+"\n\t\t Unknown Reason " + zipDir);
				objLogger.error("Upload Failed - "+ failureReason +"\n\t\t  Unknown Reason "+ zipDir);
				return false;
			 }
			 
		} catch (Exception ex) {
		  ex.printStackTrace();
		  objLogger.error(zipDir, ex);
		  // failureReason is left unchanged here, so execute returns 5 with whatever reason text
		  // was set before.
		  success = false;
		}
		finally {
			// Deletion is on by default when the property is absent and runs for success and
			// failure alike.
			if (CGHUtil.getProperty("REMOVE_INTERPRET_UPLOAD_ARCHIVE", true)) {
				CGHUtil.deleteFile(zipDir);
			}
			try {
				if (httpclient != null) {
					httpclient.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after an exception, since each response path returns from inside the try.
		return success;
	}
	
}
