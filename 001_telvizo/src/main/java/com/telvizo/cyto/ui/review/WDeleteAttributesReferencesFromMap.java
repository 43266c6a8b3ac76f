/*
 * Removes the attributes listed under SELECTED_ATTRIBUTES in the workspace from every array in the
 * review table model's map of array IDs to attributes. For each array ID and each non-null
 * attribute name, it blanks that attribute on the matching MicroArray when the workspace has one,
 * and drops the key from the row's attribute map. Errors are printed, and the worker returns true
 * in every case.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WDeleteAttributesReferencesFromMap extends Worker {
	
	@Override
	public boolean doJob() {
		 try {
			 ArrayList<String> attributes = 
				 (ArrayList<String>) WorkSpace.getInstance().get(CytoWorkspaceKeys.SELECTED_ATTRIBUTES) ;
			 NewReviewUI jideReviewDialog = (NewReviewUI)((CGHViews.CGHViewWrapper)CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog")).getViewComponent();
			 SampleReviewTableModel reviewTableModel = jideReviewDialog.getReviewTableModel();
			 HashMap<String, HashMap<String, String>> arrayIdAttrbtMap = reviewTableModel.getArrayIdAttrbtMap();
			 if (arrayIdAttrbtMap != null && arrayIdAttrbtMap.size() > 0) {
				Set<Map.Entry<String, HashMap<String, String>>> arrayIdListSet = arrayIdAttrbtMap
						.entrySet();
				for (Map.Entry<String, HashMap<String, String>> arrayIdAsKeyAttrbtAsValue : arrayIdListSet) {
					HashMap<String, String> attributeMapForArrayBarcode = arrayIdAsKeyAttrbtAsValue
							.getValue();
						if (attributes != null && attributes.size() > 0) {
							for (int i=0;i< attributes.size();i++) {
									String attribute =attributes.get(i) ;
									if(attribute !=null){
										// A failure here affects only this attribute of this
										// array. When setAttribute throws, the key is not removed
										// from the map and the loops go on.
										try {
											MicroArray microArrayByID = WorkSpace
													.getInstance().getMicroArrays()
													.getMicroArrayByID(
															arrayIdAsKeyAttrbtAsValue
																	.getKey());
											if (microArrayByID != null) {
												microArrayByID.setAttribute(
														attribute, "");
											}
										attributeMapForArrayBarcode.remove(attribute);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									}
								
							}
						}
					// Puts the same map back under the key it came from. Replacing the value of an
					// existing key is not a structural change to a HashMap, so it does not disturb
					// the entrySet iteration.
					arrayIdAttrbtMap.put(arrayIdAsKeyAttrbtAsValue.getKey(), attributeMapForArrayBarcode);
				}
			  }	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

}
