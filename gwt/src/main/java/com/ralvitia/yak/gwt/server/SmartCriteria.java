/*
 * Turns the filter JSON a SmartGWT grid sends into a tree of SmartCriteria, and turns that tree
 * into a Hibernate Criterion. createFromJSON reads either the AdvancedCriteria form, recursively,
 * or a flat field-to-value map made into an and-group. toHibernateCriterion walks the tree, drops
 * invalid children and converts each leaf's value through convert. convert looks up the named
 * property's type in the entity classes every node received at parse time.
 */
package com.ralvitia.yak.gwt.server;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端（SmartGWT）发来的过滤条件JSON的解析结果：叶子为 fieldName/operator/value，
 * and/or/not 为带子条件的组。value 保持JSON中的原样（String、Number、Boolean，数组为List），
 * 只在 toHibernateCriterion 时按实体类中同名属性的类型转换。
 */
public class SmartCriteria {
	/**
	 * parseDate tries these in order. The date-time pattern must come first:
	 * SimpleDateFormat.parse accepts a match on the start of the text, so "yyyy-MM-dd" would read
	 * only the date part of a date-time string and lose the time.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

	private String fieldName;
	private OperatorId operator;
	private Object value;
	/**
	 * start and end are only read by between and betweenInclusive.
	 */
	private Object start;
	private Object end;
	/**
	 * Children of an and/or/not group; null for a leaf.
	 */
	private List<SmartCriteria> criteria;
	private Class<?>[] entityClasses;

	/**
	 * AdvancedCriteria 的JSON成为条件树；简单条件（如表格过滤行的 {"name":"ab","status":"OPEN"}）
	 * 成为各字段的and，文本属性用iContains，其他用equals。不是JSON时返回null。
	 */
	public static SmartCriteria createFromJSON(String json, Class<?>... entityClasses) {
		JSONObject obj;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
		// The JSON counts as AdvancedCriteria only when it has an operator and also a fieldName or
		// a criteria array; anything else is read as a flat map.
		if (obj.has("operator") && (obj.has("fieldName") || obj.has("criteria"))) {
			return parse(obj, entityClasses);
		}
		SmartCriteria and = create(null, OperatorId.and, null, entityClasses);
		and.criteria = new ArrayList<SmartCriteria>();
		for (String key : obj.keySet()) {
			Object v = plain(obj.get(key));
			// Null values add no condition, so {"name":null} gives an and-group with no children,
			// which isValid rejects.
			if (v != null) {
				SmartCriteria leaf = create(key, OperatorId.equals, v, entityClasses);
				Class<?> type = leaf.propertyType();
				// E.g. {"name":"ab","price":"5"} on Item gives name iContains "ab" and price
				// equals "5", which convert later turns into BigDecimal 5.
				if (v instanceof String && (type == null || type == String.class)) {
					leaf.operator = OperatorId.iContains;
				}
				and.criteria.add(leaf);
			}
		}
		return and;
	}

	private static SmartCriteria create(String fieldName, OperatorId operator, Object value,
			Class<?>[] entityClasses) {
		SmartCriteria sc = new SmartCriteria();
		sc.fieldName = fieldName;
		sc.operator = operator;
		sc.value = value;
		sc.entityClasses = entityClasses;
		return sc;
	}

	private static SmartCriteria parse(JSONObject obj, Class<?>[] entityClasses) {
		OperatorId op = null;
		try {
			// valueOf throws on an unknown or empty name, which leaves the operator null.
			op = OperatorId.valueOf(obj.optString("operator"));
		} catch (IllegalArgumentException e) {
			// 未知操作符：条件无效
		}
		// fieldName is null when the key is absent, which makes a leaf invalid.
		SmartCriteria sc = create(obj.optString("fieldName", null), op, plain(obj.opt("value")), entityClasses);
		sc.start = plain(obj.opt("start"));
		sc.end = plain(obj.opt("end"));
		JSONArray subs = obj.optJSONArray("criteria");
		if (subs != null) {
			sc.criteria = new ArrayList<SmartCriteria>();
			for (int i = 0; i < subs.length(); i++) {
				// Array entries that are not objects are skipped.
				if (subs.optJSONObject(i) != null) {
					sc.criteria.add(parse(subs.optJSONObject(i), entityClasses));
				}
			}
		}
		return sc;
	}

