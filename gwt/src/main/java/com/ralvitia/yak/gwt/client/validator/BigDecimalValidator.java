package com.ralvitia.yak.gwt.client.validator;

import com.smartgwt.client.widgets.form.validator.CustomValidator;

import java.math.BigDecimal;

/**
 * Checks a decimal against its bounds and its number of fraction digits. A null bound is no bound.
 */
public class BigDecimalValidator extends CustomValidator {

	private BigDecimal min;
	private BigDecimal max;
	private int precision;

	public BigDecimalValidator(BigDecimal min, BigDecimal max, int precision) {
		super();
		this.min = min;
		this.max = max;
		this.precision = precision;
	}

	@Override
	protected boolean condition(Object value) {
		// An empty value passes. Add a required validator to force one.
		if (value == null || value.toString().trim().length() == 0) {
			return true;
		}
		BigDecimal bd;
		try {
			bd = new BigDecimal(value.toString().trim());
		} catch (NumberFormatException nfe) {
			setErrorMessage(ValidatorMessages.INSTANCE.BDInvalid());
			return false;
		}
		if (min != null && bd.compareTo(min) < 0) {
			setErrorMessage(ValidatorMessages.INSTANCE.BDMin(min));
			return false;
		}
		if (max != null && bd.compareTo(max) > 0) {
			setErrorMessage(ValidatorMessages.INSTANCE.BDMax(max));
			return false;
		}
		if (bd.scale() > precision) {
			setErrorMessage(ValidatorMessages.INSTANCE.BDPrecision(precision));
			return false;
		}
		return true;
	}
}
