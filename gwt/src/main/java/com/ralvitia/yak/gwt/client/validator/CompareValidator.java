/*
 * Form validator that compares its field's value with another item in the same form, using
 * Comparable and one of six operators. The other item is looked up by name each time validation
 * runs, so its current value is used. Each case sets an error message naming the other item's
 * title before it returns the test result.
 */
package com.ralvitia.yak.gwt.client.validator;

import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.validator.CustomValidator;

public class CompareValidator<T extends Comparable<T>> extends CustomValidator {

	public enum Operator {
		EQ, NE, LT, LE, GT, GE
	}

	private Operator operator;
	private String itemName;
	private DynamicForm form;

	public CompareValidator(Operator operator, DynamicForm form, String compareToItemName) {
		super();
		assert operator != null;
		assert form != null;
		assert compareToItemName != null : "the item should be compared to must be specified";
		this.operator = operator;
		this.form = form;
		this.itemName = compareToItemName;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean condition(Object value) {
		// A null value on either side passes, so the comparison applies only once both fields have
		// values.
		if (value == null) {
			return true;
		}

		assert form != null;
		FormItem targetItem = form.getItem(itemName);
		assert targetItem != null;
		Object targetValue = targetItem.getValue();
		if (targetValue == null) {
			return true;
		}
		// Both values are cast to T without a check, so differing runtime types make compareTo
		// throw ClassCastException. Example: with GE, value 5 against a target of 3 gives a
		// positive result, so the check passes.
		int result = ((T) value).compareTo((T) targetValue);
		switch (operator) {
		case LT:
			setErrorMessage(ValidatorMessages.INSTANCE.compareLT(targetItem.getTitle()));
			return result < 0;
		case LE:
			setErrorMessage(ValidatorMessages.INSTANCE.compareLE(targetItem.getTitle()));
			return result <= 0;
		case EQ:
			setErrorMessage(ValidatorMessages.INSTANCE.compareEQ(targetItem.getTitle()));
			return result == 0;
		case NE:
			setErrorMessage(ValidatorMessages.INSTANCE.compareNE(targetItem.getTitle()));
			return result != 0;
		case GE:
			setErrorMessage(ValidatorMessages.INSTANCE.compareGE(targetItem.getTitle()));
			return result >= 0;
		case GT:
			setErrorMessage(ValidatorMessages.INSTANCE.compareGT(targetItem.getTitle()));
			return result > 0;
		}
		// Reached only for an operator with no case above; all six current values return earlier.
		return false;
	}
}