	/** JSON null 为 null，数组为 List */
	private static Object plain(Object json) {
		if (json instanceof JSONArray) {
			// Nested arrays become Lists, so inSet values arrive as a List.
			return ((JSONArray) json).toList();
		}
		return JSONObject.NULL.equals(json) ? null : json;
	}

	private boolean isGroup() {
		return operator == OperatorId.and || operator == OperatorId.or || operator == OperatorId.not;
	}

	/**
	 * 操作符未知、叶子无字段名、组内无一个有效子条件时为false。
	 */
	public boolean isValid() {
		// E.g. {"operator":"and","criteria":[{"operator":"foo","fieldName":"x"}]} is invalid,
		// because its only child has no known operator.
		if (operator == null) {
			return false;
		}
		if (!isGroup()) {
			return StringUtils.isNotBlank(fieldName);
		}
		if (criteria != null) {
			for (SmartCriteria sub : criteria) {
				if (sub.isValid()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 转为Hibernate的Criterion，无效的子条件被略过。Restrictions表达不了的操作符（如regexp）
	 * 抛出IllegalArgumentException。
	 */
	public Criterion toHibernateCriterion() {
		// Switching on a null operator throws NullPointerException, so call this only on nodes
		// that pass isValid.
		switch (operator) {
		case and:
			return junction(Restrictions.conjunction());
		case or:
			return junction(Restrictions.disjunction());
		case not:
			// 所有子条件都不成立
			return Restrictions.not(junction(Restrictions.disjunction()));
		case equals:
			return Restrictions.eq(fieldName, convert(value));
		case notEqual:
			return Restrictions.ne(fieldName, convert(value));
		case greaterThan:
			return Restrictions.gt(fieldName, convert(value));
		case lessThan:
			return Restrictions.lt(fieldName, convert(value));
		case greaterOrEqual:
			return Restrictions.ge(fieldName, convert(value));
		case lessOrEqual:
			return Restrictions.le(fieldName, convert(value));
		case iEquals:
			return like(MatchMode.EXACT, true, false);
		case iNotEqual:
			return like(MatchMode.EXACT, true, true);
		case contains:
			return like(MatchMode.ANYWHERE, false, false);
		case startsWith:
			return like(MatchMode.START, false, false);
		case endsWith:
			return like(MatchMode.END, false, false);
		case iContains:
			return like(MatchMode.ANYWHERE, true, false);
		case iStartsWith:
			return like(MatchMode.START, true, false);
		case iEndsWith:
			return like(MatchMode.END, true, false);
		case notContains:
			return like(MatchMode.ANYWHERE, false, true);
		case notStartsWith:
			return like(MatchMode.START, false, true);
		case notEndsWith:
			return like(MatchMode.END, false, true);
		case iNotContains:
			return like(MatchMode.ANYWHERE, true, true);
		case iNotStartsWith:
			return like(MatchMode.START, true, true);
		case iNotEndsWith:
			return like(MatchMode.END, true, true);
		case isNull:
			return Restrictions.isNull(fieldName);
		case notNull:
			return Restrictions.isNotNull(fieldName);
		case inSet:
			return Restrictions.in(fieldName, convertAll());
		case notInSet:
			return Restrictions.not(Restrictions.in(fieldName, convertAll()));
		// *Field：value为另一字段名
		case equalsField:
			return Restrictions.eqProperty(fieldName, String.valueOf(value));
		case notEqualField:
			return Restrictions.neProperty(fieldName, String.valueOf(value));
		case greaterThanField:
			return Restrictions.gtProperty(fieldName, String.valueOf(value));
		case lessThanField:
			return Restrictions.ltProperty(fieldName, String.valueOf(value));
		case greaterOrEqualField:
			return Restrictions.geProperty(fieldName, String.valueOf(value));
		case lessOrEqualField:
			return Restrictions.leProperty(fieldName, String.valueOf(value));
		case between:
			// between leaves out both ends and betweenInclusive keeps them: with start 1 and end 5
			// on an Integer property, between matches 2 to 4 and betweenInclusive matches 1 to 5.
			return Restrictions.and(Restrictions.gt(fieldName, convert(start)), Restrictions.lt(fieldName, convert(end)));
		case betweenInclusive:
			return Restrictions.between(fieldName, convert(start), convert(end));
		default:
			throw new IllegalArgumentException("Hibernate Criterion不支持操作符" + operator);
		}
	}

	private Junction junction(Junction junction) {
		// Each valid child is converted recursively and added; invalid ones are left out.
		for (SmartCriteria sub : criteria) {
			if (sub.isValid()) {
				junction.add(sub.toHibernateCriterion());
			}
		}
		return junction;
	}

	private Criterion like(MatchMode mode, boolean ignoreCase, boolean negate) {
		// The value is passed as text and MatchMode adds the wildcards: contains "ab" becomes like
		// '%ab%', and startsWith "ab" becomes 'ab%'.
		String text = String.valueOf(value);
		Criterion c = ignoreCase ? Restrictions.ilike(fieldName, text, mode) : Restrictions.like(fieldName, text, mode);
		return negate ? Restrictions.not(c) : c;
	}

	private Collection<Object> convertAll() {
		List<Object> values = new ArrayList<Object>();
		// A single value is treated as a one-element set; e.g. inSet "DRAFT" on an ItemStatus
		// property gives [ItemStatus.DRAFT].
		for (Object v : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
			values.add(convert(v));
		}
		return values;
	}

	/** 转为实体类中同名属性的类型；找不到属性时原样返回 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object convert(Object v) {
		Class<?> type = propertyType();
		// Values that already have the property's type pass through unchanged, and so do nulls.
		if (v == null || type == null || type.isInstance(v)) {
			return v;
		}
		// Other values are converted from their text. A primitive property type never passes
		// isInstance, so boxed values also take this path. E.g. 12 on a BigDecimal property
		// becomes new BigDecimal("12"). Bad text throws NumberFormatException, or
		// IllegalArgumentException from Enum.valueOf or parseDate.
		String s = String.valueOf(v);
		if (Date.class.isAssignableFrom(type)) {
			return parseDate(s);
		} else if (type.isEnum()) {
			return Enum.valueOf((Class) type, s);
		} else if (type == BigDecimal.class) {
			return new BigDecimal(s);
		} else if (type == Integer.class || type == int.class) {
			return Integer.valueOf(s);
		} else if (type == Long.class || type == long.class) {
			return Long.valueOf(s);
		} else if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf(s);
		}
		// Other types, such as String, get the raw JSON value back.
		return v;
	}

	/** 带T的日期时间为UTC（SmartGWT的JSON.encode如此写），纯日期为服务器本地日期 */
	static Date parseDate(String s) {
		for (String pattern : DATE_PATTERNS) {
			// A new formatter for each attempt, since SimpleDateFormat keeps parse state between
			// calls.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			if (pattern.contains("T")) {
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			try {
				return sdf.parse(s);
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		throw new IllegalArgumentException("日期格式不正确: " + s);
	}

	/** 在实体类（含父类）中按字段名找属性类型，带别名时（如 c.name）取最后一段 */
	private Class<?> propertyType() {
		// Without a dot, lastIndexOf gives -1, so the whole name is used.
		String name = fieldName.substring(fieldName.lastIndexOf('.') + 1);
		// Classes are searched in the given order, each up its superclass chain, and the first
		// field with that name wins. With no classes there is no type, so convert passes values
		// through.
		for (Class<?> c : entityClasses == null ? new Class<?>[0] : entityClasses) {
			for (; c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						return f.getType();
					}
				}
			}
		}
		return null;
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

	/**
	 * Null for leaves; this is the node's own list, not a copy.
	 */
	public List<SmartCriteria> getCriteria() {
		return criteria;
	}
}
