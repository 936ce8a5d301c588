/*
 * Deep-copies a decision tree rule set, made of a name, model version, rule attributes, a
 * precondition and a root condition node, plus the enabled flag and exclude filter read from the
 * parent class. copy() builds a new DecisionTree and fills it through copy(IPortable), which
 * copies each part into the given target and returns that target.
 */
package com.ralvitia.yak.drools.client.model.decisiontree;

import com.ralvitia.yak.drools.client.AbstractRuleSet;
import com.ralvitia.yak.drools.client.FilterCriteria;
import com.ralvitia.yak.drools.client.model.ICondition;
import com.ralvitia.yak.drools.client.model.IPortable;
import com.ralvitia.yak.drools.client.model.common.RuleAttribute;
import com.ralvitia.yak.drools.client.model.rule.RuleCondition;

import java.util.HashSet;
import java.util.Set;

/**
 * A rule set built from a precondition, rule attributes and a tree rooted at a condition node.
 */
public class DecisionTree extends AbstractRuleSet<DecisionTree> implements IPortable {

    private static final long       serialVersionUID = 1L;

    protected String                name;
    /**
     * Defaults to "1.0" for newly built trees.
     */
    protected String                modelVersion     = "1.0";
    /**
     * RuleAttribute does not override equals, so this set keeps several attributes of the same
     * type and value.
     */
    protected Set<RuleAttribute>    attributes       = new HashSet<RuleAttribute>();
    protected ICondition            preCondition;
    protected ConditionNode         rootNode;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public ICondition getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(ICondition preCondition) {
        this.preCondition = preCondition;
    }

    public ConditionNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(ConditionNode rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * Returns the live set; attributes are added through it.
     */
    public Set<RuleAttribute> getAttributes() {
        return attributes;
    }

    @Override
    public DecisionTree copy() {
        return copy(new DecisionTree());
    }

    @Override
    public DecisionTree copy(IPortable p) {
        // A null target, or one of any other class, gives null instead of an exception.
        if (!(p instanceof DecisionTree)) {
            return null;
        }

        DecisionTree r = (DecisionTree) p;

        r.name = this.name;
        r.modelVersion = this.modelVersion;
        r.setEnabled(isEnabled());
        // The exclude filter keeps its class when it is a RuleCondition. Any other FilterCriteria,
        // subclasses included, is rebuilt as a plain FilterCriteria, and its sub-criteria are
        // copied the same way.
        r.setExclude(getExclude() == null ? null : RuleCondition.copy(getExclude(),
                getExclude() instanceof RuleCondition ? new RuleCondition() : new FilterCriteria()));
        // A fresh set stops the copy from sharing attributes with the source. Because
        // RuleAttribute keeps the default equals, every copied attribute stays, even duplicates.
        r.attributes = new HashSet<RuleAttribute>();
        for (RuleAttribute attribute : this.attributes) {
            r.attributes.add(attribute.copy());
        }
        r.preCondition = this.preCondition == null ? null : (ICondition) this.preCondition.copy();
        // The root copy recurses through all child nodes, giving a tree that is independent of the
        // source.
        r.rootNode = this.rootNode == null ? null : this.rootNode.copy();

        return r;
    }
}
