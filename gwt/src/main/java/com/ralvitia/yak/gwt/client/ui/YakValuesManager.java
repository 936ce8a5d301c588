/*
 * Gathers and spreads values over every member form of the manager, field by field, and skips
 * nulls both ways.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;

import java.util.HashMap;
import java.util.Map;

public class YakValuesManager extends ValuesManager {

    @SuppressWarnings("rawtypes")
    public Map getValues() {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        final DynamicForm[] members = this.getMembers();
        // Fields sharing a name in different member forms overwrite one another, so the last form
        // in member order wins.
        for (DynamicForm form : members) {
            for (FormItem item : form.getFields()) {
                Object value = item.getValue();
                // Null fields are left out, so an empty field has no key in the map.
                if (value != null) {
                    map.put(item.getName(), value);
                }
            }
        }

        return map;
    }

    @SuppressWarnings("rawtypes")
    public void setValues(Map values) {
        final DynamicForm[] members = this.getMembers();
        for (DynamicForm form : members) {
            for (FormItem item : form.getFields()) {
                final Object value = values.get(item.getName());
                // A null or missing entry leaves the field as it is, so this method cannot clear a
                // field.
                if (value != null) {
                    item.setValue(value);
                }
            }
        }
    }

}
