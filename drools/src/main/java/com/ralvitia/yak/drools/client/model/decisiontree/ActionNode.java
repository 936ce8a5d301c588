/*
 * A decision-tree leaf holding a set of actions; copying gives the target a new set filled with
 * each action's own copy.
 */
package com.ralvitia.yak.drools.client.model.decisiontree;

import com.ralvitia.yak.drools.client.model.IAction;
import com.ralvitia.yak.drools.client.model.INode;
import com.ralvitia.yak.drools.client.model.IPortable;

import java.util.HashSet;
import java.util.Set;

public class ActionNode implements INode {
    private static final long serialVersionUID = 1L;

    /**
     * Returned live by getActions, so callers add actions to this set directly.
     */
    private Set<IAction>      actions          = new HashSet<IAction>();

    public Set<IAction> getActions() {
        return actions;
    }

    @Override
    public ActionNode copy() {
        return copy(new ActionNode());
    }

    @Override
    public ActionNode copy(IPortable p) {
        if (!(p instanceof ActionNode)) {
            return null;
        }

        ActionNode r = (ActionNode) p;

        // Replaces rather than merges, so any actions already on the target are dropped.
        r.actions = new HashSet<IAction>();
        for (IAction action : this.actions) {
            r.actions.add((IAction) action.copy());
        }

        return r;
    }

}
