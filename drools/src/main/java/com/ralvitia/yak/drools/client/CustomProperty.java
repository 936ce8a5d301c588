/*
 * Pairs a property name with the expression text it is computed from, both plain strings set
 * through the constructor or the setters.
 */
package com.ralvitia.yak.drools.client;

import java.io.Serializable;

/**
 * A computed property: an MVEL expression over the record's keys.
 */
public class CustomProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private String property;
	private String expression;

	public CustomProperty() {

	}

	/**
	 * Neither argument is checked, so null or empty values are stored as given.
	 */
	public CustomProperty(String property, String expression) {
		this.property = property;
		this.expression = expression;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

}
