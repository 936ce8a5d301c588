package com.ralvitia.yak.gwt.server;

/**
 * 过滤条件的操作符定义。
 * Of these operators, JPAQueryFetchResponseBuilder handles only and, or, equals, equalsField, the
 * four comparisons, their Field forms, startsWith, contains and iContains; any other leaf operator
 * throws IllegalArgumentException there.
 */
public enum OperatorId {
	// 等于
    equals,							
    // 不等于
    notEqual,						
    // 忽略大小写的等于
    iEquals,						
    // 忽略大小写的不等于
    iNotEqual, 						
    // 大于
    greaterThan, 					
    // 小于						
    lessThan, 						
    // 大于等于	
    greaterOrEqual,					
    // 小于等于
    lessOrEqual, 					
    // 包含						
    contains, 						
    // 以此字起始
    startsWith, 					
    // 以此字结束	
    endsWith, 						
    // 忽略大小写的包含				
    iContains, 						
    // 忽略大小写的起始字符串		
    iStartsWith, 					
    // 忽略大小写的结束字符串	
    iEndsWith, 						
    // 不包含					
    notContains, 					
    // 不以此字起始				
    notStartsWith, 					
    // 不以此字结束				
    notEndsWith, 					
    // 忽略大小写的不包含		
    iNotContains, 					
    // 忽略大小写的不以此起始
    iNotStartsWith, 				
    // 忽略大小写的不以此结束
    iNotEndsWith, 					
    // 正则表达式的匹配		
    regexp, 						
    // 忽略大小写的正则表达式		
    iregexp, 						
    // 为null						
    isNull, 						
    // 不为null						
    notNull, 						
    // 在集合内						
    inSet, 							
    // 不在集合内		
    notInSet, 						
    // 判定两个字段相等,a = b
    equalsField, 					
    // 两个字段不相等
    notEqualField, 					
    // 字段大于另一字段
    greaterThanField, 				
    // 字段小于另一字段
    lessThanField, 					
    // 字段大于等于另一字段
    greaterOrEqualField, 			
    // 字段小于等于另一字段
    lessOrEqualField, 				
    // 类似于contains，比较对象为另一字段
    containsField, 					
    // 以另一字段的值开始
    startsWithField, 				
    // 以另一字段的值结束
    endsWithField, 					
    // and条件		
    and, 							
    // not条件		
    not, 							
    // or条件	
    or,								
    // 在之间
	between,
	
	// 在之间，包括开始和结束的值。
	betweenInclusive;
}
