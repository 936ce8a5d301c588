/*
 * Defers building the layout's content until ensureCanvas is first called; createCanvas then runs
 * once, and later calls do nothing.
 */
package com.ralvitia.yak.gwt.client.support;

import com.smartgwt.client.widgets.layout.VLayout;

public abstract class LazyLayout extends VLayout {

    protected boolean created = false;

    public void ensureCanvas() {
        if (!created) {
            createCanvas();
            created = true;
        }
    }

    protected abstract void createCanvas();
}
