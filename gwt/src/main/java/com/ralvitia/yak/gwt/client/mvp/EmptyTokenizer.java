/*
 * A place tokenizer whose token is always empty, leaving getPlace to subclasses.
 */
package com.ralvitia.yak.gwt.client.mvp;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;

/**
 * Empty Place Tokenizer
 */
public abstract class EmptyTokenizer<P extends Place> implements PlaceTokenizer<P> {
    public String getToken(final P place) {
        return "";
    }
}
