/*
 * Single-method callback that hands one string value to its implementer.
 */
package com.ralvitia.yak.drools.client;

public interface ActionCallback{
	
	public void call(String value);

}
