/*
 * Marks a decision-tree node that can be serialized and copied.
 */
package com.ralvitia.yak.drools.client.model;

public interface INode extends IPortable {

}
