package com.ralvitia.yak.drools.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of a DecisionTable: the cells of its condition and action columns, by column name.
 * A column whose cell is null is left out of the row's rule.
 */
public class DecisionRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean enabled = true;
	/** salience in an exclusive table */
	private int priority;
	private String desc;
	private Map<String, Serializable> conditionData = new HashMap<String, Serializable>();
	private Map<String, Serializable> actionData = new HashMap<String, Serializable>();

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Map<String, Serializable> getConditionData() {
		return conditionData;
	}

	public void setConditionData(Map<String, Serializable> conditionData) {
		this.conditionData = conditionData;
	}

	public Map<String, Serializable> getActionData() {
		return actionData;
	}

	public void setActionData(Map<String, Serializable> actionData) {
		this.actionData = actionData;
	}

}
