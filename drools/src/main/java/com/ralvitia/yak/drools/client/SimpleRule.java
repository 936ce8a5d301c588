package com.ralvitia.yak.drools.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One rule: when its criteria match, its actions run.
 */
public class SimpleRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String desc;
	private boolean enabled = true;
	/** salience in an exclusive set */
	private int priority;
	/** whether the rule is written over the strategy's aggregations */
	private boolean aggregation;
	/**
	 * An empty group from the start, whose children can be added; set its operator before use.
	 */
	private FilterCriteria criteria = new FilterCriteria();
	private List<RuleAction> actions = new ArrayList<RuleAction>();

	public SimpleRule() {
		criteria.setCriteria(new ArrayList<FilterCriteria>());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isAggregation() {
		return aggregation;
	}

	public void setAggregation(boolean aggregation) {
		this.aggregation = aggregation;
	}

	public FilterCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(FilterCriteria criteria) {
		this.criteria = criteria;
	}

	public List<RuleAction> getActions() {
		return actions;
	}

	public void setActions(List<RuleAction> actions) {
		this.actions = actions;
	}

}
