/*
 * A ListGridRecord that also keeps the map it was filled from, plus an arbitrary tag object the
 * caller can attach.
 */
package com.ralvitia.yak.gwt.client.datasource;

import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.Map;

public class YakDataSourceRecord extends ListGridRecord {
	private Map valueMap;
	private Object tag;

	public Map getValueMap() {
		return valueMap;
	}

	public void setValueMap(Map valueMap) {
		this.valueMap = valueMap;
	}

	/**
	 * Each entry becomes an attribute, and the same map is then kept as the value map.
	 */
	public void setAttributes(Map<String, ?> valueMap) {
		for (String attr : valueMap.keySet()) {
			setAttribute(attr, valueMap.get(attr));
		}
		setValueMap(valueMap);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
