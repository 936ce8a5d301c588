/*
 * Edits one item in a form built from the data source's column helpers. createCanvas makes one
 * form item per column. updateView clears the form, asks the shared data source for the row whose
 * id is in the place's token, and copies each column's value from the first row returned into the
 * form.
 */
package com.ralvitia.yak.example.client;

import com.ralvitia.yak.gwt.client.ui.BasicView;
import com.ralvitia.yak.gwt.client.ui.ColumnHelper;
import com.ralvitia.yak.gwt.client.ui.YakDynamicForm;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.fields.FormItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The form of one item, filled from the row the data source fetches by the id in the token.
 */
@Singleton
public class ItemEditView extends BasicView<ItemEditPlace> {

	private final ItemDataSource dataSource;
	/**
	 * The form items and the values read in the callback come from this one array of helpers.
	 */
	private final ColumnHelper<?, ?>[] columns = ItemDataSource.columns();
	private YakDynamicForm form;

	@Inject
	public ItemEditView(ItemDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	protected void createCanvas() {
		form = new YakDynamicForm();
		form.setValidateOnChange(true);
		FormItem[] items = new FormItem[columns.length];
		for (int i = 0; i < columns.length; i++) {
			items[i] = columns[i].createFormItem();
		}
		form.setFields(items);
		addMember(form);
	}

	@Override
	public void updateView(ItemEditPlace place) {
		// Clearing first keeps the previous item's values off screen while the fetch runs, and
		// leaves the form empty when no row matches.
		form.clearValues();
		Criteria criteria = new Criteria();
		// E.g. the token "id=3" gives the criteria id = 3.
		criteria.addCriteria("id", place.getToken().getParamAsInteger("id"));
		dataSource.fetchData(criteria, new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				if (response.getData().length == 0) {
					return;
				}
				Record record = response.getData()[0];
				Map<String, Object> values = new HashMap<String, Object>();
				for (ColumnHelper<?, ?> column : columns) {
					values.put(column.getName(), column.fromRecord(record));
				}
				form.setValues(values);
			}
		});
	}

	@Override
	public String cleanView() {
		return null;
	}
}
