/*
 * Holds one rule attribute as a type plus a string value, copies it field by field, and renders it
 * as attribute text for a rule. The output of toString depends on the type: boolean-like types
 * print true or false, numeric-like ones print the value bare, and the rest print it in double
 * quotes.
 */
package com.ralvitia.yak.drools.client.model.common;

import com.ralvitia.yak.drools.client.model.IPortable;

public class RuleAttribute implements IPortable {

    /**
     * Implemented by RuleAttributeType, whose constants return their attribute keyword here and
     * also from toString.
     */
    public interface IRuleAttributeType {
        public String getTypeName();
    }

    private static final long serialVersionUID = 1L;

    public RuleAttributeType attributeName;
    public String            value;

    public RuleAttribute() {

    }

    public RuleAttribute(RuleAttributeType name, String value) {
        this.attributeName = name;
        this.value = value;
    }

    public RuleAttributeType getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(RuleAttributeType attributeName) {
        this.attributeName = attributeName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public RuleAttribute copy() {
        return copy(new RuleAttribute());
    }

    @Override
    public RuleAttribute copy(IPortable p) {
        // Returns null instead of throwing when the target is another IPortable type.
        if (!(p instanceof RuleAttribute)) {
            return null;
        }

        RuleAttribute r = (RuleAttribute) p;

        r.value = this.value;
        r.attributeName = this.attributeName;

        return r;
    }

    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer();
        // Each constant's toString gives its keyword, so SALIENCE with value 10 renders as
        // salience 10.
        switch (attributeName) {
        case NO_LOOP:
            ret.append(attributeName);
            ret.append(" ");
            // A null value renders as true, e.g. no-loop true.
            ret.append(value == null ? "true" : value);
            break;
        case SALIENCE:
        case DURATION:
            ret.append(attributeName);
            ret.append(" ");
            ret.append(value);
            break;
        case ENABLED:
        case AUTO_FOCUS:
        case LOCK_ON_ACTIVE:
            ret.append(attributeName);
            ret.append(" ");
            // Anything but the exact string true renders false, e.g. yes gives auto-focus false.
            ret.append(value.equals("true") ? "true" : "false");
            break;
        case RULEFLOW_GROUP:
            // an empty ruleflow group is left out
            if (value != null && !value.equals("")) {
                ret.append(attributeName);
                ret.append(" \"");
                ret.append(value);
                ret.append("\"");
            }
            break;
        default:
            ret.append(attributeName);
            ret.append(" \"");
            ret.append(value);
            ret.append("\"");
        }
        return ret.toString();
    }
}
