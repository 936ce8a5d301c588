/*
 * Synchronous RPC interface, served at "items" under the module's base URL; ItemServiceAsync is
 * its client-side pair.
 */
package com.ralvitia.yak.example.client;

import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("items")
public interface ItemService extends RemoteService {
	FetchResponse fetch(FetchRequest request);
}
