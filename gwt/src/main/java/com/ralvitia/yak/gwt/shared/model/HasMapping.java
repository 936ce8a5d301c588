/*
 * Contract for objects that convert to and from string-keyed maps of serializable values.
 */
package com.ralvitia.yak.gwt.shared.model;

import java.io.Serializable;
import java.util.Map;

public interface HasMapping {

	Map<String, Serializable> convertToMap();
	void updateFromMap(Map<String, Serializable> map);
}
