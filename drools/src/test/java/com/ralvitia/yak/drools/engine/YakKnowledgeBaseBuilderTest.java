/*
 * Builds rule text from strategies with YakKnowledgeBaseBuilder, compiles it with Drools through
 * KieHelper, and fires it on map records. The records are then checked for which rules ran and
 * what those rules wrote back. Each test assembles its rule sets with the small helpers record,
 * rule, set, cond, row, node and leaf. Results are read from the records themselves: fired lists
 * set and rule names from the RuleInfo entries, and hints collects every value passed to the
 * callback global. JUnit creates a new instance for each test method, so hints starts empty in
 * every test. The aggregation test builds its own stream-mode session instead of calling fire.
 */
package com.ralvitia.yak.drools.engine;

import static org.junit.Assert.*;

import com.ralvitia.yak.drools.client.*;
import com.ralvitia.yak.drools.client.model.IAction;
import com.ralvitia.yak.drools.client.model.INode;
import com.ralvitia.yak.drools.client.model.common.RuleAttribute;
import com.ralvitia.yak.drools.client.model.common.RuleAttributeType;
import com.ralvitia.yak.drools.client.model.decisiontree.ActionNode;
import com.ralvitia.yak.drools.client.model.decisiontree.ConditionNode;
import com.ralvitia.yak.drools.client.model.decisiontree.DecisionTree;
import com.ralvitia.yak.drools.client.model.rule.RuleCondition;
import com.smartgwt.client.types.OperatorId;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.*;

import org.junit.Test;
import org.kie.api.KieBase;
import org.kie.api.KieBaseConfiguration;
import org.kie.api.KieServices;
import org.kie.api.builder.Message;
import org.kie.api.builder.Results;
import org.kie.api.conf.EventProcessingOption;
import org.kie.api.io.ResourceType;
import org.kie.api.runtime.KieSession;
import org.kie.internal.utils.KieHelper;

public class YakKnowledgeBaseBuilderTest {

	/**
	 * Holds callback values in call order across every session of one test, and tests assert on it
	 * after firing.
	 */
	private final List<String> hints = new ArrayList<String>();

	/**
	 * Builds the strategy's text, loads it into Drools and fires it on each record in a session of
	 * its own (an activation group spans the whole session).
	 */
	private String fire(Strategy strategy, Map<?, ?>... records) {
		String drl = new YakKnowledgeBaseBuilder().build(strategy);
		KieHelper helper = new KieHelper().addContent(drl, ResourceType.DRL);
		Results results = helper.verify();
		// A compile error fails the test with the generated text and the Drools messages in the
		// assertion message.
		assertFalse(drl + results.getMessages(), results.hasMessages(Message.Level.ERROR));
		KieBase base = helper.build();
		for (Map<?, ?> record : records) {
			KieSession session = base.newKieSession();
			// Registers the collector under the global name callback, which the generated actions
			// call.
			session.setGlobal("callback", new ActionCallback() {
				public void call(String value) {
					hints.add(value);
				}
			});
			session.insert(record);
			session.fireAllRules();
			// The session is disposed after each record, but the record map keeps what the rules
			// wrote into it.
			session.dispose();
		}
		return drl;
	}

	/**
	 * Pairs keys with values from alternating arguments. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key, and a key that is not a String throws
	 * ClassCastException.
	 */
	private static Map<String, Object> record(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put((String) keyValues[i], keyValues[i + 1]);
		return map;
	}

	/** names of the rules that fired on the record, from its RuleInfo list */
	private static List<String> fired(Map<?, ?> record) {
		List<String> names = new ArrayList<String>();
		// A missing list gives an empty result rather than an exception.
		if (record.get(YakKnowledgeBaseBuilder.RULES_PROP) != null)
			for (Object info : (List<?>) record.get(YakKnowledgeBaseBuilder.RULES_PROP))
				names.add(((RuleInfo) info).getRuleSet() + "." + ((RuleInfo) info).getRule());
		// Sorting makes the result independent of firing order, so the asserts list names
		// alphabetically.
		Collections.sort(names);
		return names;
	}

	/**
	 * Wraps the one criterion in the rule's AND group, which needs an operator before use. The
	 * description is the name plus " desc", which later asserts compare with RuleInfo.
	 */
	private static SimpleRule rule(String name, int priority, FilterCriteria criteria, RuleAction... actions) {
		SimpleRule rule = new SimpleRule();
		rule.setName(name);
		rule.setDesc(name + " desc");
		rule.setPriority(priority);
		rule.getCriteria().setOperator(OperatorId.AND);
		rule.getCriteria().getCriteria().add(criteria);
		rule.getActions().addAll(Arrays.asList(actions));
		return rule;
	}

