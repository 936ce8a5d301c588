/*
 * Lists items in a grid bound to the shared data source, with a filter row on top and a status
 * label below. The grid fetches on its own, and fetches again whenever a filter or sort changes.
 * Each arrival updates the label from the data source's statistics, and clicking a row goes to the
 * edit place for that row's id.
 */
package com.ralvitia.yak.example.client;

import com.ralvitia.yak.gwt.client.mvp.ParamMapToken;
import com.ralvitia.yak.gwt.client.ui.BasicView;
import com.ralvitia.yak.gwt.client.ui.ColumnHelper;
import com.ralvitia.yak.gwt.client.util.ClientFactory;
import com.ralvitia.yak.gwt.shared.datasource.FetchRespStat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.smartgwt.client.data.ResultSet;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;

/**
 * The grid of items: the server filters, sorts and pages; a row click opens the edit view.
 */
@Singleton
public class ItemListView extends BasicView<ItemListPlace> {

	private final ClientFactory clientFactory;
	private final ItemDataSource dataSource;

	@Inject
	public ItemListView(ClientFactory clientFactory, ItemDataSource dataSource) {
		this.clientFactory = clientFactory;
		this.dataSource = dataSource;
	}

	@Override
	protected void createCanvas() {
		// Final so the data-arrived handler can write to it.
		final Label stat = new Label();
		stat.setHeight(24);

		ListGrid grid = new ListGrid();
		grid.setDataSource(dataSource);
		ColumnHelper<?, ?>[] columns = ItemDataSource.columns();
		ListGridField[] fields = new ListGridField[columns.length];
		for (int i = 0; i < columns.length; i++) {
			fields[i] = columns[i].createLGField();
		}
		grid.setFields(fields);
		grid.setShowFilterEditor(true);
		grid.setFilterOnKeypress(true);
		// With client filtering and sorting off, every filter edit or sort change becomes a new
		// fetch instead of being applied to rows already loaded.
		ResultSet serverSide = new ResultSet();
		serverSide.setUseClientFiltering(false);
		serverSide.setUseClientSorting(false);
		grid.setDataProperties(serverSide);
		grid.setAutoFetchData(true);
		grid.addDataArrivedHandler(new DataArrivedHandler() {
			public void onDataArrived(DataArrivedEvent event) {
				FetchRespStat s = dataSource.getStatistics();
				// The counts come from the data source's statistics, not from the rows the grid
				// holds; e.g. 120 items in 15 ms read "Items found: 120 (15 ms)".
				stat.setContents("Items found: " + s.getRecordCount() + " (" + s.getMilliseconds() + " ms)");
			}
		});
		grid.addRecordClickHandler(new RecordClickHandler() {
			public void onRecordClick(RecordClickEvent event) {
				// E.g. clicking the row with id 3 leads to the token "edit:id=3".
				clientFactory.goTo(new ItemEditPlace(new ParamMapToken().addParam("id",
						event.getRecord().getAttribute("id"))));
			}
		});
		addMember(grid);
		addMember(stat);
	}

	/**
	 * The list place has no parameters, so there is nothing to apply.
	 */
	@Override
	public void updateView(ItemListPlace place) {
	}

	@Override
	public String cleanView() {
		return null;
	}
}
