package com.ralvitia.yak.drools.client;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of simple rules
 *
 */
public class SimpleRuleSet extends AbstractRuleSet<SimpleRuleSet> {

	private static final long serialVersionUID = 1L;

	/** whether rules in this set are exclusive: only the highest priority fires */
	private boolean exclusive = false;

	private List<SimpleRule> rules;

	/**
	 * The list is created on the first add, so getRules returns null until the first add or set.
	 */
	public SimpleRuleSet addRule(SimpleRule rule){
		if(rules == null)
			rules = new ArrayList<SimpleRule>();
		rules.add(rule);
		return this;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public List<SimpleRule> getRules() {
		return rules;
	}

	public void setRules(List<SimpleRule> rules) {
		this.rules = rules;
	}

}
