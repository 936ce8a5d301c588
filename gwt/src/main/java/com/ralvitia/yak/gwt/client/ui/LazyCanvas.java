/*
 * Defers building a child canvas until the component is first made visible, then keeps and reuses
 * it. show goes through setVisible, so both paths create the child first.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.smartgwt.client.widgets.Canvas;

public abstract class LazyCanvas<W extends Canvas> extends Canvas {

    protected W canvas;

    protected abstract W createCanvas();

    public void ensureCanvas() {
        // Creates and attaches only once; a later call finds canvas set and does nothing.
        if (canvas == null) {
            canvas = createCanvas();
            this.addChild(canvas);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            ensureCanvas();
        }
        super.setVisible(visible);
    }

    @Override
    public void show() {
        setVisible(true);
        super.show();
    }

    public W getCanvas() {
        return canvas;
    }

    /**
     * Only replaces the reference; the new canvas is not added as a child here.
     */
    public void setCanvas(W canvas) {
        this.canvas = canvas;
    }

}
