package com.ralvitia.yak.gwt.shared.datasource;

import java.io.Serializable;

/**
 * One grid fetch as the client sends it: criteria as JSON, the row window (endRow exclusive),
 * sorts and the requested fields.
 */
public class FetchRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String criteriaJSON;
	private Integer startRow;
	private Integer endRow;
	private FetchSortSpecifier[] sorts;
	private String[] fields;

	public String getCriteriaJSON() {
		return criteriaJSON;
	}
	public void setCriteriaJSON(String criteriaJSON) {
		this.criteriaJSON = criteriaJSON;
	}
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
	public FetchSortSpecifier[] getSorts() {
		return sorts;
	}
	public void setSorts(FetchSortSpecifier[] sorts) {
		this.sorts = sorts;
	}
	public String[] getFields() {
		return fields;
	}
	public void setFields(String[] fields) {
		this.fields = fields;
	}

}
