package com.ralvitia.yak.drools.client.model.common;

/**
 * Rule attribute keywords. toString returns the keyword because RuleAttribute appends the constant
 * itself, not getTypeName(), when rendering.
 */
public enum RuleAttributeType implements RuleAttribute.IRuleAttributeType {

    /**
     * a higher value is given higher priority when ordering the activations for firing
     */
    SALIENCE {
        // RuleAttribute writes this unquoted, e.g. salience 10.
        @Override
        public String getTypeName() {
            return "salience";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * if a constant or expression returns false, then the rule will not be activated
     */
    ENABLED {
        // Rendered only as enabled true or enabled false; any other value becomes false.
        @Override
        public String getTypeName() {
            return "enabled";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * if a date-time defined by a String is reached, then the rule becomes eligible to fire.
     */
    DATE_EFFECTIVE {
        // Falls to RuleAttribute's default branch, so the value is written in double quotes.
        @Override
        public String getTypeName() {
            return "date-effective";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * if a date-time defined by a String is reached, then the rule is no longer eligible to fire.
     */
    DATE_EXPIRES {
        // Also quoted by RuleAttribute, like date-effective.
        @Override
        public String getTypeName() {
            return "date-expires";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * if true, then the rule can not re-trigger itself; Defaults to false.
     * This is equivalent to using logical truth maintenance on the RHS of the rule. The rules are
     * still initially allowed to loop. Let's say a loop executes 'this' modify twice, you may want
     * to delay the no-loop until all of the inserts/modify/updates are finished. noLoop simply
     * prevents it from being matched again.
     */
    NO_LOOP {
        // RuleAttribute writes no-loop true when the value is null.
        @Override
        public String getTypeName() {
            return "no-loop";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * specifies a string identifier for an Agenda Group to which the rule belongs. Agenda Group is
     * a means of partitioning the Agenda to provide more execution control. Only rules in the
     * Agenda Group that has acquired a focus are allowed to fire.
     */
    AGENDA_GROUP {
        // Quoted by RuleAttribute, e.g. agenda-group "main".
        @Override
        public String getTypeName() {
            return "agenda-group";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * used to group rules such that only one rule within that group that will fire, if more than
     * one in the group has its conditions met.
     * Left to right evaluations of the activated push to right nodes in the Rete tree is performed
     * at the end of each cycle to determine if a selection winner needs to be made. Any rules that
     * are no longer in conflict need to be cancelled. Matches minus cancelled rules is a list
     * containing single rule to be fired. This list is created by going left to right and remove
     * any other activations in the same Activation-Group. After the rule is fired, it is notified
     * with its Activation-Group and all other activations are cancelled.
     */
    ACTIVATION_GROUP {
        // Quoted by RuleAttribute's default branch.
        @Override
        public String getTypeName() {
            return "activation-group";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * is used to determine an amount of time a fact has to remain true for, before the rule will
     * fire.
     * The fact must continue to be true for the duration of that time. If at the end of duration,
     * the fact is still true, the rule will fire. If at anytime the fact becomes false, then the
     * rule is cancelled.
     */
    DURATION {
        // Written unquoted, like salience.
        @Override
        public String getTypeName() {
            return "duration";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * Used to determine if a rule is a focused rule, and will automatically set the focus to that
     * rule's agenda group as soon as the rule is activated; which is added to its agenda group in
     * the Rule Base.
     */
    AUTO_FOCUS {
        // Rendered only as true or false, like enabled.
        @Override
        public String getTypeName() {
            return "auto-focus";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * Used to determine if a rule's activation will be locked by the active rule set.
     * It defaults to false and only applies to rules with an agenda group and the rule is inside
     * the active set.
     * If the same rule with lockOnActive true is on the right hand side of another rule and it was
     * activated and is still active, the current rule will not be updated or re-activated. Like
     * "no-loop", its possible to control re-activation using "update" logic. Typically a user will
     * lock-on-active to achieve the same effect when the rule calls "update".
     */
    LOCK_ON_ACTIVE {
        // Rendered only as true or false, like enabled.
        @Override
        public String getTypeName() {
            return "lock-on-active";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * Used to determine to which ruleflow-group the rule belongs to. Ruleflow is in jBPM.
     */
    RULEFLOW_GROUP {
        // Written unquoted; RuleAttribute leaves it out entirely when the value is null or empty.
        @Override
        public String getTypeName() {
            return "ruleflow-group";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    },

    /**
     * if the predicate and return value expressions of the rule are using mvel or java.By default,
     * Drools will use java as a rule compilating platform.
     */
    DIALECT {
        // Quoted by RuleAttribute, e.g. dialect "mvel".
        @Override
        public String getTypeName() {
            return "dialect";
        }

        @Override
        public String toString() {
            return getTypeName();
        }
    }
}
