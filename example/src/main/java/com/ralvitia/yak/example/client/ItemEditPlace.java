/*
 * Place of the edit view. Its parameters live in a ParamMapToken, and the nested Tokenizer turns
 * that token into text and back.
 */
package com.ralvitia.yak.example.client;

import com.ralvitia.yak.gwt.client.mvp.ParamMapToken;
import com.ralvitia.yak.gwt.client.mvp.YakPlace;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

/**
 * The edit view's place; its token carries the item's id, e.g. "edit:id=3".
 */
public class ItemEditPlace extends YakPlace {

	public ItemEditPlace(ParamMapToken token) {
		super(token);
	}

	public ItemEditPlace() {
	}

	@Prefix("edit")
	public static class Tokenizer implements PlaceTokenizer<ItemEditPlace> {
		public ItemEditPlace getPlace(String token) {
			// The text after the "edit:" prefix is parsed into parameters; getToken writes them
			// out again.
			return new ItemEditPlace(new ParamMapToken(token));
		}

		public String getToken(ItemEditPlace place) {
			return place.getToken().toString();
		}
	}
}
