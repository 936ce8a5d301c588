package com.ralvitia.yak.gwt.client.security;

import java.io.Serializable;

/**
 * The logged-in user as the client knows it; held by ClientFactory and carried by LoggedInEvent.
 */
public class ClientUser implements Serializable {

	private static final long serialVersionUID = 1L;

}
