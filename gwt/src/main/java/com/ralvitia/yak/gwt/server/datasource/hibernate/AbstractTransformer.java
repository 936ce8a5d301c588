/*
 * Subclasses implement doTransform and call add once per output field for a row, and transform
 * gathers those values into the returned array. Field names are recorded only during the first
 * transform call, so every row must add the same fields in the same order for getFieldNames to
 * line up with the values. The value list lives in a field that is replaced per call, so calls on
 * one instance must not overlap.
 */
package com.ralvitia.yak.gwt.server.datasource.hibernate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一些{@link Transformer}实现类的共用部分逻辑
 */
public abstract class AbstractTransformer implements Transformer {
	private Set<String> fieldNames = new LinkedHashSet<String>();
	private List<Serializable> fieldValues;
	private boolean fieldNamesFilled = false;

	public Serializable[] transform(Map<String, Object> map) {
		fieldValues = new ArrayList<Serializable>();
		doTransform(map);
		fieldNamesFilled = true;
		return fieldValues.toArray(new Serializable[fieldValues.size()]);
	}

	public String[] getFieldNames() {
		return fieldNames.toArray(new String[fieldNames.size()]);
	}

	/**
	 * 增加一个转换后的字段
	 * 
	 * @param fieldName
	 * @param fieldValue
	 */
	protected void add(String fieldName, Serializable fieldValue) {
		fieldValues.add(fieldValue);
		// Before the first transform finishes, getFieldNames returns an empty array; after it, the
		// names are fixed.
		if (!fieldNamesFilled) {
			assert (!this.fieldNames.contains(fieldName));
			this.fieldNames.add(fieldName);
		}
	}

	/**
	 * 完成转换，由子类实现
	 * 
	 * @param map
	 */
	protected abstract void doTransform(Map<String, Object> map);
}
