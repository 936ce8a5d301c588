/*
 * Runs an RPC while the given widgets are disabled, then re-enables them and routes the outcome.
 * call disables each Canvas or FormItem, starts the executor with one callback, and on success
 * passes the result to the executor before re-enabling. HTTP status failures get their own
 * dialogs: 401 offers a page reload, 500 offers to show the server's response text, and 503 asks
 * whether to retry. Serialization errors and any other failure show a warning and call
 * executor.onFailure.
 */
package com.ralvitia.yak.gwt.client.util;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.StatusCodeException;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.FormItem;

public class RPCTemplate {
	private static UtilMessages messages = GWT.create(UtilMessages.class);

	/**
	 * Any object that is neither a Canvas nor a FormItem makes disableObjects throw
	 * IllegalArgumentException before execute runs, so the RPC is never started, and the objects
	 * before it in the array are left disabled.
	 */
	public static <T> void call(final RPCExecutor<T> executor, final Object... objs) {
		disableObjects(true, objs);
		executor.execute(new AsyncCallback<T>() {

			@Override
			public void onFailure(Throwable caught) {
				if (caught instanceof StatusCodeException) {
					final StatusCodeException sce = (StatusCodeException) caught;
					switch (sce.getStatusCode()) {
					// For 401 and 500, only a dialog is shown; executor.onFailure is not called,
					// and the objects are re-enabled at the end.
					case Response.SC_UNAUTHORIZED:
						SC.warn(messages.templateNeedLogin(), new BooleanCallback() {
							@Override
							public void execute(Boolean value) {
								if (value) {
									Window.Location.reload();
								}
							}
						});
						break;
					case Response.SC_INTERNAL_SERVER_ERROR:
						SC.confirm(messages.templateInternalError(), new BooleanCallback() {
							@Override
							public void execute(Boolean value) {
								if (value) {
									SC.warn(sce.getEncodedResponse());
								}
							}
						});
						break;
					case Response.SC_SERVICE_UNAVAILABLE:
						// retry with the same callback; objects stay disabled until it completes
						if (Window.confirm(messages.templateBusyRetry())) {
							executor.execute(this);
							return;
						}
						// Declining the retry falls through to re-enabling the objects without
						// calling executor.onFailure.
						break;
					default:
						SC.warn(caught.getLocalizedMessage());
						executor.onFailure();
						break;
					}
				} else if (caught instanceof SerializationException) {
					SC.warn("It isn't Serialization Data with send server!");
					executor.onFailure();
				} else {
					SC.warn(caught.getLocalizedMessage());
					executor.onFailure();
				}
				disableObjects(false, objs);
			}

			@Override
			public void onSuccess(T result) {
				executor.onSuccess(result);
				disableObjects(false, objs);
			}
		});
	}

	private static void disableObjects(boolean disabled, Object... objs) {
		for (Object obj : objs) {
			if (obj instanceof Canvas) {
				((Canvas) obj).setDisabled(disabled);
			} else if (obj instanceof FormItem) {
				((FormItem) obj).setDisabled(disabled);
			} else {
				throw new IllegalArgumentException("disabled obj must be FormItem or Canvas");
			}
		}
	}
}
