/*
 * Formats a form item's value with a NumberFormat pattern for read-only display, as
 * DecimalColumnHelper does for labels.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.google.gwt.i18n.client.NumberFormat;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.fields.FormItem;

public class DecimalFormatter implements FormItemValueFormatter {
    private String pattern;

    public DecimalFormatter(String pattern) {
        this.pattern = pattern;
    }

    public String formatValue(Object value, Record record, DynamicForm form, FormItem item) {
        if (value == null) {
            return "";
        }

        // Text is shown as it is, without reformatting.
        if (value instanceof String) {
            return (String) value;
        }

        assert (value instanceof Number) : "Number must be used for BigDecimal under current SmartGWT version";
        // Example: pattern "0.00" turns 2.5 into "2.50".
        return NumberFormat.getFormat(pattern).format((Number) value);
    }
}
