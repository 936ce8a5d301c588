package com.ralvitia.yak.gwt.client.util;

/**
 * String helpers that GWT can translate.
 */
public abstract class StringUtils {
	/**
	 * True for null, "" and text of white space only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
