/*
 * Base for lazily built views tied to one GWT Place type, which subclasses render in updateView.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.ralvitia.yak.gwt.client.support.LazyLayout;
import com.google.gwt.place.shared.Place;

public abstract class BasicView<P extends Place> extends LazyLayout {

    public abstract void updateView(P place);

    /**
     * 清理状态（条件），准备下次显示
     *
     * @return 非"" 为错误原因，显示时会中断
     */
    public abstract String cleanView();
}
