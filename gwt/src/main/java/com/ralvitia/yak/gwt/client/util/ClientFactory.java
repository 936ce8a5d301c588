/*
 * Holds the client-wide event bus, a place controller built on that same bus, an injector and the
 * current user. The place controller is created in the constructor over the bus, so place changes
 * raised by goTo are published on the bus that getEventBus returns. The injector and user start as
 * null and stay so until their setters are called.
 */
package com.ralvitia.yak.gwt.client.util;

import com.ralvitia.yak.gwt.client.security.ClientUser;
import com.google.gwt.inject.client.Ginjector;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.inject.Singleton;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;

@Singleton
public class ClientFactory {

	private final EventBus eventBus;
	private final PlaceController placeController;
	private Ginjector injector;

	private ClientUser currentUser;

	public ClientFactory() {
		eventBus = new SimpleEventBus();
		placeController = new PlaceController(eventBus);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public PlaceController getPlaceController() {
		return placeController;
	}

	public void goTo(Place newPlace) {
		getPlaceController().goTo(newPlace);
	}

	/**
	 * The stored injector is cast to whatever type the caller asks for, so a mismatched type fails
	 * with ClassCastException where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Ginjector> T getInjector() {
		return (T) injector;
	}

	@SuppressWarnings("unchecked")
	public <T extends Ginjector> T getInjector(Class<T> clazz) {
		return (T) injector;
	}

	public void setInjector(Ginjector injector) {
		this.injector = injector;
	}

	public ClientUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(ClientUser currentUser) {
		this.currentUser = currentUser;
	}
}
