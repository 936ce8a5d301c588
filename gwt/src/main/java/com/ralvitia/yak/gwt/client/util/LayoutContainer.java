/*
 * Lets a SmartGWT layout hold one GWT widget through the HasOneWidget contract. setWidget detaches
 * and hides the previous child before adding the new one. A widget that is not a Canvas is wrapped
 * in a WidgetCanvas so the layout can host it, and passing null just clears the slot.
 */
package com.ralvitia.yak.gwt.client.util;

import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.WidgetCanvas;
import com.smartgwt.client.widgets.layout.Layout;

public class LayoutContainer extends Layout implements HasOneWidget {

    private Canvas widget;

    @Override
    public void setWidget(IsWidget w) {
	if (w == null) {
	    setWidget((Widget) null);
	} else {
	    setWidget(w.asWidget());
	}
    }

    @Override
    public Widget getWidget() {
	return widget;
    }

    @Override
    public void setWidget(Widget w) {
	if (w == widget)
	    return;

	if (widget != null) {
	    widget.removeFromParent();
	    widget.hide();
	    widget = null;
	}

	if (w != null) {
	    w.removeFromParent();

	    if (w instanceof Canvas) {
		widget = (Canvas) w;
	    } else {
		widget = new WidgetCanvas(w);
	    }

	    addChild(widget);
	    widget.show();
	}
    }
}
