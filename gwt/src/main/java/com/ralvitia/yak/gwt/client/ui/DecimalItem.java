/*
 * Wraps a text field so it holds decimal numbers: writes format numbers through the NumberFormat
 * pattern, and reads parse the text back into a BigDecimal. The pattern applies only when a value
 * is written and shown, while precision applies only when the value is read back, so the shown
 * text and the returned number can differ in scale.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.ralvitia.yak.gwt.client.util.StringUtils;
import com.google.gwt.i18n.client.NumberFormat;
import com.smartgwt.client.widgets.form.fields.TextItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * 支持的类型:
 * 
 * String
 * Number
 */
public class DecimalItem extends TextItem {

    /**
     * Pattern for NumberFormat that every numeric setter uses.
     */
    private String pattern = "0";
    /**
     * Number of decimal places getValue rounds to; null leaves the parsed scale as typed.
     */
    private Integer precision;

    @Override
    public Object getValue() {
        final String strValue = super.getValueAsString();
        // Empty or blank text reads as null rather than zero.
        if (StringUtils.isBlank(strValue)) {
            return null;
        }

        try {
            BigDecimal bd = new BigDecimal(strValue);
            if (precision != null) {
                // For example, text "2.345" with precision 2 becomes 2.35, and "7" becomes 7.00.
                bd = bd.setScale(precision, RoundingMode.HALF_UP);
            }
            return bd;
        } catch (NumberFormatException nfe) {
        }

        // Reached only when the text is not a valid BigDecimal, so bad input also reads as null.
        return null;
    }

    @Override
    public void setValue(Object value) {
        // Only String, Number or null are accepted when assertions are on; with them off, other
        // types hit the cast below.
        assert (value == null || value instanceof String || value instanceof Number) : "value must be String or Number type ["
                + value.getClass() + "]";

        // Numbers are formatted with the pattern; strings and null go straight to the superclass
        // as given, with no parsing or reformatting.
        if (value != null && !(value instanceof String)) {
            super.setValue(NumberFormat.getFormat(pattern).format((Number) value));
        } else {
            super.setValue((String) value);
        }
    }

    /**
     * Reports the unsupported type only under assertions; otherwise the call does nothing and the
     * field keeps its value.
     */
    public void setValue(boolean value) {
        assert (false) : "boolean is not supported";
    }

    public void setValue(Date value) {
        assert (false) : "Date is not supported";
    }

    public void setValue(double value) {
        super.setValue(getFormatter().format(value));
    }

    public void setValue(float value) {
        super.setValue(getFormatter().format(value));
    }

    public void setValue(int value) {
        super.setValue(getFormatter().format(value));
    }

    @Override
    public void setValue(String value) {
        // The string is parsed and reformatted with the pattern; if it is not numeric, the
        // exception is swallowed and the field keeps its old text.
        try {
            super.setValue(getFormatter().format(new BigDecimal(value)));
        } catch (NumberFormatException nfe) {
        }
    }

    public void setValue(Number nbr) {
        super.setValue(NumberFormat.getFormat(pattern).format(nbr));
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    private NumberFormat getFormatter() {
        return NumberFormat.getFormat(pattern);
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

}
