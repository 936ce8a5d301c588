/*
 * Localized dialog texts that RPCTemplate uses for the busy, login and server-error cases.
 */
package com.ralvitia.yak.gwt.client.util;

import com.google.gwt.i18n.client.Messages;

public interface UtilMessages extends Messages {

	String templateBusyRetry();

	String templateNeedLogin();

	String templateInternalError();
}
