/*
 * A portable action carrying one hint string, and copying makes a new instance and moves the hint
 * into it.
 */
package com.ralvitia.yak.drools.client;

import com.ralvitia.yak.drools.client.model.IAction;
import com.ralvitia.yak.drools.client.model.IPortable;

/**
 * Calls the rules' callback global with the hint; DecisionTable.PARAM as hint passes the row's cell.
 */
public class CallbackAction implements IAction {

	private static final long serialVersionUID = 1L;

	private String hint;

	public CallbackAction() {

	}

	public CallbackAction(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	@Override
	public CallbackAction copy() {
		return copy(new CallbackAction());
	}

	/**
	 * Fills the given target with this hint and returns it. Any target that is not a
	 * CallbackAction, null included, gives null rather than an exception.
	 */
	@Override
	public CallbackAction copy(IPortable p) {
		if (!(p instanceof CallbackAction)) {
			return null;
		}
		CallbackAction a = (CallbackAction) p;
		a.hint = this.hint;
		return a;
	}

}
