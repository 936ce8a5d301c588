/*
 * Serializable bean describing one aggregation: a function applied to a named property over a
 * sliding window. It can be narrowed by an optional FilterCriteria, set fluently through criteria.
 */
package com.ralvitia.yak.drools.client;

import java.io.Serializable;

/**
 * Aggregation definition
 */
public class Aggregation implements Serializable {

	private static final long serialVersionUID = 1L;

	/** aggregation name */
	private String name;
	/** target property to be aggregated */
	private String property;
	/** sliding window width */
	private int window;
	/** aggregation function type: sum, average, min, max */
	private AggrFunction function;
	
	/**
	 * Optional filter; stays null unless criteria or setCriteria is called.
	 */
	private FilterCriteria criteria;

	/**
	 * Leaves every field null and the window at 0 until the setters run.
	 */
	public Aggregation() {

	}
	
	public Aggregation(String name, AggrFunction function, String property, int window) {
		this.name = name;
		this.function = function;
		this.property = property;
		this.window = window;
	}
	
	/**
	 * Returns this so it chains off the four-argument constructor, e.g. new Aggregation("s",
	 * AggrFunction.sum, "price", 10).criteria(fc).
	 */
	public Aggregation criteria(FilterCriteria fc){
		this.criteria = fc;
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public int getWindow() {
		return window;
	}

	public void setWindow(int window) {
		this.window = window;
	}

	public AggrFunction getFunction() {
		return function;
	}

	public void setFunction(AggrFunction function) {
		this.function = function;
	}

	public FilterCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(FilterCriteria criteria) {
		this.criteria = criteria;
	}

}
