/*
 * Accepts a date written as text in the pattern of ColumnHelper.DATE_FORMAT when it lies within
 * optional bounds written in the same pattern.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.smartgwt.client.widgets.form.validator.CustomValidator;

import java.util.Date;

public class DateValidator extends CustomValidator {
    private String minDate;
    private String maxDate;

    public DateValidator(String minDate, String maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    @Override
    protected boolean condition(Object value) {
        // An absent or empty value passes, leaving presence to the required setting.
        if (value == null) {
            return true;
        }
        
        if (value.toString().equals("")) {
            return true;
        }

        String target = value.toString();
        // Any parse failure, of the value or of a bound, makes the value invalid.
        try {
            Date targetDate = ColumnHelper.DATE_FORMAT.parse(target);

            // Both bounds are inclusive, and a null bound is not checked.
            if (minDate != null && targetDate.compareTo(ColumnHelper.DATE_FORMAT.parse(minDate)) < 0) {
                return false;
            }

            if (maxDate != null && targetDate.compareTo(ColumnHelper.DATE_FORMAT.parse(maxDate)) > 0) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
