/*
 * Collects mappings from place classes to activity providers. build returns an ActivityMapper that
 * finds the provider for the place's exact runtime class and asks it for an activity. Subclasses
 * of a mapped place don't match, and unmapped places yield null. A second mapping for the same
 * class replaces the first.
 */
package com.ralvitia.yak.gwt.client.mvp;

import com.ralvitia.yak.gwt.client.ui.BasicView;
import com.google.gwt.activity.shared.Activity;
import com.google.gwt.activity.shared.ActivityMapper;
import com.google.gwt.place.shared.Place;

import java.util.HashMap;
import java.util.Map;

/**
 * Use <code>MapperBuilder</code> to build place-to-activity mapping
 * 
 */
public class MapperBuilder {
    private Map<Class<? extends Place>, ActivityProvider> map = new HashMap<Class<? extends Place>, ActivityProvider>();

    public <P extends Place> MapperBuilder addMapping(Class<P> placeClass, ActivityProvider activityProvider) {
        assert (placeClass != null && activityProvider != null);
        map.put(placeClass, activityProvider);
        return this;
    }

    /**
     * Create a BasicViewActivity
     * 
     * @param placeClass
     *            Place class
     * @param view
     *            BasicView
     */
    public <P extends Place> MapperBuilder addMapping(Class<P> placeClass, final BasicView<P> view) {
        // Each navigation creates a new BasicViewActivity around the same view instance.
        map.put(placeClass, new ActivityProvider() {
            public Activity getActivity(Place place) {
                return new BasicViewActivity<P>(view, (P) place);
            }
        });
        return this;
    }

    /**
     * The returned mapper reads this builder's map live, so mappings added after build still take
     * effect.
     */
    public ActivityMapper build() {
        return new ActivityMapper() {
            public Activity getActivity(Place place) {
                assert (place != null);

                if (map.containsKey(place.getClass())) {
                    return map.get(place.getClass()).getActivity(place);
                }

                return null;
            }
        };
    }
}
