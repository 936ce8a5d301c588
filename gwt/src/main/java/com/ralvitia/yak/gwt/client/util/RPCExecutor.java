/*
 * Supplies one RPC call to RPCTemplate, with success and failure hooks that do nothing unless
 * overridden.
 */
package com.ralvitia.yak.gwt.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class RPCExecutor<T> {

	public void onFailure() {
	}

	public void onSuccess(T result) {
	}

	public abstract void execute(AsyncCallback<T> callback);
}
