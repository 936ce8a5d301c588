/*
 * Marks a rule action that can also be serialized and copied.
 */
package com.ralvitia.yak.drools.client.model;

import com.ralvitia.yak.drools.client.RuleAction;

public interface IAction extends RuleAction, IPortable {
}