	private static SimpleRuleSet set(String name, SimpleRule... rules) {
		SimpleRuleSet set = new SimpleRuleSet();
		set.setName(name);
		for (SimpleRule rule : rules)
			set.addRule(rule);
		return set;
	}

	/**
	 * Generic, so one helper can fill a FilterCriteria or a subclass such as RuleCondition and
	 * return the caller's own type.
	 */
	private static <T extends FilterCriteria> T cond(T fc, String field, OperatorId op, Serializable value) {
		fc.setFieldName(field);
		fc.setOperator(op);
		fc.setValue(value);
		return fc;
	}

	private static FilterCriteria cond(String field, OperatorId op, Serializable value) {
		return cond(new FilterCriteria(), field, op, value);
	}

	@Test
	public void simpleRuleSetsAssignListAndCall() {
		Strategy strategy = new Strategy("s");
		strategy.addCustomFunction(new CustomFunction("big", "function (double amount) { return amount > 100; }", "Boolean"));
		strategy.addCustomProperty(new CustomProperty("twice", "amount * 2"));
		strategy.setExclude(cond("status", OperatorId.EQUALS, "blocked"));
		// Assign conditions on the custom function big, which is true for amounts above 100. It
		// writes a string, a BigDecimal, an int, a copy of name and the computed twice, and it
		// also calls the callback.
		SimpleRule assign = rule("assign", 0, cond("big", OperatorId.EQUALS, true),
				new AssignConstAction("level", "high"), new AssignConstAction("rate", new BigDecimal("0.1")),
				new AssignConstAction("count", 3), new AssignPropertyAction("copy", "name"),
				new AssignPropertyAction("double", "twice"), new CallbackAction("hint"));
		SimpleRule off = rule("off", 0, cond("amount", OperatorId.GREATER_THAN, 0), new CallbackAction("off"));
		// Disabled rules and sets are left out, so off and the one rule of disabled never appear
		// in any fired result.
		off.setEnabled(false);
		SimpleRuleSet plain = set("plain", assign, off, rule("other", 0, cond("name", OperatorId.NOT_NULL, null)));
		plain.setExclude(cond("name", OperatorId.EQUALS, "skip"));
		// Both exclusive rules match any positive amount, and only high, at priority 5, is
		// expected to fire.
		SimpleRuleSet exclusive = set("excl", rule("low", 1, cond("amount", OperatorId.GREATER_THAN, 0)),
				rule("high", 5, cond("amount", OperatorId.GREATER_THAN, 0)));
		exclusive.setExclusive(true);
		SimpleRuleSet disabled = set("disabled", rule("any", 0, cond("amount", OperatorId.GREATER_THAN, 0)));
		disabled.setEnabled(false);
		strategy.addRuleSet(plain).addRuleSet(exclusive).addRuleSet(disabled);

		// ok matches everything and small fails big. skipped hits the exclude of the plain set,
		// and blocked hits the strategy's exclude.
		Map<String, Object> ok = record("amount", 150, "name", "abc", "status", "ok");
		Map<String, Object> small = record("amount", 50, "name", "abc", "status", "ok");
		Map<String, Object> skipped = record("amount", 150, "name", "skip", "status", "ok");
		Map<String, Object> blocked = record("amount", 150, "name", "abc", "status", "blocked");
		fire(strategy, ok, small, skipped, blocked);

		assertEquals(Arrays.asList("excl.high", "plain.assign", "plain.other"), fired(ok));
		assertEquals("high", ok.get("level"));
		assertEquals(new BigDecimal("0.1"), ok.get("rate"));
		assertEquals(3, ok.get("count"));
		assertEquals("abc", ok.get("copy"));
		// twice is amount * 2, so 150 gives 300. The value is read through Number so the check
		// holds whatever numeric type comes back.
		assertEquals(300, ((Number) ok.get("double")).intValue());
		// Reads the list by the literal key _rules, which is expected to be the key that
		// RULES_PROP names.
		RuleInfo info = (RuleInfo) ((List<?>) ok.get("_rules")).get(0);
		assertEquals("s", info.getStrategy());
		assertEquals(info.getRule() + " desc", info.getDesc());
		// Only ok fires assign, so the callback ran once across all four sessions.
		assertEquals(Arrays.asList("hint"), hints);
		assertEquals(Arrays.asList("excl.high", "plain.other"), fired(small));
		// skipped still fires the exclusive set, which shows that a set's exclude affects only
		// that set's own rules.
		assertEquals(Arrays.asList("excl.high"), fired(skipped));
		assertEquals(Arrays.asList(), fired(blocked));
		// No rule ran for blocked, so nothing was written into it.
		assertNull(blocked.get("level"));
	}

