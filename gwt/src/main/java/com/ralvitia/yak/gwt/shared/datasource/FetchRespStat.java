/*
 * Serializable bean carrying two fetch statistics: a record count and an elapsed time in
 * milliseconds.
 */
package com.ralvitia.yak.gwt.shared.datasource;

import java.io.Serializable;

public class FetchRespStat implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are boxed Longs, so an unset value reads as null rather than zero.
	 */
	private Long recordCount;
	private Long milliseconds;
	
	
	public Long getRecordCount() {
		return recordCount;
	}
	public void setRecordCount(Long recordCount) {
		this.recordCount = recordCount;
	}
	public Long getMilliseconds() {
		return milliseconds;
	}
	public void setMilliseconds(Long milliseconds) {
		this.milliseconds = milliseconds;
	}
	
}
