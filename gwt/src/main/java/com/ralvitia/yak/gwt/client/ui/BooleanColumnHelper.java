/*
 * Boolean column: its form editor is a checkbox and its data source field is a boolean field. All
 * shared settings come from the base helper.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.grid.ListGridField;

public class BooleanColumnHelper extends ColumnHelper<Boolean, BooleanColumnHelper> {
    public BooleanColumnHelper(String name, String title) {
        // A boolean has no length, so null is passed and no length attribute is set.
        super(name, title, null);
    }

    protected void doSetupLabel(StaticTextItem item) {
        //todo:需实现
    }

    protected FormItem doCreateFormItem() {
        return new CheckboxItem();
    }

    protected DataSourceField doCreateDataSourceField() {
        return new DataSourceBooleanField();
    }

    protected void doSetupListGridField(ListGridField field) {
        //todo: 需实现
    }
}
