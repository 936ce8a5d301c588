/*
 * Serializable bean naming one field to sort on and whether the sort runs ascending or descending.
 */
package com.ralvitia.yak.gwt.shared.datasource;

import java.io.Serializable;

public class FetchSortSpecifier implements Serializable {

	private static final long serialVersionUID = 1L;

	public static enum FetchSortDirection
	{
		Asc,
		Desc
		;
	}
	
	private String field;
	/**
	 * Null until setDirection is called, because the class supplies no default direction.
	 */
	private FetchSortDirection direction;
	
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public FetchSortDirection getDirection() {
		return direction;
	}
	public void setDirection(FetchSortDirection direction) {
		this.direction = direction;
	}
	
}
