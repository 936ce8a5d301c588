/*
 * Starts the client. The Gin injector supplies the client factory and both views. An
 * ActivityManager fills one full-size LayoutContainer with the view for the current place, and a
 * PlaceHistoryHandler keeps places and the browser URL in step.
 */
package com.ralvitia.yak.example.client;

import com.ralvitia.yak.gwt.client.mvp.MapperBuilder;
import com.ralvitia.yak.gwt.client.util.ClientFactory;
import com.ralvitia.yak.gwt.client.util.LayoutContainer;
import com.google.gwt.activity.shared.ActivityManager;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.place.shared.PlaceHistoryHandler;

/**
 * Two places, the list and the edit view, shown one at a time in a LayoutContainer.
 */
public class ExampleEntryPoint implements EntryPoint {

	public void onModuleLoad() {
		ExampleGinjector injector = GWT.create(ExampleGinjector.class);
		ClientFactory clientFactory = injector.getClientFactory();
		clientFactory.setInjector(injector);

		LayoutContainer display = new LayoutContainer();
		display.setWidth100();
		display.setHeight100();
		// Pairs each place class with the view the injector hands out, so switching places swaps
		// which view fills the display.
		ActivityManager activityManager = new ActivityManager(new MapperBuilder()
				.addMapping(ItemListPlace.class, injector.getItemListView())
				.addMapping(ItemEditPlace.class, injector.getItemEditView()).build(),
				clientFactory.getEventBus());
		activityManager.setDisplay(display);

		PlaceHistoryHandler historyHandler = new PlaceHistoryHandler(
				GWT.<ExampleHistoryMapper> create(ExampleHistoryMapper.class));
		// ItemListPlace is the place used when the URL carries no token.
		historyHandler.register(clientFactory.getPlaceController(), clientFactory.getEventBus(),
				new ItemListPlace());
		display.draw();
		// Must come after register: it reads the URL token and goes to that place, or to the
		// default.
		historyHandler.handleCurrentHistory();
	}
}
