/*
 * GWT event fired with the logged-in ClientUser. Handlers register against the shared TYPE key,
 * and dispatch passes the event to each handler's onLogin.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.ralvitia.yak.gwt.client.security.ClientUser;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * 用户登录后触发此事件
 */
public class LoggedInEvent extends GwtEvent<LoggedInEvent.LoggedInHandler> {
    public interface LoggedInHandler extends EventHandler {
        void onLogin(LoggedInEvent loggedInEvent);
    }

    /**
     * One static key for all instances, so handlers added with it receive every login event.
     */
    public static final Type<LoggedInHandler> TYPE = new Type<LoggedInHandler>();

    private ClientUser user;

    public LoggedInEvent(ClientUser user) {
        this.user = user;
    }

    @Override
    public Type<LoggedInHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(LoggedInHandler handler) {
        handler.onLogin(this);
    }

    public ClientUser getUser() {
        return user;
    }

    public void setUser(ClientUser user) {
        this.user = user;
    }

}
