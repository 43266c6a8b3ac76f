package com.telvizo.cyto;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.http.HttpPostRequest;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

import net.sf.antcontrib.net.Prop;

import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * HTTP POST task.
 * Posts the configured parameters and the attachment file to the target URL
 * and appends the response to BenchLabCNV_Response.html in the sample directory.
 */
public class PostXdTask extends Task {

    private static transient Logger objLogger = Logger.getLogger(PostXdTask.class.getName());

    /**
     * Parameters are keyed by name, so a later prop with the same name replaces the earlier one.
     * Hashtable order is unspecified, so parameters are not sent in declaration order.
     */
    private Hashtable props = new Hashtable();

    private String attachment = null;

    /**
     * Gets the attachment file path.
     *
     * @return the attachment file path
     */
    public String getAttachment() {
        return attachment;
    }

    /**
     * Sets the path of the file to post.
     *
     * @param attachment the attachment file path
     */
    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    private java.net.URL to = null;

    /**
     * Sets the URL to post to.
     *
     * @param to the target URL
     */
    public void setTo(java.net.URL to) {
        this.to = to;
    }

    private java.io.File log = null;

    /**
     * Sets the file the response code is written to.
     *
     * @param log the log file
     */
    public void setLogfile(java.io.File log) {
        this.log = log;
    }

    private boolean append = true;

    /**
     * Sets whether the log file is appended to.
     *
     * @param append true to append to the log file
     */
    public void setAppend(boolean append) {
        this.append = append;
    }

    private boolean verbose = true;

    /**
     * Sets whether the response code is logged.
     *
     * @param verbose true to log the response code
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private String property = null;

    /**
     * Sets the project property that receives the response code.
     *
     * @param property the property name
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * Sets the project property that receives the response code.
     *
     * @param property the property name
     */
    public void setPro(String property) {
        // Alias of setProperty. Whichever of the two attributes Ant sets last wins.
        this.property = property;
    }

