/*
 * Configures a BigDecimal column with an optional minimum and maximum and a number of decimal
 * places. Editors and grid fields get a BigDecimalValidator for these limits, and labels, editors
 * and grid cells share one digit pattern, so values show with a fixed number of decimals. The data
 * source field is a text field marked with an isBigDecimal attribute.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.ralvitia.yak.gwt.client.validator.BigDecimalValidator;
import com.google.gwt.i18n.client.NumberFormat;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.math.BigDecimal;

public class DecimalColumnHelper extends ColumnHelper<BigDecimal, DecimalColumnHelper> {

    private BigDecimal min;
    private BigDecimal max;

    /**
     * Digits after the decimal point; it also shapes the display pattern.
     */
    private int precision;
    private boolean currency = false;

    public DecimalColumnHelper(String name, String title, Integer length, BigDecimal min,
                               BigDecimal max, int precision) {
        super(name, title, length);

        this.min = min;
        this.max = max;

        this.precision = precision;
    }

    @Override
    protected FormItem doCreateFormItem() {

        // Called from createFormItem before setupFormItem, so the validator registered here is
        // among those setupFormItem attaches.
        validators(new BigDecimalValidator(min, max, precision));

        DecimalItem item = new DecimalItem();
        item.setPattern(getFormatPattern());
        item.setPrecision(precision);

        return item;
    }

    @Override
    protected void doSetupLabel(StaticTextItem item) {
        item.setValueFormatter(new DecimalFormatter(getFormatPattern()));
    }

    @Override
    protected void doSetupListGridField(ListGridField field) {
        validators(new BigDecimalValidator(min, max, precision));

        // Right-aligned by default; an align set on the helper is applied afterwards and wins.
        field.setAlign(Alignment.RIGHT);

        final String sp = getFormatPattern();
        field.setCellFormatter(new CellFormatter() {
            public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
                if (value == null) {
                    return "";
                } else if (value instanceof Number) {
                    return NumberFormat.getFormat(sp).format((Number) value);
                }

                return value.toString();
            }
        });
    }

    /**
     * Currency always yields two decimals whatever the precision. Otherwise precision 3 gives
     * "0.000", and precision 0 or less gives "0" with no point.
     */
    private String getFormatPattern() {
        String pattern;
        if (currency) {
            pattern = "0.00";
        } else {
            pattern = "0";
            if (precision > 0) {
                pattern += '.';
            }

            for (int i = 0; i < precision; i++) {
                pattern += '0';
            }
        }
        return pattern;
    }

    public DecimalColumnHelper asCurrency() {
        currency = true;
        return this;
    }

    public DecimalColumnHelper min(BigDecimal min) {
        this.min = min;
        return this;
    }

    public DecimalColumnHelper max(BigDecimal max) {
        this.max = max;
        return this;
    }

    public DecimalColumnHelper precision(int precision) {
        this.precision = precision;
        return this;
    }

    @Override
    protected DataSourceField doCreateDataSourceField() {
        DataSourceTextField field = new DataSourceTextField();
        field.setAttribute("isBigDecimal", "true");
        return field;
    }
}
