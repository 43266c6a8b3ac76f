/*
 * Worker job that runs when the workspace flag for uploading to a custom partner after sign-off is
 * true and a list of zip files is stored. It sends those files to the custom partner described by
 * JSON in the workspace. The partner's response map and name are written back into the workspace,
 * and the stored file list is removed on every run.
 */
package com.telvizo.cartagenia.workers;

import com.telvizo.cartagenia.ui.components.dialogs.ConnectTo_CustomPartner;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.CustomPartnerEntity;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class WUploadReportsZipToCustomPartners extends Worker{

	private static Logger objLogger = Logger.getLogger(WUploadReportsZipToCustomPartners.class.getName());
	private WorkSpace ws =  WorkSpace.getInstance();
	@Override
	public boolean doJob() {

		Object objectZipFileNames_UPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF = ws.get(CytoWorkspaceKeys.ZIP_FILES_TO_BE_UPLOADED_ON_CUSTOM_PARTNER_AFTER_SIGN_OFF);
		Object obUPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF = ws.get(CytoWorkspaceKeys.UPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF);

		// The flag must be a Boolean; any other non-null type fails the cast with
		// ClassCastException before the try block.
		boolean uploadToCuatomPartnerCond = (obUPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF != null && (Boolean)obUPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF && objectZipFileNames_UPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF != null);

		if(uploadToCuatomPartnerCond) {
			CGHUtil.setProgressMessage("Uploading report zip files to custom partner site...");
			ArrayList<File> zipFileList = new ArrayList<File>();
			// custom partner data stored as JSON
			Object customPartnerDataObj = ws.get(31916);
			if(customPartnerDataObj != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					String customPartnerStr = customPartnerDataObj.toString();
					// The workspace value is converted with toString and parsed by Jackson into
					// the partner entity; malformed JSON or an upload failure is caught and
					// logged, leaving the response entries unset.
					CustomPartnerEntity customPartnerEntity = objectMapper.readValue(customPartnerStr, CustomPartnerEntity.class);
					zipFileList.addAll((ArrayList<File>) objectZipFileNames_UPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF);
					HashMap<Integer, ArrayList<String>> retVal = new ConnectTo_CustomPartner().uploadZipFile(customPartnerEntity, zipFileList);
					ws.set(CytoWorkspaceKeys.CUSTOM_PARTNER_RESPONSE_MAP, retVal);
					ws.set(CytoWorkspaceKeys.CUSTOM_PARTNER_ENTITY_NAME, customPartnerEntity.getCustomPartnerName());
				} catch (Exception e) {
					e.printStackTrace();
					objLogger.error(new CGHException(e));
				}
			}
		}
		// Clearing the list regardless of outcome keeps a later run from sending the same files
		// again; doJob always reports success.
		ws.remove(CytoWorkspaceKeys.ZIP_FILES_TO_BE_UPLOADED_ON_CUSTOM_PARTNER_AFTER_SIGN_OFF);
		return true;
	}

}
