/*
 * Marks a decision condition that can be serialized and copied.
 */
package com.ralvitia.yak.drools.client.model;

public interface ICondition extends IPortable {
}
