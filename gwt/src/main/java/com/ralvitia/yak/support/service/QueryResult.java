package com.ralvitia.yak.support.service;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a service query's rows, with its window and the total number of matching rows.
 */
public class QueryResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer firstRow;
	private Integer lastRow;
	private Integer totalRows;
	private List<T> result;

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
	public Integer getTotalRows() {
		return totalRows;
	}
	public void setTotalRows(Integer totalRows) {
		this.totalRows = totalRows;
	}
	public List<T> getResult() {
		return result;
	}
	public void setResult(List<T> result) {
		this.result = result;
	}

}
