/*
 * Turns a Strategy into the text of one Drools rule file (DRL) in the mvel dialect. build writes
 * the package header, the imports and the strategy's custom functions, then walks the enabled rule
 * sets. Simple rule sets and decision tables are written directly; a decision tree is first
 * flattened by toCommonRules into one simple rule per root-to-leaf path. Each rule matches a Map
 * fact bound to $t, filtered by outputExclude and outputCriteria. Its consequence records a
 * RuleInfo under RULES_PROP, then processActions writes the assignments and callbacks. The
 * ruleIndex counter is instance state used by toRulesFromNode and reset by toCommonRules.
 */
package com.ralvitia.yak.drools.engine;

import com.ralvitia.yak.drools.client.AbstractRuleSet;
import com.ralvitia.yak.drools.client.ActionColumn;
import com.ralvitia.yak.drools.client.Aggregation;
import com.ralvitia.yak.drools.client.AssignConstAction;
import com.ralvitia.yak.drools.client.AssignPropertyAction;
import com.ralvitia.yak.drools.client.CallbackAction;
import com.ralvitia.yak.drools.client.ConditionColumn;
import com.ralvitia.yak.drools.client.CustomFunction;
import com.ralvitia.yak.drools.client.CustomProperty;
import com.ralvitia.yak.drools.client.DecisionRow;
import com.ralvitia.yak.drools.client.DecisionTable;
import com.ralvitia.yak.drools.client.FilterCriteria;
import com.ralvitia.yak.drools.client.RuleAction;
import com.ralvitia.yak.drools.client.SimpleRule;
import com.ralvitia.yak.drools.client.SimpleRuleSet;
import com.ralvitia.yak.drools.client.Strategy;
import com.ralvitia.yak.drools.client.model.INode;
import com.ralvitia.yak.drools.client.model.common.RuleAttribute;
import com.ralvitia.yak.drools.client.model.common.RuleAttributeType;
import com.ralvitia.yak.drools.client.model.decisiontree.ActionNode;
import com.ralvitia.yak.drools.client.model.decisiontree.ConditionNode;
import com.ralvitia.yak.drools.client.model.decisiontree.DecisionTree;
import com.ralvitia.yak.drools.client.model.rule.RuleCondition;
import com.smartgwt.client.types.OperatorId;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YakKnowledgeBaseBuilder {
	/**
	 * Key of the list in the matched map to which every fired rule adds a RuleInfo naming its
	 * strategy, rule set, rule and description.
	 */
	public static String RULES_PROP = "_rules";
	private Logger logger = LoggerFactory.getLogger(getClass());

	/** 由于需要把决策树的规则分为成顺序的if条件,这个变量用来制动每条规则的序列 */
	private int ruleIndex;

	/**
	 * Build the Drools rule (DRL) text for the given strategy
	 * @param strategy the strategy used to build the rule text
	 * @return Drools rule file content
	 */
	public String build(Strategy strategy) {
		logger.debug("开始生成策略[{}]", strategy.getName());
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		// The strategy name becomes part of the DRL package, so it must be legal there; a strategy
		// named s1 gives package com.ralvitia._s1.
		pw.println("\npackage com.ralvitia._" + strategy.getName() + ";");
		pw.println("import java.util.Map;");
		pw.println("import org.mvel2.MVEL;");
		pw.println("import com.ralvitia.yak.drools.client.ActionCallback;");
		pw.println("import com.ralvitia.yak.drools.client.RuleInfo;");
		pw.println("import java.util.ArrayList;");
		pw.println("import java.util.Calendar;");
		pw.println("import java.util.Date;");
		pw.println("import java.math.BigDecimal;");
		pw.println("import java.util.Properties;");
		// Generated conditions call Functions.toDate and Functions.rebuidDate, so the helper class
		// is imported by its real name.
		pw.println("import " +  Functions.class.getName()+ ";");
		pw.println();
		pw.println("dialect \"mvel\"");
		pw.println();
		// aggregations read events from a sliding window
		if (strategy.getAggregations() != null)
			pw.println("declare Properties @role(event) end");
		/***********************************************************************************
		 * 追加自定义函数
		 */
		for (CustomFunction function : strategy.getCustomFunctions().values()) {
			// Takes the text between the word function (8 characters) and the first opening brace,
			// which is the bracketed parameter list, as the content holds no function name; e.g.
			// function(String s, BigDecimal n){...} yields (String s, BigDecimal n).
			String functionContent = function.getContent().substring(
				function.getContent().indexOf("function") + 8,
				function.getContent().indexOf("{"));
			String reallyName = functionContent.replace("(", "")
				.replace(")", "").trim();
			// Reduces the list to parameter names by keeping the last space-separated word of each
			// comma part, so String s, BigDecimal n becomes s,n; an empty list stays empty.
			if (reallyName.length() > 0) {
				String paramStr = "";
				String[] params = reallyName.split(",");
				for (String param : params) {
					String[] oneParam = param.trim().split(" ");
					paramStr += "," + oneParam[oneParam.length - 1];
				}
				if (paramStr.length() > 0) {
					paramStr = paramStr.substring(1, paramStr.length());
				}
				reallyName = paramStr;
			}
			// Stores the call form used in conditions, e.g. f(s,n), or f() without parameters; the
			// opField methods write it in place of a field name, so functions are processed before
			// any rule.
			function.setRellyName(function.getName() + "(" + reallyName + ")");
			// Maps the declared return type to a Java type; any other or missing value gives void.
			String type = "void";
			if ("Boolean".equals(function.getReturnType())) {
				type = "boolean";
			} else if ("Date".equals(function.getReturnType())) {
				type = "java.util.Date";
			} else if ("BigDecimal".equals(function.getReturnType())) {
				type = "BigDecimal";
			} else if ("String".equals(function.getReturnType())) {
				type = "String";
			}
			// Reinserts the return type and name after the keyword, so function(String s){...}
			// named f with return type Boolean is written as function boolean f(String s){...}.
			functionContent = "function " + type + " " + function.getName()
				+ function.getContent().replaceFirst("function", "");
			pw.println(functionContent);
		}
		
		// Consequences written for a CallbackAction call this global.
		pw.println("global ActionCallback callback;");

		// Counts only rule sets without a name, so the first unnamed set is ruleset0 whatever its
		// position.
		int cRuleSet = 0;

		// Disabled sets are skipped entirely, start and end marker comments included.
		for (AbstractRuleSet<?> rs : strategy.getRuleSets()) {
			if (!rs.isEnabled())
				continue;
			String ruleSetName = rs.getName();
			if (StringUtils.isBlank(ruleSetName))
				ruleSetName = "ruleset" + String.valueOf(cRuleSet++);
			pw.printf("//-----start ruleset %s\n", ruleSetName);
			if (rs instanceof SimpleRuleSet) {
				processRuleSet(pw, strategy.getName(), ruleSetName, strategy,
						strategy.getAggregations(), (SimpleRuleSet) rs, null);
			} else if (rs instanceof DecisionTable) {
				processRuleSet(pw, strategy.getName(), ruleSetName, strategy,
						strategy.getAggregations(), (DecisionTable) rs);
			} else if (rs instanceof DecisionTree) {
				// The tree is flattened into simple rules and written through the simple-rule
				// path; only its name, exclusion and attributes are carried over.
				SimpleRule[] srs = toCommonRules((DecisionTree) rs);
				SimpleRuleSet srSet = new SimpleRuleSet();
				srSet.setRules(Arrays.asList(srs));
				srSet.setName(((DecisionTree) rs).getName());
				srSet.setExclude(rs.getExclude());
				processRuleSet(pw, strategy.getName(), ruleSetName, strategy,
						strategy.getAggregations(), srSet, ((DecisionTree) rs).getAttributes());
			} else {
				// Any other rule set type stops the whole build, so no partial text is returned.
				throw new IllegalArgumentException("无法处理的规则集类型:"
						+ rs.getClass());
			}
			pw.printf("//-----end ruleset %s\n", ruleSetName);
		}
		pw.close();
		if (logger.isDebugEnabled())
			logger.debug(sw.toString());
		return sw.toString();
	}

	/**
	 * 由于规则树的格式可以支持多层嵌套,因此把规则树节点的关系转变为if式的规则列表
	 * 
	 * @param node 规则树的当前节点
	 * @param name 规则树的名称
	 */
	protected SimpleRule[] toRulesFromNode(ConditionNode node, String name) {
		// A condition node without children yields no rules; the assert checks this only when
		// assertions are enabled.
		assert node.getChildNodes().size() > 0;
		List<SimpleRule> list = new ArrayList<SimpleRule>();
		// Each returned rule is an AND of the conditions on its path from this node down to a
		// leaf; the same condition object is shared by all rules under the node.
		RuleCondition nodeCondition = (RuleCondition) node.getCondition();
		for (INode n : node.getChildNodes()) {
			// An action child ends a path: the rule gets this node's condition, the leaf's actions
			// and the tree name plus the next ruleIndex, e.g. tree_0, tree_1.
			if (n instanceof ActionNode) {
				SimpleRule rule = new SimpleRule();
				rule.getCriteria().setOperator(OperatorId.AND);
				rule.getCriteria().getCriteria().add(nodeCondition);
				rule.getActions().addAll(((ActionNode) n).getActions());
				rule.setName(name + "_" + ruleIndex++);
				list.add(rule);
			} else {
				// A nested condition node returns rules for its own subtree and this node's
				// condition is put first in each, so for root A, child B and leaf X the criteria
				// become [A, B].
				ConditionNode cn = (ConditionNode) n;
				SimpleRule[] srs = toRulesFromNode(cn, name);
				for (SimpleRule childRule : srs) {
					childRule.getCriteria().getCriteria().add(0, nodeCondition);
				}
				list.addAll(Arrays.asList(srs));
			}
		}
		return list.toArray(new SimpleRule[list.size()]);
	}

	public SimpleRule[] toCommonRules(DecisionTree tree) {
		// Restarts numbering so each tree's rules begin at _0.
		ruleIndex = 0;
		SimpleRule[] rules = toRulesFromNode(tree.getRootNode(), tree.getName());
		// A tree's precondition is put before every path, giving [pre, A, B] in the example above;
		// without one the rules are returned unchanged.
		for (int i = 0; tree.getPreCondition() != null && i < rules.length; i++)
			rules[i].getCriteria().getCriteria().add(0, (RuleCondition) tree.getPreCondition());
		return rules;
	}

	private void processRuleSet(PrintWriter pw, String strategyName,
			String ruleSetName, Strategy strategy,
			Map<String, Aggregation> aggregations, SimpleRuleSet srs, Collection<RuleAttribute> attributes) {
		// Counts only unnamed rules, so the first unnamed rule is rule0; full names join strategy,
		// set and rule, e.g. s1_ruleset0_rule0.
		int cRule = 0;
		// a tree's own lock-on-active stands instead of the default
		boolean ownLock = false;
		// Attributes come only from a tree and are null for a plain simple rule set; if one of
		// them is lock-on-active the default line is not written, so the attribute is not given
		// twice.
		for (RuleAttribute attribute : attributes == null ? new ArrayList<RuleAttribute>() : attributes)
			ownLock |= attribute.getAttributeName() == RuleAttributeType.LOCK_ON_ACTIVE;
		for (SimpleRule sr : srs.getRules()) {
			if (!sr.isEnabled())
				continue;
			String ruleName = sr.getName();
			if (StringUtils.isBlank(ruleName))
				ruleName = "rule" + String.valueOf(cRule++);
			String fullRuleName = strategyName + "_" + ruleSetName + "_"
					+ ruleName;
			logger.debug("生成规则:{}", fullRuleName);
			pw.printf("rule \"%s\"\n", fullRuleName);
			// Each assignment ends with update($t); lock-on-active stops that update from
			// activating rules of the same agenda group again.
			if (!ownLock)
				pw.printf("lock-on-active true\n");
			// Each attribute is written as its toString text on its own line.
			for (RuleAttribute attribute : attributes == null ? new ArrayList<RuleAttribute>() : attributes)
				pw.println("\t" + attribute);
			// In an exclusive set all rules share an activation group named after the set, so only
			// one of them fires, chosen by salience among those matched.
			if (srs.isExclusive()) {
				pw.printf("\tactivation-group \"%s\"\n", ruleSetName);
				pw.printf("\tsalience %d\n", sr.getPriority());
			}
			pw.println("\twhen");
			// Aggregated rules need at least one aggregation; otherwise the rule falls back to the
			// plain condition form.
			if (sr.isAggregation() && aggregations != null && !aggregations.isEmpty()) {
				// the record that the actions change
				pw.print("\t\t$t:Map(");
				outputExclude(pw, srs.getExclude(), strategy);
				pw.println(")");
				// Writes one accumulate per aggregation over Properties events in a sliding time
				// window; name cnt, property amount, function sum and window 60 give accumulate
				// ($p_cnt_amount : Properties(...) over window:time(60s); cnt :
				// sum($p_cnt_amount["amount"]).
				for (Iterator<Aggregation> iter = aggregations.values()
						.iterator(); iter.hasNext();) {
					Aggregation aggr = iter.next();

					pw.printf("accumulate ($p_%s_%s : Properties(", aggr
							.getName(), aggr.getProperty());
					if (aggr.getCriteria() != null) {
						outputCriteria(pw, aggr.getCriteria(), strategy, null,
								false);
					}
					pw.printf(") over window:time(%ds); ", aggr.getWindow());
					pw.printf(
							"%s : %s($p_%s_%s[\"%s\"])",
							aggr.getName(),
							aggr.getFunction(),
							aggr.getName(),
							aggr.getProperty(),
							aggr.getProperty());
					// Only the last accumulate gets the rule's own criteria, after a semicolon, as
					// constraints on the accumulated results, so they can test names such as cnt.
					if (!iter.hasNext()) {
						pw.print(";");
						outputCriteria(pw, sr.getCriteria(), strategy, null,
								false);
					}
					pw.println(")");
				}
			} else {
				// Exclusions come first; the rule's criteria get a leading && only when
				// outputExclude wrote something.
				pw.print("\t\t$t:Map(");
				outputCriteria(pw, sr.getCriteria(), strategy, null,
						outputExclude(pw, srs.getExclude(), strategy));
				pw.println("\t\t)");
			}
			pw.println("\tthen");
			// The consequence creates the list on first use and appends this rule's RuleInfo
			// before the actions run, with quotes in the description escaped.
			pw.printf("\tif (!$t.containsKey(\"%s\")) $t.put(\"%s\", new ArrayList());\n", RULES_PROP, RULES_PROP);
			pw.printf("\t((ArrayList)$t.get(\"%s\")).add(new RuleInfo(\"%s\", \"%s\", \"%s\", \"%s\"));\n", RULES_PROP, strategyName, ruleSetName, ruleName, escape(sr.getDesc()));
			processActions(pw, sr.getActions(), strategy, null);
			pw.println("end");

		}
	}
	
	/**
	 * Writes the strategy-wide exclusion, then the set's own, each negated as !(...) and joined
	 * with &&; the result tells callers whether the next condition needs a leading &&.
	 */
	private boolean outputExclude(PrintWriter pw, FilterCriteria criteria, Strategy strategy) {
		boolean hasCondition = false;
		// 策略的排除条件
		if (notEmpty(strategy.getExclude())) {
			pw.print("!(");
			outputCriteria(pw, strategy.getExclude(), strategy, null, false);
			pw.print(")");
			hasCondition = true;
		}
		if (notEmpty(criteria)) {
			// 规则集的排除条件
			pw.print(hasCondition ? "  && !(" : "!(");
			outputCriteria(pw, criteria, strategy, null, false);
			pw.print(")");
			hasCondition = true;
		}
		return hasCondition;
	}
	
	/**
	 * 判断规则的条件不是空的
	 * */
	private boolean notEmpty(FilterCriteria criteria) {
		// A criteria counts as present when it is a field with a value, a field checked for null,
		// or a group with at least one present child; null or an empty group gives false.
		if (criteria == null) {
			return false;
		}
		if (criteria.getFieldName() != null && criteria.getValue() != null) {
			return true;
		} else if (criteria.getFieldName() != null
			&& criteria.getValue() == null && criteria.getOperator() != null
			&& (OperatorId.NOT_NULL.equals(criteria.getOperator()) || OperatorId.IS_NULL
				.equals(criteria.getOperator()))) {
			return true;
		} else if (criteria.getOperator() != null
			&& criteria.getCriteria() != null) {
			for (FilterCriteria childCriteria : criteria.getCriteria()) {
				boolean result = notEmpty(childCriteria);
				if (result) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private void processRuleSet(PrintWriter pw, String strategyName,
			String ruleSetName, Strategy strategy,
			Map<String, Aggregation> aggregations, DecisionTable dt) {
		// Rows are numbered among enabled rows only, so a disabled row leaves no gap: row0, row1
		// and so on.
		int cRule = 0;
		for (DecisionRow row : dt.getRows()) {
			if (!row.isEnabled())
				continue;
			String ruleName = "row" + cRule++;
			String fullRuleName = strategyName + "_" + ruleSetName + "_"
					+ ruleName;
			logger.debug("生成规则:{}", fullRuleName);
			pw.printf("rule \"%s\"\n", fullRuleName);
			// Tables carry no attributes, so lock-on-active is always written.
			pw.printf("lock-on-active true\n");
			if (dt.isExclusive()) {
				pw.printf("\tactivation-group \"%s\"\n", ruleSetName);
				pw.printf("\tsalience %d\n", row.getPriority());
			}
			pw.println("\twhen");
			pw.println("\t\t$t:Map(");
			boolean hasCondition = outputExclude(pw, dt.getExclude(), strategy);
			boolean first = true;
			// A condition column applies only when the row has a cell for it; a null cell leaves
			// the column out, so a row with no cells matches every map not excluded.
			for (ConditionColumn col : dt.getConditions()) {
				Object param = row.getConditionData().get(col.getName());
				if (param == null)
					continue;
				// A leading && is written when an exclusion or an earlier column came before; the
				// cell value reaches opFieldField through param.
				outputCriteria(pw, col.getCriteria(), strategy, param, hasCondition || !first);
				pw.println();
				first = false;
			}
			pw.println("\t\t)");
			pw.println("\tthen");
			pw.printf("\tif (!$t.containsKey(\"%s\")) $t.put(\"%s\", new ArrayList());\n", RULES_PROP, RULES_PROP);
			pw.printf("\t((ArrayList)$t.get(\"%s\")).add(new RuleInfo(\"%s\", \"%s\", \"%s\", \"%s\"));\n", RULES_PROP, strategyName, ruleSetName, ruleName, escape(row.getDesc()));
			// Action columns likewise run only for non-null cells, each with its own cell value as
			// param.
			for (ActionColumn col : dt.getActions()) {
				Object param = row.getActionData().get(col.getName());
				if (param == null)
					continue;
				processActions(pw, col.getActions(), strategy, param);
			}
			pw.println("end");
		}
	}

	private void processActions(PrintWriter pw, List<RuleAction> actions,
			Strategy strategy, Object param) {
		// Every assignment is followed by update($t) so the engine re-evaluates the changed map;
		// callbacks are written without an update.
		for (RuleAction action : actions) {
			// Constants become literals by type: text quoted and escaped, enums by full class name
			// and constant, BigDecimal through its string form, dates through toDate, anything
			// else as its toString; score set to 12.50 gives $t.put("score", new
			// BigDecimal("12.50")).
			if (action instanceof AssignConstAction) {
				AssignConstAction aca = (AssignConstAction) action;
				Serializable value = aca.getValue();
				if (value instanceof String)
					pw.printf("$t.put(\"%s\", \"%s\");\n", aca.getProperty(),
							escape(value));
				else if (value instanceof Enum)
					pw.printf("$t.put(\"%s\", %s.%s);\n", aca.getProperty(),
							value.getClass().getCanonicalName(),
							((Enum<?>) value).name());
				else if(value instanceof BigDecimal){
					pw.printf("$t.put(\"%s\", new BigDecimal(\"%s\"));\n", aca.getProperty(),value.toString());
				}
				else if (value instanceof Date)
					pw.printf("$t.put(\"%s\", %s);\n", aca.getProperty(), toDate((Date) value));
				else
					pw.printf("$t.put(\"%s\", %s);\n", aca.getProperty(),
							value);
				pw.printf("update($t);\n");
			} else if (action instanceof AssignPropertyAction) {
				AssignPropertyAction apa = (AssignPropertyAction) action;
				// A custom property on the right is evaluated by MVEL against the map when the
				// rule fires; the PARAM marker takes the cell value; any other name copies that
				// key's current value in the map.
				if (strategy.getCustomProperties().containsKey(
						apa.getRhsProperty())) {
					pw.printf(
							"$t.put(\"%s\", MVEL.eval(\"(%s)\", $t));\n",
							apa.getLhsProperty(),
							escape(strategy.getCustomProperties().get(
									apa.getRhsProperty()).getExpression()));
				} else if (DecisionTable.PARAM.equals(apa.getRhsProperty())) {
					if (param instanceof String) {
						pw.printf("$t.put(\"%s\", \"%s\");\n",
								apa.getLhsProperty(), escape(param));
					} else if (param instanceof Enum) {
						pw.printf("$t.put(\"%s\", %s.%s);\n",
								apa.getLhsProperty(), param.getClass()
										.getCanonicalName(),
								((Enum<?>) param).name());
					}
					else if( param instanceof BigDecimal){
						pw.printf("$t.put(\"%s\", new BigDecimal(\"%s\"));\n",
								apa.getLhsProperty(),param.toString());
					}
					else {
						pw.printf("$t.put(\"%s\", %s);\n",
								apa.getLhsProperty(), param);
					}
				} else {
					pw.printf("$t.put(\"%s\", $t.get(\"%s\"));\n",
							apa.getLhsProperty(), apa.getRhsProperty());
				}
				pw.printf("update($t);\n");
			} else if (action instanceof CallbackAction) {
				CallbackAction ca = (CallbackAction) action;
				String hint = ca.getHint();
				// The PARAM marker is replaced by the cell value; a missing hint is sent as an
				// empty string.
				if (DecisionTable.PARAM.equals(hint))
					hint = String.valueOf(param);
				if (hint == null)
					hint = "";
				pw.printf("callback.call(\"%s\");\n", escape(hint));
			} else
				throw new IllegalArgumentException("无法处理的规则集类型:"
						+ action.getClass());
		}
	}

	private void opFieldNull(PrintWriter pw, boolean isNull,
			FilterCriteria fc, Strategy strategy) {
		// A custom function name is replaced by its call form from build, e.g. f(s,n) == null.
		if (strategy.getCustomFunctions().containsKey(fc.getFieldName())) {
			pw.println(strategy.getCustomFunctions()
					.get(fc.getFieldName()).getRellyName());
		} else {
			pw.print(fc.getFieldName());
		}
		pw.print(isNull ? " == null" : " != null");
	}

	private void opFieldValue(PrintWriter pw, String operator,
			FilterCriteria fc, Strategy strategy) {
		// flag records the form chosen: -1 plain infix operator, 1 method call, 2 negated method
		// call, 3 range.
		int flag = -1;
		String name = fc.getFieldName();
		if (strategy.getCustomFunctions().containsKey(fc.getFieldName())) {
			name = strategy.getCustomFunctions().get(fc.getFieldName())
					.getRellyName();
		}
		// startsWith and endsWith become String method calls, e.g. code.startsWith("ab").
		if ("startsWith".equalsIgnoreCase(operator.trim())
			|| "endsWith".equalsIgnoreCase(operator.trim())) {
			pw.print(name);
			pw.print("." + operator.trim() + "(");
			flag = 1;
		} else if ("not startsWith".equalsIgnoreCase(operator.trim())
			|| "not endsWith".equalsIgnoreCase(operator.trim())) {
			pw.print("!" + name);
			// Drops the leading not, so not endsWith gives !code.endsWith(...).
			pw.print("." + operator.substring(3, operator.trim().length())
				.trim() + "(");
			flag = 2;
		} else if ("between".equalsIgnoreCase(operator.trim())) {
			pw.print(name);
			flag = 3;
		} else {
			pw.print(name);
		}
		// Values become literals much as in processActions; a Map value passes its value entry to
		// Functions.rebuidDate.
		Serializable value = fc.getValue();
		// Field age, operator > and value 18 give age > 18; a text value is quoted with inner
		// quotes escaped.
		if (flag < 0) {
			pw.print(operator);
			if (value instanceof String) {
				pw.print(" \"" + escape(value) + "\"");
			} else if (value instanceof Enum) {
				pw.print(" " + value.getClass().getCanonicalName() + "." + value);
			} else if (value instanceof Map) {
				Map valueMap = (Map) value;
				pw.print(" Functions.rebuidDate(\"" + valueMap.get("value")
						+ "\")");
			} else if (value instanceof Date) {
				pw.print(" " + toDate((Date) value));
			} else {
				pw.print(" " + value);
			}
		} else if (flag == 1 || flag == 2) {
			if (value instanceof String) {
				pw.print(" \"" + escape(value) + "\"");
			} else if (value instanceof Enum) {
				pw.print(" " + value.getClass().getCanonicalName() + "." + value);
			} else if (value instanceof Map) {
				Map valueMap = (Map) value;
				pw.print(" Functions.rebuidDate(\"" + valueMap.get("value")
						+ "\")");
			} else {
				pw.print(" " + value);
			}
			pw.print(") ");
		} else if (flag == 3) {
			@SuppressWarnings("unchecked")
			List<Serializable> values = (List<Serializable>) value;
			boolean flag1 = false;
			boolean flag2 = false;
			// The type checks exclude each other, so at most one writes the lower bound; if none
			// matches the raw value is used.
			if (values.get(0) instanceof String) {
				pw.print(" (>=\"" + escape(values.get(0)) + "\"");
				flag1 = true;
			}
			if (values.get(0) instanceof Map) {
				Map valueMap = (Map) values.get(0);
				pw.print(" (>=Functions.rebuidDate(\"" + valueMap.get("value")
						+ "\")");
				flag1 = true;
			}
			if (values.get(0) instanceof Date) {
				pw.print(" (>=" + toDate((Date) values.get(0)));
				flag1 = true;
			}
			if (values.get(0) instanceof Enum) {
				pw.print(" (>=" + values.get(0).getClass().getCanonicalName()
						+ "." + values.get(0));
				flag1 = true;
			}
			if (!flag1) {
				pw.print(" (>= " + values.get(0));
			}

			// The upper bound follows the same rules and closes the bracket.
			if (values.get(1) instanceof String) {
				pw.print("  && <=\"" + escape(values.get(1)) + "\") ");
				flag2 = true;
			}
			if (values.get(1) instanceof Date) {
				pw.print(" && <=" + toDate((Date) values.get(1)) + ") ");
				flag2 = true;
			}
			if (values.get(1) instanceof Enum) {
				pw.print(" && <=" + values.get(1).getClass().getCanonicalName()
					+ "." + values.get(1) + ") ");
				flag2 = true;
			}
			if (values.get(1) instanceof Map) {
				Map valueMap = (Map) values.get(1);
				pw.print(" && <=Functions.rebuidDate(\""
						+ valueMap.get("value") + "\")) ");
				flag2 = true;
			}
			if (!flag2) {
				pw.print(" && <=" + values.get(1) + ") ");
			}

		}
	}

	/** a fixed date as rule text */
	private static String toDate(Date date) {
		// Only minutes are kept: seconds and milliseconds are dropped, and the text uses the JVM's
		// default time zone; Functions.toDate reads it back when the rule runs.
		return "Functions.toDate(\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date) + "\")";
	}

	/** text for a double-quoted literal in the rule text */
	private static String escape(Object text) {
		// Each double quote gets a backslash before it; null becomes the text null.
		return String.valueOf(text).replace("\"", "\\\"");
	}

	private void opFieldField(PrintWriter pw, String operator,
			FilterCriteria fc, Strategy strategy, Object param) {
		// Compares a field with another field named by the criteria value, or with the table cell
		// when that value is the PARAM marker; amount, >, PARAM and cell 100 give (amount  >
		// 100).
		String left = fc.getFieldName();
		if (strategy.getCustomFunctions().containsKey(fc.getFieldName())) {
			left = strategy.getCustomFunctions().get(fc.getFieldName())
					.getRellyName();
		}
		String right = String.valueOf(fc.getValue());
		if (DecisionTable.PARAM.equals(right)) {
			if (param instanceof String) {
				right = "\"" + escape(param) + "\"";
			} else if (param instanceof Enum) {
				right = param.getClass().getCanonicalName() + "."
					+ ((Enum<?>) param).name();
			} else if (param instanceof Date) {
				right = toDate((Date) param);
			} else {
				right = String.valueOf(param);
			}
		}
		pw.printf("(%s %s %s)", left, operator, right);
	}

	/**
	 * A node is full when it has a field with a value, a field with a null check, or is a group
	 * with at least one full child; outputCriteria writes nothing for any other node.
	 */
	private boolean hasFullCondition(FilterCriteria fc) {
		if (fc.getOperator() == null && fc.getFieldName() == null) {
			return false;
		}
		if (fc.getFieldName() != null && fc.getValue() == null
			&& fc.getOperator() != OperatorId.IS_NULL
			&& fc.getOperator() != OperatorId.NOT_NULL) {
			return false;
		}
		if (fc.getOperator() != null && fc.getFieldName() == null) {
			if (fc.getCriteria() == null || fc.getCriteria().size() == 0) {
				return false;
			}
			boolean flag = false;
			for (FilterCriteria sub : fc.getCriteria()) {
				flag = hasFullCondition(sub);
				if (flag)
					break;
			}
			return flag;
		}
		return true;
	}

	private void outputCriteria(PrintWriter pw, FilterCriteria fc,
			Strategy strategy, Object param, boolean hasCondition) {
		// Empty nodes return before the && prefix, so they never leave a dangling &&.
		if (!hasFullCondition(fc)) {
			return;
		}
		if (hasCondition) {
			pw.print("  && ");
		}
		// Plain comparisons go to opFieldValue, the _FIELD forms to opFieldField and null checks
		// to opFieldNull.
		switch (fc.getOperator()) {
			case NOT_NULL:
				opFieldNull(pw, false, fc, strategy);
				break;
			case IS_NULL:
				opFieldNull(pw, true, fc, strategy);
				break;
			case EQUALS:
				opFieldValue(pw, " == ", fc, strategy);
				break;
			case NOT_EQUAL:
				opFieldValue(pw, " != ", fc, strategy);
				break;
			case EQUALS_FIELD:
				opFieldField(pw, " == ", fc, strategy, param);
				break;
			case NOT_EQUAL_FIELD:
				opFieldField(pw, " != ", fc, strategy, param);
				break;
			case LESS_THAN:
				opFieldValue(pw, " < ", fc, strategy);
				break;
			case LESS_THAN_FIELD:
				opFieldField(pw, " < ", fc, strategy, param);
				break;
			case LESS_OR_EQUAL:
				opFieldValue(pw, " <= ", fc, strategy);
				break;
			case LESS_OR_EQUAL_FIELD:
				opFieldField(pw, " <= ", fc, strategy, param);
				break;
			case GREATER_THAN:
				opFieldValue(pw, " > ", fc, strategy);
				break;
			case GREATER_THAN_FIELD:
				opFieldField(pw, " > ", fc, strategy, param);
				break;
			case GREATER_OR_EQUAL:
				opFieldValue(pw, " >= ", fc, strategy);
				break;
			case GREATER_OR_EQUAL_FIELD:
				opFieldField(pw, " >= ", fc, strategy, param);
				break;
			case STARTS_WITH:
				opFieldValue(pw, "startsWith", fc, strategy);
				break;
			case NOT_STARTS_WITH:
				opFieldValue(pw, "not startsWith", fc, strategy);
				break;
			case ENDS_WITH:
				opFieldValue(pw, "endsWith", fc, strategy);
				break;
			case NOT_ENDS_WITH:
				opFieldValue(pw, "not endsWith", fc, strategy);
				break;
			case REGEXP:
				// Without a cell value the pattern is the criteria's own literal; with one, the
				// comparison is built as in opFieldField.
				if (param == null)
					opFieldValue(pw, " matches ", fc, strategy);
				else
					opFieldField(pw, " matches ", fc, strategy, param);
				break;
			case IREGEXP:
				// case-insensitive: the pattern gets the (?i) flag
				if (param == null)
					opFieldValue(pw, " matches ", new FilterCriteria(fc.getFieldName(), fc.getOperator(),
							"(?i)" + fc.getValue()), strategy);
				else
					opFieldField(pw, " matches ", fc, strategy, "(?i)" + param);
				break;
			case BETWEEN:
				opFieldValue(pw, " between ", fc, strategy);
				break;
			// When the field names a custom property, the criteria value is tested for membership
			// in that property's expression, as (x  in  (expr)); otherwise Drools contains is
			// used.
			case CONTAINS_FIELD:
				if (strategy.getCustomProperties().containsKey(
						fc.getFieldName())) {
					String left = fc.getValue().toString();
					String op = " in ";
					String right = "("
							+ strategy.getCustomProperties()
									.get(fc.getFieldName()).getExpression()
							+ ")";
					pw.printf("(%s %s %s)", left, op, right);
				} else {
					opFieldValue(pw, " contains ", fc, strategy);
				}
				break;
			case NOT_CONTAINS_FIELD:
				if (strategy.getCustomProperties().containsKey(
						fc.getFieldName())) {
					String left = fc.getValue().toString();
					String op = " not in ";
					String right = "("
							+ strategy.getCustomProperties()
									.get(fc.getFieldName()).getExpression()
							+ ")";
					pw.printf("(%s %s %s)", left, op, right);
				} else {
					opFieldValue(pw, " not contains ", fc, strategy);
				}
				break;
			// Children are joined with && and each wrapped in brackets; first is already false
			// when a child is written, so children never add their own leading &&.
			case AND: {
				boolean first = true;
				for (FilterCriteria sub : fc.getCriteria()) {
					// a child without a value writes nothing
					if (!hasFullCondition(sub))
						continue;
					if (!first)
						pw.print(" && ");
					else
						first = false;
					pw.print(" ( ");
					outputCriteria(pw, sub, strategy, param, hasCondition
							&& first);
					pw.print(" ) ");
				}
				break;
			}
			// Empty children are skipped, so a group with one full child writes just that child in
			// brackets.
			case OR: {
				boolean first = true;
				// the group stands in brackets as a whole, as && binds first
				pw.print("(");
				for (FilterCriteria sub : fc.getCriteria()) {
					if (!hasFullCondition(sub))
						continue;
					if (!first)
						pw.print(" || ");
					else
						first = false;
					pw.print(" ( ");
					outputCriteria(pw, sub, strategy, param, hasCondition
							&& first);
					pw.print(" ) ");
				}
				pw.print(")");
				break;
			}
			// These operators have no DRL form here and stop the build with the operator's name.
			case NOT:
			case CONTAINS:
			case NOT_CONTAINS:
			case ICONTAINS:
			case ISTARTS_WITH:
			case IENDS_WITH:
			case INOT_CONTAINS:
			case INOT_STARTS_WITH:
			case INOT_ENDS_WITH:
			case IBETWEEN_INCLUSIVE:
			case IN_SET:
			case NOT_IN_SET:
			case BETWEEN_INCLUSIVE:
			case IEQUALS_FIELD:
			case INOT_EQUAL_FIELD:
			case STARTS_WITH_FIELD:
			case ENDS_WITH_FIELD:
			case ICONTAINS_FIELD:
			case ISTARTS_WITH_FIELD:
			case IENDS_WITH_FIELD:
			case NOT_STARTS_WITH_FIELD:
			case NOT_ENDS_WITH_FIELD:
			case INOT_CONTAINS_FIELD:
			case INOT_STARTS_WITH_FIELD:
			case INOT_ENDS_WITH_FIELD:
			case IEQUALS:
			case INOT_EQUAL:
				throw new IllegalArgumentException(
						String.valueOf(fc.getOperator()));
			default:
				break;
		}
	}
}
