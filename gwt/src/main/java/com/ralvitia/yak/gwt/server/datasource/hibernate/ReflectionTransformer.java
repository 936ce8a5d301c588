/*
 * Builds each output row by reading bean properties from the entity objects that the row map holds
 * under HQL aliases. A call to alias picks the alias used by the addField calls that follow it.
 * Fields keep their insertion order, which is the order of both the values from transform and the
 * names from getFieldNames.
 */
package com.ralvitia.yak.gwt.server.datasource.hibernate;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 通过反射方式读取实体，并按顺序填入构造出结果
 */
public class ReflectionTransformer implements Transformer {
	/**
	 * Maps each property name to its alias, so one property name can appear only once even across
	 * different aliases.
	 */
	private LinkedHashMap<String, String> fieldsMap = new LinkedHashMap<String, String>();
	private String lastAlias;

	public ReflectionTransformer alias(String alias) {
		lastAlias = alias;
		return this;
	}

	public ReflectionTransformer addField(String field) {
		assert (lastAlias != null);
		assert (!fieldsMap.containsKey(field)) : "不能出现重复字段";
		fieldsMap.put(field, lastAlias);
		return this;
	}

	public Serializable[] transform(Map<String, Object> map) {
		Serializable[] converted = new Serializable[fieldsMap.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : fieldsMap.entrySet()) {
			String fieldName = entry.getKey();
			String entityAlias = entry.getValue();
			try {
				// If the alias is missing from the row, the bean is null and the error is wrapped
				// below.
				converted[i] = (Serializable) PropertyUtils.getProperty(map
						.get(entityAlias), fieldName);
			} catch (NoSuchMethodException nsme) {
				// 不抛异常，让其为null即可
			} catch (Throwable t) {
				throw new IllegalArgumentException("字段" + fieldName + "访问出错", t);
			}
			i++;
		}
		return converted;
	}

	public String[] getFieldNames() {
		return fieldsMap.keySet().toArray(new String[fieldsMap.size()]);
	}
}
