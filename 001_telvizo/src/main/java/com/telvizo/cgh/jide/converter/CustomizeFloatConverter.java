/*
 * Converts decimal table cells to text and back: toString rounds to DECIMALS places, and
 * fromString parses trimmed text into a Float. "NA" and empty text stand for POSITIVE_INFINITY and
 * null in both directions. The support methods always return true, so any input is passed to these
 * methods.
 */
package com.telvizo.cgh.jide.converter;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shows the review table's decimal columns: a value with 6 decimals ("0.123457"), "NA" for the
 * value that stands for not available (Float.POSITIVE_INFINITY), and nothing for no value. Reads
 * the same forms back.
 */
public class CustomizeFloatConverter implements ObjectConverter {

    public static final ConverterContext CONTEXT = new ConverterContext("CustomizeFloat");

    /** The text of a value that is not available, and the value that stands for it. */
    public static final String NOT_AVAILABLE = "NA";

    /** The number of decimals shown. */
    public static final int DECIMALS = 6;

    @Override
    public String toString(Object object, ConverterContext context) {
        if (!(object instanceof Number)) {
            // Anything that is not a Number is shown as its own text, and null as empty text.
            return object == null ? "" : object.toString();
        }
        // Any Number is narrowed to float first, so a Double keeps only float precision.
        // toPlainString keeps exponents out: 1.0E-7f shows as 0.000000 and 1.0E10f as
        // 10000000000.000000.
        float value = ((Number) object).floatValue();
        // Negative infinity and NaN also show as "NA", so they read back as POSITIVE_INFINITY.
        if (Float.isInfinite(value) || Float.isNaN(value)) {
            return NOT_AVAILABLE;
        }
        // through the float's own decimal text, so 0.1f shows as 0.100000, not 0.100000001
        return new BigDecimal(Float.toString(value)).setScale(DECIMALS, RoundingMode.HALF_UP).toPlainString();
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
            return Float.POSITIVE_INFINITY;
        }
        try {
            return Float.valueOf(string.trim());
        } catch (NumberFormatException e) {
            // Text that is not a number gives null, as empty text does.
            return null;
        }
    }

    @Override
    public boolean supportFromString(String string, ConverterContext context) {
        return true;
    }
}
