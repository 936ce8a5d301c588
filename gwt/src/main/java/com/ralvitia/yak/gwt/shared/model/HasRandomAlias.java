/*
 * Contract for types that expose an integer alias through getAlias.
 */
package com.ralvitia.yak.gwt.shared.model;

public interface HasRandomAlias {

	int getAlias();
}