	@Test
	public void quotesStayInsideTheirLiterals() {
		// Double quotes appear in a condition value, an assigned constant, a property expression,
		// a callback hint and a description. Each one must reach the rule text escaped and come
		// back unchanged.
		Strategy strategy = new Strategy("s").addCustomProperty(new CustomProperty("greeting", "\"hi \" + name"));
		SimpleRule quoted = rule("quoted", 0, cond("name", OperatorId.EQUALS, "O\"Brien"), new AssignConstAction("nick", "\"OB\""),
				new AssignPropertyAction("hello", "greeting"), new CallbackAction("say \"hi\""));
		quoted.setDesc("the \"O\" rule");
		Map<String, Object> obrien = record("name", "O\"Brien");
		// The second record, OBrien with no quote, must not match, so only one hint is collected.
		fire(strategy.addRuleSet(set("q", quoted)), obrien, record("name", "OBrien"));
		assertEquals("\"OB\"", obrien.get("nick"));
		assertEquals("hi O\"Brien", obrien.get("hello"));
		assertEquals(Arrays.asList("say \"hi\""), hints);
		assertEquals("the \"O\" rule", ((RuleInfo) ((List<?>) obrien.get("_rules")).get(0)).getDesc());
	}

	/**
	 * Puts five cells under the column names the table test declares. A null cell drops its
	 * column, as kind is dropped in the catch-all row.
	 */
	private static DecisionRow row(int priority, Serializable min, Serializable kind, Serializable level,
			Serializable rate, Serializable hint) {
		DecisionRow row = new DecisionRow();
		row.setPriority(priority);
		row.getConditionData().put("min", min);
		row.getConditionData().put("kind", kind);
		row.getActionData().put("level", level);
		row.getActionData().put("rate", rate);
		row.getActionData().put("hint", hint);
		return row;
	}

	@Test
	public void decisionTableRowsSubstituteParam() {
		DecisionTable table = new DecisionTable();
		table.setName("table");
		// Each column puts DecisionTable.PARAM where a row's cell goes. min compares amount with
		// the cell, kind compares kind with it, and the action columns assign the cell or pass it
		// to the callback.
		table.addColumn(new ConditionColumn("min", cond("amount", OperatorId.GREATER_OR_EQUAL_FIELD, DecisionTable.PARAM)))
				.addColumn(new ConditionColumn("kind", cond("kind", OperatorId.EQUALS_FIELD, DecisionTable.PARAM)))
				.addColumn(new ActionColumn("level", new AssignPropertyAction("level", DecisionTable.PARAM)))
				.addColumn(new ActionColumn("rate", new AssignPropertyAction("rate", DecisionTable.PARAM)))
				.addColumn(new ActionColumn("hint", new CallbackAction(DecisionTable.PARAM)));
		table.addRow(row(10, 100, "a", "gold", new BigDecimal("0.2"), "vip"));
		// The disabled row has the highest priority but must never fire. It also takes no name, so
		// the third row is expected under the name row1.
		DecisionRow off = row(20, 0, null, "off", null, "off");
		off.setEnabled(false);
		// The catch-all row needs only an amount of at least 0 and assigns an enum constant as its
		// level. Exclusive is expected to let only the highest-priority match fire, so gold gets
		// row0 alone.
		table.addRow(off).addRow(row(1, 0, null, AggrFunction.max, null, null)).exclusive();
		table.setExclude(cond("kind", OperatorId.EQUALS, "x"));
		Map<String, Object> gold = record("amount", 150, "kind", "a");
		Map<String, Object> other = record("amount", 150, "kind", "b");
		Map<String, Object> x = record("amount", 150, "kind", "x");
		fire(new Strategy("s").addRuleSet(table), gold, other, x);

		assertEquals(Arrays.asList("table.row0"), fired(gold));
		assertEquals("gold", gold.get("level"));
		assertEquals(new BigDecimal("0.2"), gold.get("rate"));
		// The catch-all row has a null hint cell, so the callback runs only for gold.
		assertEquals(Arrays.asList("vip"), hints);
		assertEquals(Arrays.asList("table.row1"), fired(other));
		assertEquals(AggrFunction.max, other.get("level"));
		assertEquals(Arrays.asList(), fired(x));
	}

