/*
 * Stand-in (stubs/): SmartGWT's operator ids as the newer SmartGWT releases know them. Maven Central
 * serves only SmartGWT 2.5-patch, whose OperatorId lacks the twelve case-insensitive, "not" and
 * between-inclusive forms that the rules part names. This jar comes before smartgwt on every
 * classpath and ships this .java, so javac and the GWT compiler take this enum instead.
 * Each value is the operator string that SmartClient uses in criteria.
 */
package com.smartgwt.client.types;

public enum OperatorId implements ValueEnum {
	EQUALS("equals"),
	NOT_EQUAL("notEqual"),
	IEQUALS("iEquals"),
	INOT_EQUAL("iNotEqual"),
	GREATER_THAN("greaterThan"),
	LESS_THAN("lessThan"),
	GREATER_OR_EQUAL("greaterOrEqual"),
	LESS_OR_EQUAL("lessOrEqual"),
	CONTAINS("contains"),
	STARTS_WITH("startsWith"),
	ENDS_WITH("endsWith"),
	ICONTAINS("iContains"),
	ISTARTS_WITH("iStartsWith"),
	IENDS_WITH("iEndsWith"),
	NOT_CONTAINS("notContains"),
	NOT_STARTS_WITH("notStartsWith"),
	NOT_ENDS_WITH("notEndsWith"),
	INOT_CONTAINS("iNotContains"),
	INOT_STARTS_WITH("iNotStartsWith"),
	INOT_ENDS_WITH("iNotEndsWith"),
	REGEXP("regexp"),
	IREGEXP("iregexp"),
	IS_NULL("isNull"),
	NOT_NULL("notNull"),
	IN_SET("inSet"),
	NOT_IN_SET("notInSet"),
	EQUALS_FIELD("equalsField"),
	NOT_EQUAL_FIELD("notEqualField"),
	GREATER_THAN_FIELD("greaterThanField"),
	LESS_THAN_FIELD("lessThanField"),
	GREATER_OR_EQUAL_FIELD("greaterOrEqualField"),
	LESS_OR_EQUAL_FIELD("lessOrEqualField"),
	CONTAINS_FIELD("containsField"),
	STARTS_WITH_FIELD("startsWithField"),
	ENDS_WITH_FIELD("endsWithField"),
	AND("and"),
	NOT("not"),
	OR("or"),
	BETWEEN("between"),
	BETWEEN_INCLUSIVE("betweenInclusive"),
	// the twelve that SmartGWT 2.5-patch lacks
	IBETWEEN_INCLUSIVE("iBetweenInclusive"),
	IEQUALS_FIELD("iEqualsField"),
	INOT_EQUAL_FIELD("iNotEqualField"),
	NOT_CONTAINS_FIELD("notContainsField"),
	ICONTAINS_FIELD("iContainsField"),
	ISTARTS_WITH_FIELD("iStartsWithField"),
	IENDS_WITH_FIELD("iEndsWithField"),
	NOT_STARTS_WITH_FIELD("notStartsWithField"),
	NOT_ENDS_WITH_FIELD("notEndsWithField"),
	INOT_CONTAINS_FIELD("iNotContainsField"),
	INOT_STARTS_WITH_FIELD("iNotStartsWithField"),
	INOT_ENDS_WITH_FIELD("iNotEndsWithField");

	private final String value;

	OperatorId(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
