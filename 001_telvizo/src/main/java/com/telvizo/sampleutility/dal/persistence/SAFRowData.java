/*
 * Holds one parsed SAF row: fixed fields for the file, array, samples, polarity, row colour and FE
 * run status, plus any other columns by name. The fields are null or 0 until set.
 */
package com.telvizo.sampleutility.dal.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a sample attribute file: the microarray it describes and its attribute values.
 */
public class SAFRowData {

    private String fileName;
    private String arrayID;
    private String greenSample;
    private String redSample;
    private String polarity;
    /** The row's colour in the sample table; 2 (white) marks a valid row. */
    private int color;
    private int feRunStatus;
    /** The values of the other columns, by column name. */
    private final Map<String, String> otherColumns = new LinkedHashMap<String, String>();

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getArrayID() {
        return arrayID;
    }

    public void setArrayID(String arrayID) {
        this.arrayID = arrayID;
    }

    public String getGreenSample() {
        return greenSample;
    }

    public void setGreenSample(String greenSample) {
        this.greenSample = greenSample;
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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFERunStatus() {
        return feRunStatus;
    }

    public void setFERunStatus(int feRunStatus) {
        this.feRunStatus = feRunStatus;
    }

    public Map<String, String> getOtherColumns() {
        // The live map is returned, so a caller's edits change the row.
        return otherColumns;
    }

    public void setOtherColumns(String column, String value) {
        // The map keeps columns in the order they were first added; setting a column again
        // replaces its value but keeps its place.
        otherColumns.put(column, value);
    }
}
