package com.ralvitia.yak.gwt.client.mvp;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.place.shared.Place;

/**
 * To make {@linkplain MapperBuilder} easy, you can use ActivityProvider
 * interface to return your activity
 * 
 */
public interface ActivityProvider {
    /**
     * Get activity from place
     */
    public Activity getActivity(Place place);
}
