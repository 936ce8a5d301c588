/*
 * Gin generates this injector; ExampleEntryPoint reads the client factory and both views from it.
 */
package com.ralvitia.yak.example.client;

import com.ralvitia.yak.gwt.client.util.ClientFactory;
import com.google.gwt.inject.client.Ginjector;

public interface ExampleGinjector extends Ginjector {
	ClientFactory getClientFactory();

	ItemListView getItemListView();

	ItemEditView getItemEditView();
}
