package com.ralvitia.yak.drools.client;

import java.io.Serializable;

/**
 * Condition column of a DecisionTable; its criteria names DecisionTable.PARAM where a row's cell
 * goes.
 */
public class ConditionColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private FilterCriteria criteria;

	public ConditionColumn() {

	}

	public ConditionColumn(String name, FilterCriteria criteria) {
		this.name = name;
		this.criteria = criteria;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FilterCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(FilterCriteria criteria) {
		this.criteria = criteria;
	}

}
