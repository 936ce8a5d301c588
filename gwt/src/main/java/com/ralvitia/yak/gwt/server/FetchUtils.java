/*
 * Converts between the GWT fetch types and the service layer's query types: toQueryRequest carries
 * the requested row range into a QueryRequest, and toFetchResponse turns a QueryResult's rows into
 * arrays ordered by the request's field list.
 */
package com.ralvitia.yak.gwt.server;

import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.ralvitia.yak.support.service.QueryRequest;
import com.ralvitia.yak.support.service.QueryResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FetchUtils {
	public static QueryRequest toQueryRequest(FetchRequest request) {
		QueryRequest q = new QueryRequest();
		// Only the row range is copied; sorts, fields and filters stay behind.
		q.setFirstRow(request.getStartRow());
		q.setLastRow(request.getEndRow());
		return q;
	}

	public static <T> FetchResponse toFetchResponse(FetchRequest fetchRequest,
			QueryResult<T> result) {
		FetchResponse response = new FetchResponse();

		response.setStartRow(result.getFirstRow());
		response.setEndRow(result.getLastRow());
		response.setTotalRows(result.getTotalRows());

		String[] fields = fetchRequest.getFields();
		response.setFields(fields);

		List<Serializable[]> data = new ArrayList<Serializable[]>();
		// Each row must be a Map; a key missing from it yields null in that column, and any other
		// row type aborts the whole conversion.
		for (T row : result.getResult()) {
			if (row instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Serializable> map = (Map<String, Serializable>) row;
				Serializable[] s = new Serializable[fields.length];
				for (int i = 0; i < fields.length; i++) {
					s[i] = map.get(fields[i]);
				}
				data.add(s);
			} else {
				throw new IllegalArgumentException("目前仅支持Map<String, Serializable>类型的转换");
			}
		}
		response.setData(data);
		return response;
	}
}
