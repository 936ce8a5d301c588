/*
 * GWT generates this mapper from the two tokenizers; a token is the prefix, a colon, then the
 * tokenizer's text, as in "list:" or "edit:id=3".
 */
package com.ralvitia.yak.example.client;

import com.google.gwt.place.shared.PlaceHistoryMapper;
import com.google.gwt.place.shared.WithTokenizers;

@WithTokenizers({ ItemListPlace.Tokenizer.class, ItemEditPlace.Tokenizer.class })
public interface ExampleHistoryMapper extends PlaceHistoryMapper {
}
