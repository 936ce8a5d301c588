/*
 * Carries one page of fetched rows back to the client, together with the row window, the total
 * number of matching rows and the fetch statistics. Each array in data is read position by
 * position against fields. In the tests, a window of 1-3 over three matches yields two rows and a
 * total of 3.
 */
package com.ralvitia.yak.gwt.shared.datasource;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to a FetchRequest: rows are positional, row[j] belongs to fields[j].
 */
public class FetchResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer startRow;
	private Integer endRow;
	/**
	 * Holds the count of every matching row, not the size of data. For example, the in-process
	 * test server returns two rows with a total of 9.
	 */
	private Integer totalRows;
	private String[] fields;
	private List<Serializable[]> data;
	private FetchRespStat stat;

	public Integer getStartRow() {
		return startRow;
	}
	public void setStartRow(Integer startRow) {
		this.startRow = startRow;
	}
	public Integer getEndRow() {
		return endRow;
	}
	public void setEndRow(Integer endRow) {
		this.endRow = endRow;
	}
	public Integer getTotalRows() {
		return totalRows;
	}
	public void setTotalRows(Integer totalRows) {
		this.totalRows = totalRows;
	}
	public String[] getFields() {
		return fields;
	}
	public void setFields(String[] fields) {
		this.fields = fields;
	}
	public List<Serializable[]> getData() {
		return data;
	}
	public void setData(List<Serializable[]> data) {
		this.data = data;
	}
	public FetchRespStat getStat() {
		return stat;
	}
	public void setStat(FetchRespStat stat) {
		this.stat = stat;
	}

}
