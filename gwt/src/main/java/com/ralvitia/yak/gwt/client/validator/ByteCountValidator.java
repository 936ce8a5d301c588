/*
 * Form validator that fails when a value's byte length in the given encoding is more than
 * maxLength. On failure it sets a message giving the limit, the measured length and the encoding.
 * Null values pass.
 */
package com.ralvitia.yak.gwt.client.validator;

import com.smartgwt.client.widgets.form.validator.CustomValidator;

import java.io.UnsupportedEncodingException;

public class ByteCountValidator extends CustomValidator {
	
	private String encoding;
	private int maxLength;

	public ByteCountValidator(int maxLength, String encoding) {
		super();
		this.encoding = encoding;
		this.maxLength = maxLength;
	}

	@Override
	protected boolean condition(Object value) {
		if (value == null) {
			return true;
		}
		String str = value.toString();
		try {
			int len;
			// Example for gbk: "ab中" is 3 chars, and the one char above 127 adds 1, so the length
			// is 4.
			if ("gbk".equalsIgnoreCase(encoding)) {
				// count characters above ASCII as two bytes
				len = str.length();
				for (char c : str.toCharArray()) {
					if (c > 127)
						len++;
				}
			} else {
				// For any other encoding, an unknown name only shows up here, at validation time,
				// as IllegalArgumentException, not in the constructor.
				len = str.getBytes(encoding).length;
			}
			if (len <= maxLength) {
				return true;
			}
			setErrorMessage(ValidatorMessages.INSTANCE.BCTooLong(maxLength, len, encoding));
			return false;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
