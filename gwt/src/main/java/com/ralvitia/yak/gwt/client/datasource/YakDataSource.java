/*
 * Connects SmartGWT's client-custom protocol to an asynchronous server fetch. transformRequest
 * copies the criteria, row range, sort order and field names into a FetchRequest and hands it to
 * the subclass's fetchData through RPCTemplate. When the callback completes, the result is sent
 * back with processResponse. Successful rows become YakDataSourceRecord objects keyed by the
 * returned field names, and their statistics are kept for getStatistics. Failures reply with an
 * empty response, so the request id still gets an answer.
 */
package com.ralvitia.yak.gwt.client.datasource;

import com.ralvitia.yak.gwt.client.util.RPCExecutor;
import com.ralvitia.yak.gwt.client.util.RPCTemplate;
import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchRespStat;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.ralvitia.yak.gwt.shared.datasource.FetchSortSpecifier;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.SortSpecifier;
import com.smartgwt.client.types.DSProtocol;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.util.JSON;

import java.io.Serializable;
import java.util.HashMap;

public abstract class YakDataSource extends DataSource {

	public FetchRespStat statistics;

	@Override
	protected Object transformRequest(DSRequest dsRequest) {
		// Build the fetch request
		final FetchRequest request = new FetchRequest();
		final String requestId = dsRequest.getRequestId();
		// Criteria are optional; without them the criteria JSON is simply left unset on the
		// request.
		if (dsRequest.getCriteria() != null) {
			request.setCriteriaJSON(JSON.encode(dsRequest.getCriteria()
					.getJsObj()));
		}
		request.setStartRow(dsRequest.getStartRow());
		request.setEndRow(dsRequest.getEndRow());

		// Build SortSpecifiers
		SortSpecifier[] sortBys = dsRequest.getSortBy();
		if (sortBys != null) {
			request.setSorts(new FetchSortSpecifier[sortBys.length]);
			for (int i = 0; i < sortBys.length; i++) {
				FetchSortSpecifier target = new FetchSortSpecifier();
				target.setField(sortBys[i].getField());
				// Only DESCENDING maps to Desc; every other direction is sent as ascending.
				if (sortBys[i].getSortDirection().equals(
						SortDirection.DESCENDING)) {
					target.setDirection(FetchSortSpecifier.FetchSortDirection.Desc);
				} else {
					target.setDirection(FetchSortSpecifier.FetchSortDirection.Asc);
				}
				request.getSorts()[i] = target;
			}
		}

		// The server is told to return the fields declared on this data source.
		request.setFields(getFieldNames());

		// Invoke the server call
		RPCTemplate.call(new RPCExecutor<FetchResponse>() {
			@Override
			public void execute(AsyncCallback<FetchResponse> callback) {
				fetchData(request, callback);
			}

			@Override
			public void onSuccess(FetchResponse result) {
				final DSResponse response = new DSResponse();
				response.setTotalRows(result.getTotalRows());
				response.setStartRow(result.getStartRow());
				response.setEndRow(result.getEndRow());
				// Records are built only when both field names and rows came back; otherwise the
				// response carries the row counts but no data.
				if (result.getFields() != null && result.getData() != null) {
					YakDataSourceRecord[] records = new YakDataSourceRecord[result
							.getData().size()];
					int i = 0;
					for (Serializable[] row : result.getData()) {
						assert row != null;
						records[i] = new YakDataSourceRecord();
						HashMap valueMap = new HashMap();
						// Values are matched to field names by position, so rows must not be
						// longer than the field array: fields {"id","name"} with row {7,"a"} give
						// attributes id=7 and name="a".
						for (int j = 0; j < row.length; j++) {
							records[i]
									.setAttribute(result.getFields()[j], row[j]);
							valueMap.put(result.getFields()[j], row[j]);
						}
						records[i].setValueMap(valueMap);
						i++;
					}
					response.setData(records);
				}
				// Each successful fetch overwrites this, so it reflects the latest completed
				// fetch.
				statistics = result.getStat();
				YakDataSource.this.processResponse(requestId, response);
			}

			@Override
			public void onFailure() {
				final DSResponse response = new DSResponse();
				response.setTotalRows(0);
				response.setStartRow(0);
				response.setEndRow(0);
				response.setData(new Record[0]);
				YakDataSource.this.processResponse(requestId, response);
			}
		});
		// The real response is delivered later through processResponse in the callback.
		return null;
	}

	/**
	 * Implementations perform the server call and must complete the callback, or SmartGWT never
	 * receives a response for the request.
	 */
	public abstract void fetchData(FetchRequest request,
			AsyncCallback<FetchResponse> callback);

	public FetchRespStat getStatistics() {
		return statistics;
	}

	/**
	 * With CLIENTCUSTOM and client-only mode, SmartGWT sends every request to transformRequest and
	 * waits for processResponse instead of issuing its own HTTP call.
	 */
	public YakDataSource() {
		// This is a Client Only DataSource
		setDataProtocol(DSProtocol.CLIENTCUSTOM);
		setClientOnly(true);
	}

}
