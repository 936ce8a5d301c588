/*
 * Describes an enum-valued column as a select field and an enum data source field, with values
 * carried as enum constant names. Records may hold either enum objects or plain strings, and
 * fromRecord turns both into the name string.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceEnumField;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.grid.ListGridField;

public class EnumColumnHelper<T extends Enum<T>> extends ColumnHelper<String, EnumColumnHelper<T>> {

    private Class<T> enumClass;

    /**
     * Leaves enumClass null and passes no length; getEnumByName needs setEnumClass before use.
     */
    public EnumColumnHelper(String name, String title) {
        super(name, title, null);
    }

    public EnumColumnHelper(String name, String title, Class<T> enumClass) {
        this(name, title);
        this.enumClass = enumClass;
    }

    @Override
    protected void doSetupLabel(StaticTextItem item) {
    }

    @Override
    protected FormItem doCreateFormItem() {
        return new SelectItem();
    }

    /**
     * Adds an empty-key entry labelled with dashes, and makes it the default only if no default
     * was set before.
     */
    public EnumColumnHelper<T> addUnselectedItem() {
        addItem("", "---------");
        if (defaultValue == null) {
            defaultValue = "";
        }

        return this;
    }

    @Override
    protected DataSourceField doCreateDataSourceField() {
        return new DataSourceEnumField();
    }

    @Override
    protected void doSetupListGridField(ListGridField field) {
    }

    @Override
    public String fromRecord(Record record) {
        final Object obj = record.getAttributeAsObject(name);
        // Enum constants become their name() so the column stays string-typed; any other value is
        // cast to String.
        if (obj instanceof Enum) {
            return ((Enum<?>) obj).name();
        }
        return (String) obj;
    }

    public T getEnumByName(String name) {
        // Throws IllegalArgumentException when the name matches no constant of enumClass.
        return Enum.valueOf(enumClass, name);
    }

    public Class<T> getEnumClass() {
        return enumClass;
    }

    public void setEnumClass(Class<T> enumClass) {
        this.enumClass = enumClass;
    }

}
