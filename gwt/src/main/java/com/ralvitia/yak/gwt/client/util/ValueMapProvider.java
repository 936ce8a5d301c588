/*
 * Delivers a value map asynchronously through the callback; ValueMapTemplate ignores the map
 * returned directly.
 */
package com.ralvitia.yak.gwt.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.LinkedHashMap;

public interface ValueMapProvider {
	public LinkedHashMap<String, String> getValueMap(AsyncCallback<LinkedHashMap<String, String>> callback);
}