	/**
	 * Condition nodes use RuleCondition, and their children may be further condition nodes or
	 * action leaves.
	 */
	private static ConditionNode node(String field, OperatorId op, Serializable value, INode... children) {
		ConditionNode node = new ConditionNode();
		node.setCondition(cond(new RuleCondition(), field, op, value));
		node.getChildNodes().addAll(Arrays.asList(children));
		return node;
	}

	private static ActionNode leaf(IAction action) {
		ActionNode leaf = new ActionNode();
		leaf.getActions().add(action);
		return leaf;
	}

	@Test
	public void decisionTreeRulesFollowPathsAndPreCondition() {
		DecisionTree tree = new DecisionTree();
		tree.setName("tree");
		tree.setPreCondition(cond(new RuleCondition(), "active", OperatorId.EQUALS, true));
		tree.getAttributes().add(new RuleAttribute(RuleAttributeType.SALIENCE, "7"));
		tree.getAttributes().add(new RuleAttribute(RuleAttributeType.NO_LOOP, null));
		// The root has two children: a leaf reached when amount > 100, and a node that also needs
		// kind a. Record a takes both paths and fires tree_0 and tree_1.
		tree.setRootNode(node("amount", OperatorId.GREATER_THAN, 100, leaf(new AssignConstAction("level", "high")),
				node("kind", OperatorId.EQUALS, "a", leaf(new CallbackAction("tree a")))));
		tree.setExclude(cond("kind", OperatorId.EQUALS, "x"));
		Map<String, Object> a = record("active", true, "amount", 150, "kind", "a");
		Map<String, Object> b = record("active", true, "amount", 150, "kind", "b");
		Map<String, Object> inactive = record("active", false, "amount", 150, "kind", "a");
		Map<String, Object> small = record("active", true, "amount", 50, "kind", "a");
		Map<String, Object> x = record("active", true, "amount", 150, "kind", "x");
		String drl = fire(new Strategy("s").addRuleSet(tree), a, b, inactive, small, x);

		// Attributes are expected one per line and tab-indented, so the check looks for that exact
		// layout.
		assertTrue(drl, drl.contains("\n\tsalience 7\n") && drl.contains("\n\tno-loop true\n"));
		assertEquals(Arrays.asList("tree.tree_0", "tree.tree_1"), fired(a));
		assertEquals("high", a.get("level"));
		assertEquals(Arrays.asList("tree a"), hints);
		// b fails kind a, so only the leaf directly under the root fires.
		assertEquals(1, fired(b).size());
		assertEquals("high", b.get("level"));
		// inactive fails the pre-condition, small fails the root and x hits the exclude, so none
		// of them fires.
		assertEquals(Arrays.asList(), fired(inactive));
		assertEquals(Arrays.asList(), fired(small));
		assertEquals(Arrays.asList(), fired(x));
	}

