/*
 * Fills a form item's value map from a provider, fetching it through RPCTemplate and caching the
 * result per provider. On a cache hit the map is set at once; on a miss the item stays disabled
 * until the RPC returns.
 */
package com.ralvitia.yak.gwt.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.form.fields.FormItem;

import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class ValueMapTemplate {

	/**
	 * Entries are never removed, so a map fetched once is reused for every later assign with the
	 * same provider key.
	 */
	private static HashMap<ValueMapProvider, LinkedHashMap<String, String>> cache = new HashMap<ValueMapProvider, LinkedHashMap<String, String>>();

	public static void assign(final FormItem item, final ValueMapProvider provider) {
		assert provider != null;

		final LinkedHashMap<String, String> valueMap = cache.get(provider);
		if (valueMap == null) {
			RPCTemplate.call(new RPCExecutor<LinkedHashMap<String, String>>() {

				@Override
				public void execute(AsyncCallback<LinkedHashMap<String, String>> callback) {
					provider.getValueMap(callback);
				}

				@Override
				public void onSuccess(LinkedHashMap<String, String> result) {
					cache.put(provider, result);
					item.setValueMap(result);
				}
			}, item);
		} else {
			item.setValueMap(valueMap);
		}
	}
}
