/*
 * Describes one sample attribute: its name, how values are entered (type and dataType), the values
 * it offers and a set of display flags. Only the name is fixed; every other field has a setter.
 * The one-argument constructor makes a user-defined free-text attribute. The four-argument
 * constructor leaves customAttribute false, so the attribute counts as built in unless
 * setCustomAttribute is called.
 */
package com.telvizo.cgh.dal.entity;

import java.util.ArrayList;

/**
 * A sample attribute that microarrays carry (a column of the sample attribute file), with how the
 * screens treat it (a row of cyto_microarray_attributes).
 */
public class MicroArrayAttribute {

    /** The type a new attribute gets: any value may be typed. */
    public static final String DYNAMIC_VALUED = "DYNAMIC_VALUED";

    /**
     * Final, so an attribute cannot be renamed once made.
     */
    private final String name;
    /** MULTI_VALUED, FIX_MULTI_VALUED, SINGLE_VALUED or DYNAMIC_VALUED. */
    private String type;
    /** 1 whole number, 2 number, other values text. */
    private int dataType;
    /**
     * Not copied: the list passed in or set is the same one getListOfValues returns, so a caller's
     * changes show here.
     */
    private ArrayList<String> listOfValues;
    /** The attribute's column position in the sample attribute (SAF) table; -1 when not placed. */
    private int orderInSAFTable = -1;
    /** Whether a user defined the attribute (rather than it coming with the program). */
    private boolean customAttribute;
    /**
     * readOnly, filterColumn and showInGroupBy start false; editable and showInProperties start
     * true.
     */
    private boolean readOnly;
    private boolean editable = true;
    private boolean showInProperties = true;
    private boolean filterColumn;
    private boolean showInGroupBy;

    public MicroArrayAttribute(String name, String type, int dataType, ArrayList<String> listOfValues) {
        this.name = name;
        this.type = type;
        this.dataType = dataType;
        // May be null, and getListOfValues then returns null rather than an empty list.
        this.listOfValues = listOfValues;
    }

    /** A new, user-defined text attribute that takes any value. */
    public MicroArrayAttribute(String name) {
        // dataType 0 is neither 1 nor 2, so the attribute is text, and it lists no values.
        this(name, DYNAMIC_VALUED, 0, null);
        // Set after this() because the four-argument constructor leaves customAttribute false.
        this.customAttribute = true;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /** The values the attribute offers; null when it offers none. */
    public ArrayList<String> getListOfValues() {
        return listOfValues;
    }

    public void setListOfValues(ArrayList<String> listOfValues) {
        this.listOfValues = listOfValues;
    }

    public int getOrderInSAFTable() {
        return orderInSAFTable;
    }

    public void setOrderInSAFTable(int orderInSAFTable) {
        this.orderInSAFTable = orderInSAFTable;
    }

    public boolean isCustomAttribute() {
        return customAttribute;
    }

    public void setCustomAttribute(boolean customAttribute) {
        this.customAttribute = customAttribute;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Whether the value can be edited on a record in review (an editable record attribute). */
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isShowInProperties() {
        return showInProperties;
    }

    public void setShowInProperties(boolean showInProperties) {
        this.showInProperties = showInProperties;
    }

    public boolean isFilterColumn() {
        return filterColumn;
    }

    public void setFilterColumn(boolean filterColumn) {
        this.filterColumn = filterColumn;
    }

    public boolean isShowInGroupBy() {
        return showInGroupBy;
    }

    public void setShowInGroupBy(boolean showInGroupBy) {
        this.showInGroupBy = showInGroupBy;
    }

    @Override
    public String toString() {
        // The text form is the name alone; type and flags are not included.
        return name;
    }
}
