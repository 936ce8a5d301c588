/*
 * Single-method callback that receives one value of type T.
 */
package com.ralvitia.yak.gwt.client.util;

public interface SimpleCallback<T> {
	public void execute(T t);
}