	@Test
	public void groupsDatesRegexpsAndAttributesLoadAndFire() {
		Strategy strategy = new Strategy("s");
		strategy.setExclude(cond("status", OperatorId.EQUALS, "CANCELLED"));
		// Fixed dates made by Functions.toDate bound the between range and fill the table's from
		// cell.
		Date from = Functions.toDate("2024-01-01 00:00");
		Date stamp = Functions.toDate("2024-05-01 10:00");
		// Used both as one rule's criteria and as a table column that has no PARAM to substitute.
		FilterCriteria cnOrLarge = new FilterCriteria(OperatorId.OR, cond("country", OperatorId.EQUALS, "CN"),
				cond("amount", OperatorId.GREATER_THAN, 1000));
		// unnamed rules, an OR group beside the exclude, a child without a value
		SimpleRuleSet rules = set("rules", rule(null, 0, cnOrLarge, new AssignConstAction("stampedAt", stamp)),
				rule(null, 0, new FilterCriteria(OperatorId.AND, cond("qty", OperatorId.GREATER_THAN, 0),
						cond("coupon", OperatorId.EQUALS, null))),
				rule("regexp", 0, cond("customer", OperatorId.IREGEXP, "^alice$")),
				rule("dates", 0, cond("orderDate", OperatorId.BETWEEN, new ArrayList<Date>(Arrays.asList(from, stamp)))));
		DecisionTable table = new DecisionTable();
		table.setName("table");
		table.addColumn(new ConditionColumn("from", cond("orderDate", OperatorId.GREATER_OR_EQUAL_FIELD, DecisionTable.PARAM)))
				.addColumn(new ConditionColumn("region", cnOrLarge))
				.addColumn(new ConditionColumn("name", cond("customer", OperatorId.IREGEXP, DecisionTable.PARAM)))
				.addColumn(new ActionColumn("hint", new CallbackAction(DecisionTable.PARAM)));
		DecisionRow row = new DecisionRow();
		row.getConditionData().put("from", from);
		row.getConditionData().put("region", "any");
		row.getConditionData().put("name", "^alice$");
		row.getActionData().put("hint", "table");
		table.addRow(row);
		DecisionTree tree = new DecisionTree();
		tree.setName("tree");
		tree.getAttributes().add(new RuleAttribute(RuleAttributeType.LOCK_ON_ACTIVE, "false"));
		tree.getAttributes().add(new RuleAttribute(RuleAttributeType.RULEFLOW_GROUP, "flow"));
		tree.setRootNode(node("amount", OperatorId.GREATER_THAN, 0, leaf(new CallbackAction("tree"))));
		// cancelled matches the rules but is stopped by the strategy's exclude, and alice is the
		// same record with status OK. bob fails each simple rule and the table row, and the tree's
		// rules, which carry ruleflow group flow, are absent from every expected list.
		Map<String, Object> cancelled = record("status", "CANCELLED", "country", "US", "amount", 2000, "qty", 1,
				"customer", "Alice", "orderDate", Functions.toDate("2024-03-01 00:00"));
		Map<String, Object> alice = new HashMap<String, Object>(cancelled);
		alice.put("status", "OK");
		Map<String, Object> bob = record("status", "OK", "country", "US", "amount", 10, "qty", 0, "customer", "Bob",
				"orderDate", Functions.toDate("2023-03-01 00:00"));
		fire(strategy.addRuleSet(rules).addRuleSet(table).addRuleSet(tree), cancelled, alice, bob);

		assertEquals(Arrays.asList(), fired(cancelled));
		// The unnamed rules are expected as rule0 and rule1, by their place in the set. The regexp
		// match ignores case, since Alice matches ^alice$.
		assertEquals(Arrays.asList("rules.dates", "rules.regexp", "rules.rule0", "rules.rule1", "table.row0"), fired(alice));
		assertEquals(stamp, alice.get("stampedAt"));
		assertEquals(Arrays.asList(), fired(bob));
	}

	@Test
	public void aggregationRulesFireOnTheWindowsSum() {
		// total sums amount over records of kind a.
		Strategy strategy = new Strategy("s").addAggregation(
				new Aggregation("total", AggrFunction.sum, "amount", 60).criteria(cond("kind", OperatorId.EQUALS, "a")));
		strategy.setExclude(cond("kind", OperatorId.EQUALS, "x"));
		SimpleRule sum = rule("sum", 0, cond("total", OperatorId.GREATER_THAN, 1000), new CallbackAction("much"));
		sum.setAggregation(true);
		String drl = new YakKnowledgeBaseBuilder().build(strategy.addRuleSet(set("aggr", sum)));
		// The base is built in stream mode and one session receives every event, so the sum builds
		// up across the inserts.
		KieBaseConfiguration stream = KieServices.Factory.get().newKieBaseConfiguration();
		stream.setOption(EventProcessingOption.STREAM);
		KieSession session = new KieHelper().addContent(drl, ResourceType.DRL).build(stream).newKieSession();
		session.setGlobal("callback", new ActionCallback() {
			public void call(String value) {
				hints.add(value);
			}
		});
		// Each event carries 600. After a the sum is 600, b and x are not kind a, and last brings
		// the sum to 1200, which is over the 1000 threshold.
		Properties a = event("a", 600), b = event("b", 600), x = event("x", 600), last = event("a", 600);
		for (Properties e : Arrays.asList(a, b, x)) {
			session.insert(e);
			session.fireAllRules();
		}
		// No callback fires before last, since 600 alone stays under 1000.
		assertEquals(Arrays.asList(), hints);
		session.insert(last);
		session.fireAllRules();
		session.dispose();
		assertEquals(Arrays.asList("aggr.sum"), fired(last));
		assertEquals(Arrays.asList(), fired(x));
		assertEquals(3, hints.size());
	}

