/*
 * Serializable model objects that copy themselves fresh or into a supplied target.
 */
package com.ralvitia.yak.drools.client.model;

import java.io.Serializable;

public interface IPortable extends Serializable, Cloneable {
    public IPortable copy();

    public IPortable copy(IPortable object);
}
