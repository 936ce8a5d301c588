package com.ralvitia.yak.gwt.server;

import java.util.List;

import org.hibernate.criterion.Criterion;

/**
 * TEMPORARY SKELETON: replaced by the real parser.
 */
public class SmartCriteria {
	private String fieldName;
	private OperatorId operator;
	private Object value;
	private List<SmartCriteria> criteria;

	public static SmartCriteria createFromJSON(String json, Class<?>... entityClasses) {
		throw new UnsupportedOperationException();
	}

	public boolean isValid() {
		throw new UnsupportedOperationException();
	}

	public Criterion toHibernateCriterion() {
		throw new UnsupportedOperationException();
	}

	public String getFieldName() {
		return fieldName;
	}

	public OperatorId getOperator() {
		return operator;
	}

	public Object getValue() {
		return value;
	}

	public List<SmartCriteria> getCriteria() {
		return criteria;
	}
}
