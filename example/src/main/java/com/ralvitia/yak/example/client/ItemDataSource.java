/*
 * Declares the item fields and loads items over RPC. The constructor adds a hidden integer id as
 * primary key, then one field per column helper. Both views build their form items or grid fields
 * from their own columns() array, so field names agree across the data source, form and grid.
 * fetchData only forwards each request to the service.
 */
package com.ralvitia.yak.example.client;

import com.ralvitia.yak.example.shared.ItemStatus;
import com.ralvitia.yak.gwt.client.datasource.YakDataSource;
import com.ralvitia.yak.gwt.client.ui.BooleanColumnHelper;
import com.ralvitia.yak.gwt.client.ui.ColumnHelper;
import com.ralvitia.yak.gwt.client.ui.DateColumnHelper;
import com.ralvitia.yak.gwt.client.ui.DecimalColumnHelper;
import com.ralvitia.yak.gwt.client.ui.EnumColumnHelper;
import com.ralvitia.yak.gwt.client.ui.TextColumnHelper;
import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.inject.Singleton;
import com.smartgwt.client.data.fields.DataSourceIntegerField;

import java.math.BigDecimal;

/**
 * The items, fetched page by page through ItemService; the list and the edit view share it.
 */
@Singleton
public class ItemDataSource extends YakDataSource {

	/**
	 * RPC proxy for ItemService, bound to the "items" path.
	 */
	private final ItemServiceAsync service = GWT.create(ItemService.class);

	public ItemDataSource() {
		DataSourceIntegerField id = new DataSourceIntegerField("id");
		id.setPrimaryKey(true);
		id.setHidden(true);
		addField(id);
		for (ColumnHelper<?, ?> column : columns()) {
			addField(column.createField());
		}
	}

	/**
	 * New helpers on each call: a helper adds its validators again each time it makes an item.
	 */
	public static ColumnHelper<?, ?>[] columns() {
		// Each name sits at its ordinal, so the value map follows declaration order: DRAFT,
		// ACTIVE, RETIRED.
		String[] statuses = new String[ItemStatus.values().length];
		for (ItemStatus status : ItemStatus.values()) {
			statuses[status.ordinal()] = status.name();
		}
		return new ColumnHelper<?, ?>[] {
				new TextColumnHelper("name", "Name", 40).required(),
				new DecimalColumnHelper("price", "Price", null, BigDecimal.ZERO, new BigDecimal("99999"), 2),
				new DateColumnHelper("created", "Created", true, false),
				new BooleanColumnHelper("active", "Active"),
				new EnumColumnHelper<ItemStatus>("status", "Status", ItemStatus.class).valueMap(statuses) };
	}

	@Override
	public void fetchData(FetchRequest request, AsyncCallback<FetchResponse> callback) {
		// The callback gets the service's FetchResponse, or the RPC failure, as it comes.
		service.fetch(request, callback);
	}
}
