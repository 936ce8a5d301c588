/*
 * Action holding a property name, a serializable constant value and a value class name. Its copy
 * methods write all three fields onto another AssignConstAction.
 */
package com.ralvitia.yak.drools.client;

import com.ralvitia.yak.drools.client.model.IAction;
import com.ralvitia.yak.drools.client.model.IPortable;

import java.io.Serializable;

/**
 * assign a constant value to a property
 */
public class AssignConstAction implements IAction{

	private static final long serialVersionUID = 1L;
	private String property;
	private Serializable value;
	/**
	 * Neither constructor sets this; only setValueClassName or copy fills it.
	 */
	private String valueClassName;

	public AssignConstAction() {

	}

	public AssignConstAction(String property, Serializable value) {
		this.property = property;
		this.value = value;
	}

	/**
	 * The cast boxes the int to Integer so the Serializable constructor is chosen; without it the
	 * call would resolve to this same constructor.
	 */
	public AssignConstAction(String property, int value) {
		this(property, (Integer) value);
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValueClassName() {
		return valueClassName;
	}

	public void setValueClassName(String valueClassName) {
		this.valueClassName = valueClassName;
	}

	public Serializable getValue() {
		return value;
	}

	public void setValue(Serializable value) {
		this.value = value;
	}

	@Override
	public AssignConstAction copy() {
		// Copies onto a fresh instance, so the instanceof check below always passes here.
		return copy(new AssignConstAction());
	}

	@Override
	public AssignConstAction copy(IPortable p) {
		// A target of another type yields null instead of an exception. The copy is shallow: both
		// objects then share the same value reference.
		if (!(p instanceof AssignConstAction)) {
			return null;
		}
		AssignConstAction a = (AssignConstAction) p;
		a.property = this.property;
		a.value = this.value;
		a.valueClassName = this.valueClassName;
		return a;
	}
	
}