    /**
     * Adds a request parameter. A parameter named "password" is decrypted first.
     *
     * @param prop the new property.
     * @throws BuildException on error.
     */
    public void addConfiguredProp(Prop prop) throws BuildException {
        String nam = prop.getName();
        if (nam == null) {
            throw new BuildException("name is null", getLocation());
        }
        String vals = prop.getValue();
        // A prop without a value takes the project property of the same name. If that is also
        // unset, the build fails.
        if (vals == null) {
            vals = getProject().getProperty(nam);
        }
        if (vals == null) {
            throw new BuildException("value is null", getLocation());
        }
        // Matched case-insensitively, so "Password" is decrypted too. If decryption throws, the
        // stack trace is printed and the value is stored as given.
        if (nam.equalsIgnoreCase("password")) {
            try {
                vals = CytoUtil.decryptPass(vals);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        props.put(nam, vals);
    }

    public static void main(String[] args) {

        PostXdTask poster = new PostXdTask();
        poster.execute();
    }

    /**
     * Carry out the request.
     *
     * @throws BuildException on error
     */
    @Override
    public void execute() throws BuildException {
        uploadData();
    }

    private void uploadData() {

        String srvResponse = null;
        InputStream respIS = null;
        BufferedReader br = null;
        InputStreamReader reader = null;
        FileWriter fw = null;
        BufferedWriter bw = null;
        HttpPostRequest request = null;
        try {
            CGHUtil.getSetProxySetting();
            request = new HttpPostRequest(this.to);

            Enumeration keys = props.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String val = (String) props.get(key);
                request.setParameter(key, val);
            }
            // The attachment is added after all props. attachment must be set: new File(null)
            // throws NullPointerException, which the catch below does not handle, though the
            // finally block still runs.
            request.setParameter("file".trim(), new File(this.attachment));
            respIS = request.post();
        } catch (IOException e) {
            // After this return the finally block still runs, so the response code is reported and
            // the property set even when the post failed.
            objLogger.error(new CGHException(1000, e));
            return;
        } finally {
            try {
                //write the response to BenchLabCNV_Response.html in the sample directory
                File responseFile = new File(RunningCartageniaTargets.sampleDir,
                        "BenchLabCNV_Response.html");
                objLogger.debug("responseFile: " + responseFile.getAbsolutePath());
                // If the request could not be created, request is null and this line throws. The
                // catch below logs it and srvResponse stays null, so "null" is reported below.
                srvResponse = "" + request.getResponseCode();
                objLogger.debug("responseCode: " + srvResponse);
                // The body is written only when post returned a stream. The response code is
                // reported either way.
                if (respIS != null) {
                    // get the response data in an input stream to a buffered reader.
                    reader = new InputStreamReader(respIS, StandardCharsets.UTF_8);
                    br = new BufferedReader(reader);
                    /*
                     * create a file writer to append the contents of response to the file
                     * BenchLabCNV_Response.html
                     */
                    fw = new FileWriter(responseFile, true);
                    bw = new BufferedWriter(fw);
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        bw.write(line + "\n");
                    }
                }
            } catch (Exception e) {
                objLogger.error(new CGHException(1000, e).toString());
            } finally {
                try {
                    // Each close has its own try, so one failure does not skip the rest. br wraps
                    // reader, so closing both is harmless.
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (respIS != null) {
                        respIS.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fw != null) {
                        fw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (verbose) {
                log("Response Code = " + srvResponse);
            }
            if (log != null) {
                // With append set to false, the log file is overwritten on each run.
                try (PrintWriter out = new PrintWriter(new FileWriter(log, append))) {
                    out.println("Response Code = " + srvResponse);
                } catch (IOException e) {
                    objLogger.error(new CGHException(1000, e));
                }
            }
            if (property != null) {
                // When no response code was obtained, this sets the property to the text "null".
                getProject().setProperty(property, "" + srvResponse);
            }
        }
    }

    /**
     * Class for holding a HttpCookie.
     *
     */
    public static class Cookie {

        private String name;

        private String value;

        private String domain;

        private String path = "/";

        private String id;

        /**
         * Class constructor parsing a raw cookie string. The first parameter is taken as
         * the cookie name and value; Path and Domain parameters are read as well.
         *
         * @param rawCookie   raw cookie string
         */
        public Cookie(String rawCookie) {
            // The raw cookie is split into ';'-separated parts, and each part is split at its
            // first '='. For example, "sid=a=b; Path=/app; Domain=.lab" gives name "sid", value
            // "a=b", path "/app" and domain ".lab". Names are trimmed and values are not. Parts
            // without '=', such as "Secure", are ignored.
            String[] rawCookieParams = rawCookie.split("[;]");
            for (int i = 0; i < rawCookieParams.length; i++) {
                String rawCookieNameAndValue = rawCookieParams[i];
                int firstEquals = rawCookieNameAndValue.indexOf("=");
                if (firstEquals != -1) {
                    String paramName = rawCookieNameAndValue.substring(0, firstEquals).trim();
                    String paramValue = rawCookieNameAndValue.substring(firstEquals + 1);
                    // Only the first part can supply the name. If it has no '=', the name stays
                    // null and the constructor throws, whatever the later parts hold.
                    if (i == 0) {
                        // assume the first parameter from the raw cookie is the name and the value
                        name = paramName;
                        value = paramValue;
                    }

                    else if (paramName.equalsIgnoreCase("Path")) {
                        if (paramValue != null) {
                            path = paramValue;
                        }
                    }

                    else if (paramName.equalsIgnoreCase("Domain")) {
                        domain = paramValue;
                    }
                }
            }

            if (name == null) {
                throw new IllegalArgumentException("Raw cookie does not contain a cookie name.");
            }

            // The id joins path and name without a separator, so path "/app" and name "sid" give
            // "/appsid".
            setId(path, name);
        }

        /**
         * Class constructor specifying cookie name and value. Domain defaults to null.
         *
         * @param name        cookie name
         * @param value       cookie value
         */
        public Cookie(String name, String value) {
            if (name == null) {
                throw new IllegalArgumentException("Cookie name may not be null.");
            }

            this.name = name;
            this.value = value;
            // Uses the default path "/", so Cookie("sid", "42") gets id "/sid".
            setId(name);
        }

        /**
         * Get the Cookie's id.
         *
         * @return id the cookie's id
         */
        public String getId() {
            // The id is fixed at construction. Calling setPath afterwards does not change it.
            if (id == null) {
                setId(path, name);
            }
            return id;
        }

        /**
         * Set the Cookie's id.
         *
         * @param theIdSuffix the id's suffix value
         */
        private void setId(String theIdSuffix) {
            setId(path, theIdSuffix);
        }

        /**
         * Set the Cookie's id.
         *
         * @param prefix      the id's prefix value
         * @param suffix      the id's suffix value
         */
        private void setId(String prefix, String suffix) {
            // in case the suffix is null, make the id equal the prefix
            if (suffix == null) {
                suffix = "";
            }

            // NOTE: the suffix may be an empty String
            id = prefix + suffix;
        }

        /**
         * Get the cookie name.
         *
         * @return cookie name
         */
        public String getName() {
            return name;
        }

        /**
         * Get the cookie value.
         *
         * @return cookie value
         */
        public String getValue() {
            return value;
        }

        /**
         * Set the cookie domain.
         *
         * @param domain cookie domain
         */
        public void setDomain(String domain) {
            this.domain = domain;
        }

        /**
         * Get the cookie domain.
         *
         * @return cookie domain
         */
        public String getDomain() {
            return domain;
        }

        /**
         * Set the cookie path.
         *
         * @param path cookie path
         */
        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Get the cookie path.
         *
         * @return cookie path
         */
        public String getPath() {
            return path;
        }

        /**
         * Get a Cookie string representation
         *
         * @return Cookie string representation
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            // A null value is written as "null". Cookie("sid", "42") gives
            // sid=42;Path=/;Version="1";
            sb.append(name).append("=").append(value).append(";");
            if (this.domain != null) {
                sb.append("Domain=").append(this.domain).append(";");
            }
            // Path is left out only after setPath(null). Otherwise it defaults to "/" or holds the
            // parsed value.
            if (this.path != null) {
                sb.append("Path=").append(this.path).append(";");
            }

            // Version is always appended last
            sb.append("Version=\"1\";");

            return sb.toString();
        }
    }

}
