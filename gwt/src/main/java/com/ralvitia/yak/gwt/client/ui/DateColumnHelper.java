/*
 * Configures a column holding java.util.Date values as a date, a date-time or a time, chosen by
 * the showDate and showTime flags. The same flags pick the editor (DateTimeItem, DateItem or
 * TimeItem), the data source field type and the default display format, so forms, labels and grid
 * cells agree. Labels and grid cells share one formatter that turns a Date into text with either
 * the chosen or the default predefined format.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.DateTimeFormat.PredefinedFormat;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceDateField;
import com.smartgwt.client.data.fields.DataSourceDateTimeField;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.fields.DateItem;
import com.smartgwt.client.widgets.form.fields.DateTimeItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TimeItem;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.Date;

public class DateColumnHelper extends ColumnHelper<Date, DateColumnHelper> {

    /**
     * At least one must be true; when showDate is false the column is treated as time only.
     */
    private boolean showDate;
    private boolean showTime;

    /**
     * Picker bounds; a null bound becomes three years before or twenty years after the current
     * moment.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Null means the default format derived from the flags.
     */
    private PredefinedFormat format;

    public DateColumnHelper(String name, String title, boolean showDate, boolean showTime) {
        super(name, title, null);

        assert (showDate || showTime);
        this.showDate = showDate;
        this.showTime = showTime;
    }

    @Override
    protected void doSetupLabel(StaticTextItem item) {
        item.setValueFormatter(new FormItemValueFormatter() {
            public String formatValue(Object value, Record record, DynamicForm form, FormItem item) {
                return formatDateValue(value);
            }
        });
    }

    @Override
    protected FormItem doCreateFormItem() {
        if (showDate && showTime) {
            DateTimeItem item = new DateTimeItem();
            setupDateRange(item);
            return item;
        } else if (showDate) {
            DateItem item = new DateItem();
            setupDateRange(item);
            return item;
        } else {
            return new TimeItem();
        }
    }

    /**
     * getYear and setYear work on the year minus 1900, so adding or subtracting whole years there
     * shifts the current date by that many years while keeping month and day.
     */
    private void setupDateRange(DateItem item) {
        if (startDate != null) {
            item.setStartDate(startDate);
        } else {
            Date today = new Date();
            today.setYear(new Date().getYear() - 3);
            item.setStartDate(today);
        }

        if (endDate != null) {
            item.setEndDate(endDate);
        } else {
            Date today = new Date();
            today.setYear(new Date().getYear() + 20);
            item.setEndDate(today);
        }
    }

    @Override
    protected void doSetupListGridField(ListGridField field) {
        field.setCellFormatter(new CellFormatter() {
            public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
                return formatDateValue(value);
            }
        });
    }

    @Override
    protected DataSourceField doCreateDataSourceField() {
        DataSourceField field;

        if (showDate && showTime) {
            field = new DataSourceDateTimeField();
        } else if (showDate) {
            field = new DataSourceDateField();
        } else {
            // a time keeps its value as a Date, which the formatter shows
            field = new DataSourceField();
            field.setType(FieldType.TIME);
        }

        return field;
    }

    /**
     * A record keeps a date as a JavaScript Date, which the generic cast cannot take.
     */
    @Override
    public Date fromRecord(Record record) {
        return record.getAttributeAsDate(name);
    }

    /**
     * Formatters created earlier read this flag when they run and follow the change; items and
     * fields already built keep their type.
     */
    public DateColumnHelper showDate(boolean showDate) {
        this.showDate = showDate;
        return this;
    }

    public DateColumnHelper showTime(boolean showTime) {
        this.showTime = showTime;
        return this;
    }

    /**
     * Null gives empty text, and a value that is not a Date shows the fixed text "date type error"
     * rather than throwing. Defaults: date and time uses DATE_TIME_MEDIUM, date only DATE_LONG,
     * time only TIME_SHORT.
     */
    private String formatDateValue(Object value) {
        if (value == null) {
            return "";
        }

        if (value instanceof Date) {
            Date date = (Date) value;

            PredefinedFormat pf;
            if (format == null) {
                if (showDate && showTime) {
                    pf = PredefinedFormat.DATE_TIME_MEDIUM;
                } else if (showDate) {
                    pf = PredefinedFormat.DATE_LONG;
                } else {
                    pf = PredefinedFormat.TIME_SHORT;
                }
            } else {
                pf = format;
            }

            return DateTimeFormat.getFormat(pf).format(date);
        } else {
            return "date type error";
        }
    }

    /**
     * Overrides the flag-based default for labels and grid cells, including formatters already
     * created, since they read this field at format time.
     */
    public DateColumnHelper displayFormat(PredefinedFormat format) {
        this.format = format;
        return this;
    }

    /**
     * Only DateItem and DateTimeItem editors use the range; a time-only column ignores it.
     */
    public DateColumnHelper startDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public DateColumnHelper endDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }
}
