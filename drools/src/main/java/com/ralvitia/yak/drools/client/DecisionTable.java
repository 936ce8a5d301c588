/*
 * Rule set built as a table of condition columns, action columns and rows. It is assembled through
 * chaining add methods that each return this.
 */
package com.ralvitia.yak.drools.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Decision Table
 *
 */
public class DecisionTable extends AbstractRuleSet<DecisionTable> {

	private static final long serialVersionUID = 1L;

	public static String PARAM = "$param";
	
	/** whether rows in this table is exclusive */
	private boolean exclusive = false;
	
	/**
	 * Each list stays null until its first add call or setter, so the getters return null on a
	 * fresh table.
	 */
	private List<ConditionColumn> conditions;
	private List<ActionColumn> actions;
	private List<DecisionRow> rows;
	
	/**
	 * Overloaded by column type: a ConditionColumn goes to conditions, while an ActionColumn goes
	 * to actions through the next method.
	 */
	public DecisionTable addColumn(ConditionColumn col){
		if(conditions == null)
			conditions = new ArrayList<ConditionColumn>();
		conditions.add(col);
		return this;
	}
	
	public DecisionTable addColumn(ActionColumn col){
		if(actions == null)
			actions = new ArrayList<ActionColumn>();
		actions.add(col);
		return this;
	}
	
	/**
	 * Rows are kept in insertion order, and duplicates are allowed.
	 */
	public DecisionTable addRow(DecisionRow row){
		if(rows == null)
			rows = new ArrayList<DecisionRow>();
		rows.add(row);
		return this;
	}
	
	/**
	 * Fluent form of setExclusive(true); there is no fluent way to clear the flag.
	 */
	public DecisionTable exclusive(){
		exclusive = true;
		return this;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public List<DecisionRow> getRows() {
		return rows;
	}

	public void setRows(List<DecisionRow> rows) {
		this.rows = rows;
	}

	public List<ConditionColumn> getConditions() {
		return conditions;
	}

	public void setConditions(List<ConditionColumn> conditions) {
		this.conditions = conditions;
	}

	public List<ActionColumn> getActions() {
		return actions;
	}

	public void setActions(List<ActionColumn> actions) {
		this.actions = actions;
	}

}
