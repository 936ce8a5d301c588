/*
 * A decision-tree branch pairing one condition with a set of child nodes, which may be further
 * condition nodes or action leaves; copy duplicates the subtree by recursing through each child's
 * copy().
 */
package com.ralvitia.yak.drools.client.model.decisiontree;

import com.ralvitia.yak.drools.client.model.ICondition;
import com.ralvitia.yak.drools.client.model.INode;
import com.ralvitia.yak.drools.client.model.IPortable;

import java.util.HashSet;
import java.util.Set;

public class ConditionNode implements INode {
    private static final long serialVersionUID = 1L;

    protected ICondition      condition;
    protected Set<INode>      childNodes       = new HashSet<INode>();

    @Override
    public ConditionNode copy() {
        return copy(new ConditionNode());
    }

    @Override
    public ConditionNode copy(IPortable p) {
        if (!(p instanceof ConditionNode)) {
            return null;
        }

        ConditionNode r = (ConditionNode) p;

        // A null condition stays null rather than being dereferenced.
        r.condition = this.condition == null ? null : (ICondition) this.condition.copy();
        // A fresh set replaces the target's children, so its earlier children are discarded.
        r.childNodes = new HashSet<INode>();
        for (INode child : this.childNodes) {
            r.childNodes.add((INode) child.copy());
        }

        return r;
    }

    public ICondition getCondition() {
        return condition;
    }

    public void setCondition(ICondition condition) {
        this.condition = condition;
    }

    /**
     * Live set; children are attached through it.
     */
    public Set<INode> getChildNodes() {
        return childNodes;
    }

}
