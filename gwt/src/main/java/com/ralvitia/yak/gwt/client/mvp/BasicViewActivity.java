/*
 * Shows one BasicView for one place. start stretches the view to fill the panel, ensures its
 * canvas exists, puts it in the panel and only then updates it from the place. mayStop asks the
 * view to clean up and returns its answer, which can stop navigation.
 */
package com.ralvitia.yak.gwt.client.mvp;

import com.ralvitia.yak.gwt.client.ui.BasicView;
import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

public class BasicViewActivity<P extends Place> extends AbstractActivity {

    private BasicView<P> view;

    private P place;

    public BasicViewActivity(BasicView<P> view, P place) {
        this.view = view;
        this.place = place;
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        view.setWidth100();
        view.setHeight100();
        view.ensureCanvas();
        panel.setWidget(view);
        view.updateView(place);
    }

    @Override
    public String mayStop() {
        // A non-null message makes GWT ask the user to confirm leaving. Null or "" lets
        // navigation proceed.
        String reason = view.cleanView();
        return "".equals(reason) ? null : reason;
    }
}
