package com.ralvitia.yak.support.service;

import java.io.Serializable;

/**
 * Paging of a service query: the window of rows asked for.
 */
public class QueryRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer firstRow;
	private Integer lastRow;

	public Integer getFirstRow() {
		return firstRow;
	}
	public void setFirstRow(Integer firstRow) {
		this.firstRow = firstRow;
	}
	public Integer getLastRow() {
		return lastRow;
	}
	public void setLastRow(Integer lastRow) {
		this.lastRow = lastRow;
	}

}
