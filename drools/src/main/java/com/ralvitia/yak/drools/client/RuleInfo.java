package com.ralvitia.yak.drools.client;

import java.io.Serializable;

/**
 * Which rule fired on a record; every fired rule adds one to the record's list under
 * YakKnowledgeBaseBuilder.RULES_PROP.
 */
public class RuleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String strategy;
	private String ruleSet;
	private String rule;
	private String desc;

	/** for serialization */
	protected RuleInfo() {

	}

	public RuleInfo(String strategy, String ruleSet, String rule, String desc) {
		this.strategy = strategy;
		this.ruleSet = ruleSet;
		this.rule = rule;
		this.desc = desc;
	}

	public String getStrategy() {
		return strategy;
	}

	public String getRuleSet() {
		return ruleSet;
	}

	public String getRule() {
		return rule;
	}

	public String getDesc() {
		return desc;
	}

}
