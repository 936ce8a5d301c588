/*
 * A rule condition that is a FilterCriteria with field, operator, value and nested criteria;
 * copying runs through a static helper that walks the criteria tree depth first, making each
 * nested copy a RuleCondition or a plain FilterCriteria to match its source.
 */
package com.ralvitia.yak.drools.client.model.rule;

import com.ralvitia.yak.drools.client.FilterCriteria;
import com.ralvitia.yak.drools.client.model.ICondition;
import com.ralvitia.yak.drools.client.model.IPortable;

import java.util.ArrayList;
import java.util.List;

public class RuleCondition extends FilterCriteria implements ICondition {
    private static final long serialVersionUID = 1L;

    @Override
    public RuleCondition copy() {
        return copy(new RuleCondition());
    }

    @Override
    public RuleCondition copy(IPortable p) {
        // Gives null when the target is not a RuleCondition.
        if (!(p instanceof RuleCondition)) {
            return null;
        }

        return copy(this, (RuleCondition) p);
    }

    /**
     * Copies the criteria tree, each child into a new object of its own class.
     */
    public static <T extends FilterCriteria> T copy(FilterCriteria from, T to) {
        to.setFieldName(from.getFieldName());
        to.setOperator(from.getOperator());
        // a BETWEEN list is copied too
        to.setValue(from.getValue() instanceof List ? new ArrayList<Object>((List<?>) from.getValue()) : from.getValue());
        // With null source criteria, the target's own criteria are left as they were.
        if (from.getCriteria() != null) {
            List<FilterCriteria> subs = new ArrayList<FilterCriteria>();
            for (FilterCriteria sub : from.getCriteria()) {
                subs.add(copy(sub, sub instanceof RuleCondition ? new RuleCondition() : new FilterCriteria()));
            }
            to.setCriteria(subs);
        }
        return to;
    }

}
