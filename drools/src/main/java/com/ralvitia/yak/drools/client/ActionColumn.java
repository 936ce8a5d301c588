/*
 * Names one action column of a decision table and holds its actions in a mutable list, which the
 * getter returns directly and the setter replaces.
 */
package com.ralvitia.yak.drools.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Action column of a DecisionTable; its actions name DecisionTable.PARAM where a row's cell goes.
 */
public class ActionColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private List<RuleAction> actions = new ArrayList<RuleAction>();

	public ActionColumn() {

	}

	/**
	 * Actions are appended in the order given, and passing none leaves the list empty rather than
	 * null.
	 */
	public ActionColumn(String name, RuleAction... actions) {
		this.name = name;
		for (RuleAction action : actions)
			this.actions.add(action);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<RuleAction> getActions() {
		return actions;
	}

	public void setActions(List<RuleAction> actions) {
		this.actions = actions;
	}

}
