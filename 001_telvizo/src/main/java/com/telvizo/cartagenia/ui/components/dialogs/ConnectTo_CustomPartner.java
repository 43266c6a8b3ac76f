/*
 * Tests an upload connection to a custom partner, uploads zip files to it and builds the result
 * rows that the status dialog shows. Both methods build an UploadService from the entity's user
 * and vendor configuration. uploadZipFile walks the sign-off records kept in the WorkSpace and
 * pairs each signed-out record, in order, with the zip file at the same position. It returns one
 * row of results per upload, keyed from zero.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.AberrationRecord;
import com.telvizo.cgh.dal.entity.CustomPartnerEntity;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.uploader.third_party_tertiary.service.ConnectionTestResult;
import com.uploader.third_party_tertiary.service.UploadService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ConnectTo_CustomPartner
{
	private static Logger objLogger = Logger.getLogger(ConnectTo_CustomPartner.class.getName());


	/**
	 * Returns true only when the entity passes validateSaving and the service reports success. A
	 * failed validation returns false without any dialog, while a failed test or any thrown
	 * exception shows an error dialog and then returns false.
	 */
	public boolean doTestConnection(CustomPartnerEntity customPartnerEntity) 
	{

		if(customPartnerEntity.validateSaving()) 
		{
			try 
			{			
				UploadService uploadService = new UploadService(customPartnerEntity.getUserConfig() ,customPartnerEntity.getVendorConfig());
				ConnectionTestResult connectionTestResult = uploadService.testConnection();
				if(connectionTestResult.isSuccess()) 
				{			 		
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Test connection established successfully. ","Test connection status",JOptionPane.INFORMATION_MESSAGE );					
					return true;
				}
				else 
				{		
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Test connection failed. \n"+connectionTestResult.getErrorMessage() ,"Test connection status",JOptionPane.ERROR_MESSAGE );					
					return false;
				}
			}catch (Exception ceException) 
			{
				ceException.printStackTrace();
				objLogger.error(new CGHException(ceException));
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "All required connection parameters are not provided. \n"+ceException.getMessage(),"Test Connection - Parameter validation failed",JOptionPane.ERROR_MESSAGE);
			}
		}
		return false;
	}


	/**
	 * The n-th signed-out record uses zipFiles.get(n), so the list must follow the same order. A
	 * list that is too short makes get throw inside the try, and that record gets a failure row.
	 * Each map value holds the probe name, the status text and the response detail, in that order.
	 */
	public HashMap<Integer,ArrayList<String>> uploadZipFile(CustomPartnerEntity customPartnerEntity , ArrayList<File> zipFiles ) throws IOException 
	{
		List<Record> liRecords = (List<Record>)WorkSpace.getInstance().get(CytoWorkspaceKeys.RECORDS_TO_SIGN_OFF);
		UploadService uploadService = new UploadService(customPartnerEntity.getUserConfig() ,customPartnerEntity.getVendorConfig());
		// Counts signed-out records only. It is both the zipFiles index and the map key, so keys
		// run 0, 1, 2 without gaps even when records that are not signed out sit between them.
		int iSignedOutRecordLoopCounter = 0;
		HashMap<Integer, ArrayList<String>> profileData = new HashMap<>();
		for (Record record : liRecords ) 
		{
			if(record.isSignOut()) 
			{
				String sUploadError = null;
				try 
				{
					// A failed read or upload is logged and does not stop the loop; the row below
					// then reports a failure with the error message.
					byte[] imageBytes = Files.readAllBytes(zipFiles.get(iSignedOutRecordLoopCounter).toPath());
					uploadService.uploadFile(imageBytes);					
				}
				catch (Exception e) 
				{
					objLogger.error(new CGHException(e));
					e.printStackTrace();
					sUploadError = e.toString();
				}				
				String sProbeId = ((MicroArray) record.getMicroArray()).getName();
				ArrayList<String> data = new ArrayList<String>();
				data.add(sProbeId);
				// Response text and code are read from the one shared service after each upload,
				// so they describe its latest call.
				String response = sUploadError != null ? sUploadError : uploadService.getResponse();
				int responseCode = uploadService.getResponseCode();
				// Success needs no exception and a 2xx code. For example, 201 becomes "201", which
				// starts with "2", while 404 does not and goes to the failure branch.
				if(sUploadError == null && String.valueOf(responseCode).startsWith("2"))
				{
					data.add(CGHMessages.getMessage(31854)+" (Response Code - "+responseCode+")");
					data.add("NA");
					
					// A failure while writing the audit log is only logged, and the row still
					// reports success.
					try
					{
						((AberrationRecord) record).addLog("UploadToPartners\u00ab\u00e2\u00e6"+customPartnerEntity.getCustomPartnerName()+"\u00ab\u00e2\u00e6\u00ab\u00e2\u00e6");
						((AberrationRecord) record).storeTriageLogs(record);
					}catch(Exception ex)
					{
						objLogger.error("Error while storing audit log status for custom partner");
					}
				}
				else 
				{
					data.add(CGHMessages.getMessage(31855)+" (Response Code - "+responseCode+")");
					data.add("Failure : "+response);
				}
				profileData.put(iSignedOutRecordLoopCounter,data);
				iSignedOutRecordLoopCounter++;				
			}
		}
		
		return profileData;
	}	



}
