package com.ralvitia.yak.drools.client.model.rule;

import com.ralvitia.yak.drools.client.FilterCriteria;
import com.ralvitia.yak.drools.client.model.ICondition;
import com.ralvitia.yak.drools.client.model.IPortable;

/**
 * Makes a FilterCriteria usable wherever an ICondition is expected.
 */
public class RuleCondition extends FilterCriteria implements ICondition {
    private static final long serialVersionUID = 1L;

    @Override
    public RuleCondition copy() {
        return null;
    }

    @Override
    public RuleCondition copy(IPortable p) {
        return null;
    }

}
