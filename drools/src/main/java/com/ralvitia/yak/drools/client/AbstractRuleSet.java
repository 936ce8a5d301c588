package com.ralvitia.yak.drools.client;

import java.io.Serializable;

/**
 * Base of the rule sets a strategy holds: SimpleRuleSet, DecisionTable and DecisionTree.
 * T is the concrete set.
 */
public abstract class AbstractRuleSet<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/** a new set is enabled; the builder skips disabled sets */
	private boolean enabled = true;
	/** records matching this fire no rule of the set */
	private FilterCriteria exclude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public FilterCriteria getExclude() {
		return exclude;
	}

	public void setExclude(FilterCriteria exclude) {
		this.exclude = exclude;
	}

}
