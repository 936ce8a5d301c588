/*
 * Client half of ItemService: the same fetch, but the response goes to the callback instead of
 * being returned.
 */
package com.ralvitia.yak.example.client;

import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ItemServiceAsync {
	void fetch(FetchRequest request, AsyncCallback<FetchResponse> callback);
}
