/*
 * Holds the values of one sample row in the review table: identifiers, job and analysis details,
 * QC and ploidy data, spike-in values and the state used while attributes are edited. Every
 * property is a plain field with a getter and a setter and no validation. Setters keep the
 * reference they are given, so maps, lists and the spike-in array stay shared with whoever passed
 * them in. Only two getters add behaviour, returning a new empty collection instead of null.
 */
package com.telvizo.cyto.ui.review;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SampleReviewRow {
    private String arrayID;
    private String recordID;
    private String GDN;
    private String status;
    private Date date;
    private String QCStatus;
    private String type;
    private String user;
    private String jobName;
    private String analysisMethodName;
    private String reference;
    private String genomebuild;
    /**
     * Kept by reference, and getSpikeIn returns this same array, so writing into the returned
     * array changes the row.
     */
    private String[] spikeIn;
    private String greenSample;
    private String redSample;
    private String polarity;
    private String auditHistory;
	/**
	 * Stored as ready text; nothing in this class derives it from spikeIn.
	 */
	private String spikeInLogRatios;
	private String spikeInLogRatiosToolTipText;
    private String gender;
    private String sampleNotes;
    /**
     * Two-level map from an outer key to a map of name/value strings. It is typed as HashMap,
     * unlike the other maps, so callers must pass that concrete class.
     */
    private HashMap<String, HashMap<String, String>> qcMetricsMap;
    private Map<String, String> ploidyScoresMap;
    private Map<String, String> editableAttributesMap; 
	/**
	 * Starts false for every new row and changes only through setEdited.
	 */
	private boolean isEdited = false;
	/**
	 * May stay null; the getter hides that by returning an empty map.
	 */
	private Map<String, String> oldValueForEditableAttribute;
	private String dlrsd;
	private List<String> editableAttributes;
	private String sampleArrayId;
	/**
	 * Boxed, so it is null until setImportComplete is called, and unboxing that null into a
	 * boolean throws NullPointerException.
	 */
	private Boolean isImportComplete;

    public String getArrayID() {
        return arrayID;
    }

    public void setArrayID(String arrayID) {
        this.arrayID = arrayID;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getGDN() {
        return GDN;
    }

    public void setGDN(String gDN) {
        GDN = gDN;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getQCStatus() {
        return QCStatus;
    }

    public void setQCStatus(String qCStatus) {
        QCStatus = qCStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getAnalysisMethodName() {
        return analysisMethodName;
    }

    public void setAnalysisMethodName(String analysisMethodName) {
        this.analysisMethodName = analysisMethodName;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public HashMap<String, HashMap<String, String>> getQcMetricsMap() {
        return qcMetricsMap;
    }

    public void setQcMetricsMap(HashMap<String, HashMap<String, String>> qcMetricsMap) {
        this.qcMetricsMap = qcMetricsMap;
    }

    public Map<String, String> getPloidyScoresMap() {
        return ploidyScoresMap;
    }

    public void setPloidyScoresMap(Map<String, String> ploidyScoresMap) {
        this.ploidyScoresMap = ploidyScoresMap;
    }

    public String getGenomebuild() {
        return genomebuild;
    }

    public void setGenomebuild(String genomebuild) {
        this.genomebuild = genomebuild;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String[] getSpikeIn() {
        return spikeIn;
    }

    public void setSpikeIn(String[] spikeIn) {
        this.spikeIn = spikeIn;
    }

    public String getSpikeInLogRatios() {
        return spikeInLogRatios;
    }

    public void setSpikeInLogRatios(String spikeInLogRatios) {
        this.spikeInLogRatios = spikeInLogRatios;
    }

    public String getRedSample() {
        return redSample;
    }

    public void setRedSample(String redSample) {
        this.redSample = redSample;
    }

    public String getPolarity() {
        return polarity;
    }

    public void setPolarity(String polarity) {
        this.polarity = polarity;
    }

    public String getGreenSample() {
        return greenSample;
    }

    public void setGreenSample(String greenSample) {
        this.greenSample = greenSample;
    }

    public String getAuditHistory() {
        return auditHistory;
    }

    public void setAuditHistory(String auditHistory) {
        this.auditHistory = auditHistory;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSampleNotes() {
        return sampleNotes;
    }

    public void setSampleNotes(String sampleNotes) {
        this.sampleNotes = sampleNotes;
    }
    public Map<String, String> getEditableAttributesMap() {
        return editableAttributesMap;
    }

    public void setEditableAttributesMap(Map<String, String> editableAttributesMap) {
        this.editableAttributesMap = editableAttributesMap;
    }

	public boolean isEdited() {
		return isEdited;
	}

	/**
	 * No other method here sets this flag, so setting attributes or old values does not mark the
	 * row as edited.
	 */
	public void setEdited(boolean isEdited) {
		this.isEdited = isEdited;
	}

	/**
	 * When the field is null, a new empty LinkedHashMap is returned on each call without being
	 * stored, so entries put into that result are lost. Call setOldValueForEditableAttribute first
	 * to keep a map; once one is set, the same instance is returned and can be changed in place.
	 */
	public Map<String, String> getOldValueForEditableAttribute() {
		if(oldValueForEditableAttribute != null)
			return oldValueForEditableAttribute;
		else
			return new LinkedHashMap<String, String>();
	}

	public void setOldValueForEditableAttribute(
			Map<String, String> oldValueForEditableAttribute) {
		this.oldValueForEditableAttribute = oldValueForEditableAttribute;
	}

	public String getSpikeInLogRatiosToolTipText() {
		return spikeInLogRatiosToolTipText;
	}

	 public void setSpikeInLogRatiosToolTipText(
			 String spikeInLogRatiosToolTipText) {
		 this.spikeInLogRatiosToolTipText = spikeInLogRatiosToolTipText;
	 }

	public String getDlrsd() {
		return dlrsd;
	}

	public void setDlrsd(String dlrsd) {
		this.dlrsd = dlrsd;
	}

	/**
	 * Same rule as the old-value getter: a null field yields a fresh ArrayList that is not stored,
	 * so adding to it has no effect on the row until a list has been set.
	 */
	public List<String> getEditableAttributes() {
		if(editableAttributes != null)
			return editableAttributes;
		else
			return new ArrayList<String>();
	}

	public void setEditableAttributes(List<String> editableAttributes) {
		this.editableAttributes = editableAttributes;
	}

	public String getSampleArrayId() {
		return sampleArrayId;
	}

	public void setSampleArrayId(String sampleArrayId) {
		this.sampleArrayId = sampleArrayId;
	}

	/**
	 * Returns the boxed value as it is, which may be null.
	 */
	public Boolean isImportComplete() {
		return isImportComplete;
	}

	public void setImportComplete(Boolean isImportComplete) {
		this.isImportComplete = isImportComplete;
	}
}
