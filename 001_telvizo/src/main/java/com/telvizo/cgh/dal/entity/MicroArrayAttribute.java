package com.telvizo.cgh.dal.entity;

import java.util.ArrayList;

/**
 * A sample attribute that microarrays carry (a column of the sample attribute file).
 */
public class MicroArrayAttribute {

    private final String name;
    /** MULTI_VALUED, FIX_MULTI_VALUED, SINGLE_VALUED or DYNAMIC_VALUED. */
    private final String type;
    /** 1 whole number, 2 number, other values text. */
    private final int dataType;
    private final ArrayList<String> listOfValues;

    public MicroArrayAttribute(String name, String type, int dataType, ArrayList<String> listOfValues) {
        this.name = name;
        this.type = type;
        this.dataType = dataType;
        this.listOfValues = listOfValues;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getDataType() {
        return dataType;
    }

    /** The values the attribute offers; null when it offers none. */
    public ArrayList<String> getListOfValues() {
        return listOfValues;
    }
}
