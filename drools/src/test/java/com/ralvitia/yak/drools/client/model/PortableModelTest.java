/*
 * Checks the portable rule model without GWT. It tests that each rule attribute type renders as
 * its rule-text keyword, that a serialized strategy still accepts temporary data, and that copy
 * gives objects equal to the original but not shared with it. Equality is judged by comparing the
 * serialized bytes of the original and the copy. The assertNotSame checks then show that copying
 * reaches nested conditions, values, nodes and actions instead of reusing references.
 */
package com.ralvitia.yak.drools.client.model;

import static org.junit.Assert.*;

import com.ralvitia.yak.drools.client.AssignConstAction;
import com.ralvitia.yak.drools.client.AssignPropertyAction;
import com.ralvitia.yak.drools.client.CallbackAction;
import com.ralvitia.yak.drools.client.FilterCriteria;
import com.ralvitia.yak.drools.client.Strategy;
import com.ralvitia.yak.drools.client.model.common.RuleAttribute;
import com.ralvitia.yak.drools.client.model.common.RuleAttributeType;
import com.ralvitia.yak.drools.client.model.decisiontree.ActionNode;
import com.ralvitia.yak.drools.client.model.decisiontree.ConditionNode;
import com.ralvitia.yak.drools.client.model.decisiontree.DecisionTree;
import com.ralvitia.yak.drools.client.model.rule.RuleCondition;
import com.smartgwt.client.types.OperatorId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class PortableModelTest {

	@Test
	public void everyAttributeTypeRendersAsRuleText() {
		// Each case is a triple of type, value and expected text. The value yes gives auto-focus
		// false, a null value still gives no-loop true, and an empty ruleflow group renders as
		// nothing.
		Object[] cases = { RuleAttributeType.SALIENCE, "10", "salience 10", RuleAttributeType.ENABLED, "true", "enabled true",
				RuleAttributeType.DATE_EFFECTIVE, "1-Jan-2024", "date-effective \"1-Jan-2024\"",
				RuleAttributeType.DATE_EXPIRES, "2-Jan-2024", "date-expires \"2-Jan-2024\"",
				RuleAttributeType.NO_LOOP, null, "no-loop true", RuleAttributeType.AGENDA_GROUP, "main", "agenda-group \"main\"",
				RuleAttributeType.ACTIVATION_GROUP, "one", "activation-group \"one\"", RuleAttributeType.DURATION, "100", "duration 100",
				RuleAttributeType.AUTO_FOCUS, "yes", "auto-focus false", RuleAttributeType.LOCK_ON_ACTIVE, "true", "lock-on-active true",
				RuleAttributeType.RULEFLOW_GROUP, "flow", "ruleflow-group \"flow\"", RuleAttributeType.RULEFLOW_GROUP, "", "",
				RuleAttributeType.DIALECT, "mvel", "dialect \"mvel\"" };
		ArrayList<RuleAttributeType> seen = new ArrayList<RuleAttributeType>();
		for (int i = 0; i < cases.length; i += 3) {
			seen.add((RuleAttributeType) cases[i]);
			assertEquals(cases[i + 2], new RuleAttribute((RuleAttributeType) cases[i], (String) cases[i + 1]).toString());
		}
		// The test fails when an enum value has no triple here, because every value must appear
		// among the cases.
		assertTrue(seen.containsAll(Arrays.asList(RuleAttributeType.values())));
	}

	/**
	 * Java-serializes one object to bytes, both to copy it through a stream and to compare objects
	 * byte for byte.
	 */
	private static byte[] bytes(Object o) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(o);
		oos.close();
		return out.toByteArray();
	}

	/**
	 * Builds a leaf condition, or a group when the field and value are null and the operator is
	 * logical. The value is cast to Serializable, so an argument that is not serializable fails
	 * here with ClassCastException.
	 */
	private static RuleCondition cond(String field, OperatorId op, Object value) {
		RuleCondition c = new RuleCondition();
		c.setFieldName(field);
		c.setOperator(op);
		c.setValue((java.io.Serializable) value);
		return c;
	}

	@Test
	public void deserialisedStrategyTakesTempData() throws Exception {
		// Round-trips a fresh strategy through serialization. The copy is expected to accept
		// addTempData and to report an empty field list.
		Strategy copy = (Strategy) new ObjectInputStream(new ByteArrayInputStream(bytes(new Strategy("s")))).readObject();
		copy.addTempData("k", "v");
		assertEquals("v", copy.getAllTempData().get("k"));
		assertTrue(copy.getAllDSFieldOfFCL().isEmpty());
	}

	/** sets of one element each, so that both copies serialize in the same order */
	@Test
	public void copiesAreEqualButNotShared() throws IOException {
		// Each action is compared with its copy by serialized bytes, so a copy that drops or
		// changes a hint, constant or property name fails.
		for (IAction action : Arrays.<IAction> asList(new AssignConstAction("a", new BigDecimal("1.5")),
				new AssignPropertyAction("a", "b"), new CallbackAction("hint"))) {
			assertNotSame(action, action.copy());
			assertArrayEquals(bytes(action), bytes(action.copy()));
		}
		DecisionTree tree = new DecisionTree();
		tree.setName("tree");
		tree.getAttributes().add(new RuleAttribute(RuleAttributeType.SALIENCE, "3"));
		RuleCondition pre = cond(null, OperatorId.OR, null);
		pre.setCriteria(new ArrayList<FilterCriteria>(Arrays.asList(cond("a", OperatorId.EQUALS, 1),
				new FilterCriteria("b", OperatorId.IS_NULL, null))));
		tree.setPreCondition(pre);
		ConditionNode root = new ConditionNode();
		root.setCondition(cond("c", OperatorId.GREATER_THAN, 2));
		ConditionNode inner = new ConditionNode();
		inner.setCondition(cond("d", OperatorId.EQUALS, "x"));
		ActionNode leaf = new ActionNode();
		leaf.getActions().add(new AssignConstAction("e", 3));
		inner.getChildNodes().add(leaf);
		root.getChildNodes().add(inner);
		tree.setRootNode(root);
		// The exclude holds a list value, so the copy can be checked for holding a new list rather
		// than the same one.
		tree.setExclude(cond("f", OperatorId.BETWEEN, new ArrayList<Integer>(Arrays.asList(1, 2))));

		DecisionTree copy = tree.copy();
		assertArrayEquals(bytes(tree), bytes(copy));
		assertNotSame(tree, copy);
		assertNotSame(tree.getAttributes().iterator().next(), copy.getAttributes().iterator().next());
		assertNotSame(pre, copy.getPreCondition());
		// The second pre-condition child is a plain FilterCriteria, so this checks that copying a
		// group also copies children of the base type.
		assertNotSame(pre.getCriteria().get(1), ((RuleCondition) copy.getPreCondition()).getCriteria().get(1));
		assertNotSame(tree.getExclude(), copy.getExclude());
		assertNotSame(tree.getExclude().getValue(), copy.getExclude().getValue());
		assertNotSame(root, copy.getRootNode());
		assertNotSame(root.getCondition(), copy.getRootNode().getCondition());
		ConditionNode innerCopy = (ConditionNode) copy.getRootNode().getChildNodes().iterator().next();
		assertNotSame(inner, innerCopy);
		ActionNode leafCopy = (ActionNode) innerCopy.getChildNodes().iterator().next();
		assertNotSame(leaf, leafCopy);
		assertNotSame(leaf.getActions().iterator().next(), leafCopy.getActions().iterator().next());
	}
}
