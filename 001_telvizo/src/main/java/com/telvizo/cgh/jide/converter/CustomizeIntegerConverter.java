/*
 * Converts whole-number table cells to text and back: toString prints the number, and fromString
 * parses trimmed text into an Integer. "NA" stands for Integer.MAX_VALUE and empty text for null,
 * in both directions.
 */
package com.telvizo.cgh.jide.converter;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

/**
 * Shows the review table's whole-number columns: the number without grouping, "NA" for the value
 * that stands for not available (Integer.MAX_VALUE), and nothing for no value. Reads the same
 * forms back.
 */
public class CustomizeIntegerConverter implements ObjectConverter {

    public static final ConverterContext CONTEXT = new ConverterContext("CustomizeInteger");

    /** The text of a value that is not available, and the value that stands for it. */
    public static final String NOT_AVAILABLE = "NA";

    @Override
    public String toString(Object object, ConverterContext context) {
        if (object == null) {
            return "";
        }
        // Any Number is narrowed by intValue, so a Long of 2147483647 also shows as "NA". Other
        // objects print their own text.
        if (object instanceof Number && ((Number) object).intValue() == Integer.MAX_VALUE) {
            return NOT_AVAILABLE;
        }
        return object.toString();
    }

    @Override
    public boolean supportToString(Object object, ConverterContext context) {
        return true;
    }

    @Override
    public Object fromString(String string, ConverterContext context) {
        if (string == null || string.trim().isEmpty()) {
            return null;
        }
        if (NOT_AVAILABLE.equals(string.trim())) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.valueOf(string.trim());
        } catch (NumberFormatException e) {
            // Decimals such as "1.5" and values beyond the int range fail here and give null.
            return null;
        }
    }

    @Override
    public boolean supportFromString(String string, ConverterContext context) {
        return true;
    }
}
