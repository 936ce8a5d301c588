/*
 * Place of the item list; it has no parameters, so its Tokenizer returns a new place for any text
 * after "list:".
 */
package com.ralvitia.yak.example.client;

import com.ralvitia.yak.gwt.client.mvp.EmptyTokenizer;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.Prefix;

public class ItemListPlace extends Place {

	@Prefix("list")
	public static class Tokenizer extends EmptyTokenizer<ItemListPlace> {
		public ItemListPlace getPlace(String token) {
			return new ItemListPlace();
		}
	}
}
