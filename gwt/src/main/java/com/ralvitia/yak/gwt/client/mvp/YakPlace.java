/*
 * A place whose state is a ParamMapToken. addParam stores URL-encoded parameters, and toString
 * returns the token string, such as "id=5".
 */
package com.ralvitia.yak.gwt.client.mvp;

import com.google.gwt.place.shared.Place;

public class YakPlace extends Place {
    private ParamMapToken token;

    public YakPlace(ParamMapToken token) {
        this.token = token;
    }

    public YakPlace() {
        this.token = new ParamMapToken();
    }

    public ParamMapToken getToken() {
        return token;
    }

    public void setToken(ParamMapToken token) {
        this.token = token;
    }

    public YakPlace addParam(String name, String value) {
        this.token.addParam(name, value);
        return this;
    }

    @Override
    public String toString() {
        return token.toString();
    }
}
