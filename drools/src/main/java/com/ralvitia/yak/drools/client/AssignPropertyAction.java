/*
 * Action pairing a left-hand and a right-hand property name, with copy methods that write both
 * names onto another instance.
 */
package com.ralvitia.yak.drools.client;

import com.ralvitia.yak.drools.client.model.IAction;
import com.ralvitia.yak.drools.client.model.IPortable;

public class AssignPropertyAction implements IAction {

	private static final long serialVersionUID = 1L;
	
	private String lhsProperty;
	private String rhsProperty;
	
	public AssignPropertyAction(){	}

	public AssignPropertyAction(String lhs, String rhs){	
		this.lhsProperty = lhs;
		this.rhsProperty = rhs;
	}

	public String getLhsProperty() {
		return lhsProperty;
	}

	public void setLhsProperty(String lhsProperty) {
		this.lhsProperty = lhsProperty;
	}

	public String getRhsProperty() {
		return rhsProperty;
	}

	public void setRhsProperty(String rhsProperty) {
		this.rhsProperty = rhsProperty;
	}

	@Override
	public AssignPropertyAction copy() {
		return copy(new AssignPropertyAction());
	}

	@Override
	public AssignPropertyAction copy(IPortable p) {
		// Any target that is not an AssignPropertyAction gives null; otherwise both names are
		// written onto it and that same object is returned, not a new one.
		if (!(p instanceof AssignPropertyAction)) {
			return null;
		}
		AssignPropertyAction a = (AssignPropertyAction) p;
		a.lhsProperty = this.lhsProperty;
		a.rhsProperty = this.rhsProperty;
		return a;
	}
	
}
