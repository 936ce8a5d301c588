/*
 * Reads and writes form values item by item, going by each item's own getValue and setValue
 * instead of the form's built-in value handling.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;

import java.util.HashMap;
import java.util.Map;

public class YakDynamicForm extends DynamicForm {

    public Map getValues() {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        for (FormItem item : this.getFields()) {
            Object value = null;
            // Checkboxes are read as Boolean so the map holds a boolean, not the raw stored value.
            if (item instanceof CheckboxItem) {
                value = ((CheckboxItem) item).getValueAsBoolean();
            } else {
                value = item.getValue();
            }

            // Every field gets an entry, null values included.
            map.put(item.getName(), value);
        }

        return map;
    }

    public void setValues(Map values) {
        for (FormItem item : this.getFields()) {
            // Only fields named in the map are set; a key mapped to null still sets that field to
            // null.
            if (values.containsKey(item.getName())) {
                final Object value = values.get(item.getName());
                item.setValue(value);
            }
        }
        // Marks the values just set as the saved baseline, so later change checks compare against
        // them.
        this.rememberValues();
    }

}