	/**
	 * Uses Properties, a Hashtable, as a map record, and its put rejects null keys and values.
	 */
	private static Properties event(String kind, int amount) {
		Properties event = new Properties();
		event.put("kind", kind);
		event.put("amount", amount);
		return event;
	}

	@Test
	public void operatorFamiliesAndNames() {
		Strategy strategy = new Strategy("s");
		strategy.addCustomFunction(new CustomFunction("big", "function (double amount) { return amount > 100; }", "Boolean"));
		// The in and notIn cases compare code with codes, whose expression lists A and B. in is
		// expected to fire and notIn is not.
		strategy.addCustomProperty(new CustomProperty("codes", "\"A\", \"B\""));
		// A map holding $today under value is the relative form of a condition value. due, set
		// 172800000 ms or two days back, is expected to be before it.
		HashMap<String, String> today = new HashMap<String, String>();
		today.put("value", "$today");
		// Each case pairs a rule name with its condition, and each rule's callback hint is its own
		// name, so hints lists the rules that fired.
		Object[] cases = { "isNull", cond("nothing", OperatorId.IS_NULL, null), "notNull", cond("name", OperatorId.NOT_NULL, null),
				"notNullFn", cond("big", OperatorId.NOT_NULL, null), "eq", cond("name", OperatorId.EQUALS, "abc"),
				"ne", cond("name", OperatorId.NOT_EQUAL, "abc"), "lt", cond("amount", OperatorId.LESS_THAN, 100),
				"le", cond("amount", OperatorId.LESS_OR_EQUAL, 150), "ge", cond("amount", OperatorId.GREATER_OR_EQUAL, 151),
				"decimal", cond("amount", OperatorId.GREATER_THAN, new BigDecimal("149.5")),
				"enum", cond("kind", OperatorId.EQUALS, AggrFunction.sum),
				"date", cond("since", OperatorId.GREATER_THAN, Functions.toDate("2020-01-01 00:00")),
				"relative", cond("due", OperatorId.LESS_THAN, today),
				"starts", cond("name", OperatorId.STARTS_WITH, "ab"), "notStarts", cond("name", OperatorId.NOT_STARTS_WITH, "ab"),
				"ends", cond("name", OperatorId.ENDS_WITH, "bc"), "notEnds", cond("name", OperatorId.NOT_ENDS_WITH, "x"),
				"regexp", cond("name", OperatorId.REGEXP, "a.c"),
				"between", cond("amount", OperatorId.BETWEEN, new ArrayList<Integer>(Arrays.asList(100, 200))),
				"betweenText", cond("name", OperatorId.BETWEEN, new ArrayList<String>(Arrays.asList("a", "b"))),
				"gtField", cond("amount", OperatorId.GREATER_THAN_FIELD, "low"), "ltField", cond("amount", OperatorId.LESS_THAN_FIELD, "low"),
				"eqFieldFn", cond("big", OperatorId.EQUALS_FIELD, "active"),
				"contains", cond("tags", OperatorId.CONTAINS_FIELD, "x"), "notContains", cond("tags", OperatorId.NOT_CONTAINS_FIELD, "x"),
				"in", cond("codes", OperatorId.CONTAINS_FIELD, "code"), "notIn", cond("codes", OperatorId.NOT_CONTAINS_FIELD, "code"),
				"or", new FilterCriteria(OperatorId.OR, cond("name", OperatorId.EQUALS, "z"), cond("amount", OperatorId.GREATER_THAN, 100)),
				"and", new FilterCriteria(OperatorId.AND, cond("name", OperatorId.EQUALS, "abc"), cond("amount", OperatorId.LESS_THAN, 100)) };
		SimpleRuleSet set = new SimpleRuleSet();
		for (int i = 0; i < cases.length; i += 2)
			set.addRule(rule((String) cases[i], 0, (FilterCriteria) cases[i + 1], new CallbackAction((String) cases[i])));
		// Against this record eight cases fail: ne, lt (150 < 100), ge (150 >= 151), notStarts,
		// ltField (150 < 10), notContains, notIn and and. The other twenty fire, le among them at
		// 150 <= 150.
		Map<String, Object> record = record("name", "abc", "amount", 150, "low", 10, "kind", AggrFunction.sum, "code", "A",
				"tags", Arrays.asList("x", "y"), "since", new Date(), "due", new Date(System.currentTimeMillis() - 172800000L),
				"nothing", null, "active", true);
		fire(strategy.addRuleSet(set), record);

		// Sorted so that firing order among rules of equal salience does not affect the check.
		Collections.sort(hints);
		assertEquals(Arrays.asList("between", "betweenText", "contains", "date", "decimal", "ends", "enum", "eq", "eqFieldFn",
				"gtField", "in", "isNull", "le", "notEnds", "notNull", "notNullFn", "or", "regexp", "relative", "starts"), hints);

		// An operator with no mapping and an anonymous RuleAction subclass are each expected to
		// make build throw IllegalArgumentException.
		SimpleRuleSet unknownOperator = set("bad", rule("bad", 0, cond("name", OperatorId.ICONTAINS, "a")));
		SimpleRuleSet unknownAction = set("bad", rule("bad", 0, cond("name", OperatorId.EQUALS, "a"), new RuleAction() {
		}));
		for (SimpleRuleSet bad : Arrays.asList(unknownOperator, unknownAction)) {
			try {
				new YakKnowledgeBaseBuilder().build(new Strategy("s").addRuleSet(bad));
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void functionsDates() {
		Calendar expected = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds, which the toDate pattern also leaves at zero.
		expected.clear();
		expected.set(2024, Calendar.MARCH, 5, 14, 30);
		assertEquals(expected.getTime(), Functions.toDate("2024-03-05 14:30"));
		expected = Calendar.getInstance();
		long now = expected.getTimeInMillis();
		expected.set(Calendar.HOUR_OF_DAY, 0);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		// $today is +0d rounded to the start of the day, which is midnight of the current date.
		assertEquals(expected.getTime(), Functions.rebuidDate("$today"));
		expected.add(Calendar.DAY_OF_MONTH, -1);
		// -1D goes one day back, and the upper-case unit with a minus sign rounds to the start of
		// that day.
		assertEquals(expected.getTime(), Functions.rebuidDate("-1D"));
		assertEquals(expected.getTime(), Functions.rebuidDate("$startOfYesterday"));
		// From midnight yesterday, three days on less a millisecond is the last instant of
		// tomorrow. +1D reaches the same point by adding a day, going to that day's start, adding
		// a day and taking away a millisecond.
		expected.add(Calendar.DAY_OF_MONTH, 3);
		expected.add(Calendar.MILLISECOND, -1);
		assertEquals(expected.getTime(), Functions.rebuidDate("+1D"));
		assertEquals(expected.getTime(), Functions.rebuidDate("$endOfTomorrow"));
		// Adding the millisecond back gives a midnight, and day 1 of its month is what
		// $startOfMonth yields.
		expected.add(Calendar.MILLISECOND, 1);
		expected.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(expected.getTime(), Functions.rebuidDate("$startOfMonth"));
		// January 1 plus one year, less a millisecond, is the last instant of the year, as
		// $endOfYear gives.
		expected.set(Calendar.MONTH, 0);
		expected.add(Calendar.YEAR, 1);
		expected.add(Calendar.MILLISECOND, -1);
		assertEquals(expected.getTime(), Functions.rebuidDate("$endOfYear"));
		assertEquals(now - 86400000L, Functions.rebuidDate("-1d").getTime(), 1000);
		// -3H goes three hours back and then to the start of that hour, so it can land up to an
		// hour before now minus three hours, hence the hour of tolerance.
		assertEquals(now - 3 * 3600000L, Functions.rebuidDate("-3H").getTime(), 3600000);
		assertEquals(now + 14 * 86400000L, Functions.rebuidDate("+2w").getTime(), 3600000);
		expected.setTimeInMillis(now);
		expected.add(Calendar.MONTH, 1);
		assertEquals(expected.getTimeInMillis(), Functions.rebuidDate("+1m").getTime(), 1000);
		// Eleven more months on top of the one above make a year, matching +1y.
		expected.add(Calendar.MONTH, 11);
		assertEquals(expected.getTimeInMillis(), Functions.rebuidDate("+1y").getTime(), 1000);
		// soon is not a named date and does not match the offset pattern. +1x matches the pattern,
		// but x is not a unit. Both throw IllegalArgumentException.
		for (String bad : Arrays.asList("soon", "+1x")) {
			try {
				Functions.rebuidDate(bad);
				fail(bad);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
