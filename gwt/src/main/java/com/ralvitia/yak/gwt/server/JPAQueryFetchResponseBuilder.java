/*
 * Answers a grid fetch with a Querydsl JPAQuery: callers register a mapping from request field
 * names to query expressions, optionally name entity classes for parsing the filter JSON, and then
 * call build. build turns the filter into a predicate through makePredicate, adds the orders,
 * counts the matches, applies offset and limit, lists the requested columns and copies each tuple
 * into a row array. The JPAQuery passed in is changed by build, and mappings and entity classes
 * must be set before it runs, since filters, sorts and columns are all resolved through the
 * mapping.
 */
package com.ralvitia.yak.gwt.server;

import com.ralvitia.yak.gwt.server.datasource.hibernate.FetchResponseBuilder;
import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchRespStat;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.ralvitia.yak.gwt.shared.datasource.FetchSortSpecifier;
import com.mysema.query.Tuple;
import com.mysema.query.jpa.impl.JPAQuery;
import com.mysema.query.types.Expression;
import com.mysema.query.types.expr.BooleanExpression;
import com.mysema.query.types.expr.ComparableExpression;
import com.mysema.query.types.expr.ComparableExpressionBase;
import com.mysema.query.types.expr.SimpleExpression;
import com.mysema.query.types.expr.StringExpression;
import com.mysema.query.types.path.DatePath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.template.ComparableTemplate;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class JPAQueryFetchResponseBuilder implements FetchResponseBuilder {

    private JPAQuery query;

    private FetchRequest request;

    private Class<?>[] entityClasses;

    /**
     * Field name to expression; a later mapping for the same name replaces the earlier one. Filter
     * fields, sort fields and output columns are all looked up here.
     */
    private HashMap<String, Expression<?>> mapping = new HashMap<String, Expression<?>>();

    public JPAQueryFetchResponseBuilder(FetchRequest request, JPAQuery query) {
        this.query = query;
        this.request = request;
    }

    public JPAQueryFetchResponseBuilder addFieldMapping(String field, Expression<?> expr) {
        mapping.put(field, expr);
        return this;
    }

    public JPAQueryFetchResponseBuilder addFieldMapping(Map<String, Expression<?>> map) {
        mapping.putAll(map);
        return this;
    }

    /**
     * 用于扫描QClass中所有public、final且不为static的属性。此方法依赖querydsl生成的Q类的字段。
     * 
     * @param queryPath Q类实例。例如：EntityPathBase<CodeDefine> c = QCodeDefine.codeDefine;
     * @return this
     */
    public JPAQueryFetchResponseBuilder addFieldMapping(EntityPathBase<?> queryPath) {
        // getDeclaredFields sees only the Q class itself, not its superclasses; each public,
        // final, non-static field is registered under its own Java field name.
        for (Field field : queryPath.getClass().getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && Modifier.isFinal(mod)) {
                try {
                    addFieldMapping(field.getName(), (Expression<?>) field.get(queryPath));
                } catch (Exception e) {
                    // A field that cannot be read aborts the scan as IllegalArgumentException,
                    // leaving the mappings registered so far in place.
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return this;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private BooleanExpression makePredicate(SmartCriteria criteria) {
        // For and/or nodes the node itself carries no field, so expr is unused and only the
        // children matter.
        Expression<?> expr = mapping.get(criteria.getFieldName());
        OperatorId operator = criteria.getOperator();
        Object value = criteria.getValue();

        // Children are combined left to right, so [a, b, c] becomes (a and b) and c; with no
        // children the result is null.
        if (operator == OperatorId.and) {
            BooleanExpression result = null;
            for (SmartCriteria sub : criteria.getCriteria()) {
                if (result == null) {
                    result = makePredicate(sub);
                } else {
                    result = result.and(makePredicate(sub));
                }
            }
            return result;
        } else if (operator == OperatorId.or) {
            BooleanExpression result = null;
            for (SmartCriteria sub : criteria.getCriteria()) {
                if (result == null) {
                    result = makePredicate(sub);
                } else {
                    result = result.or(makePredicate(sub));
                }
            }
            return result;
        } else {
            assert (expr instanceof SimpleExpression);
            SimpleExpression se = (SimpleExpression) expr;

            // 考虑转换日期、枚举类型
            if (expr instanceof DateTimePath || expr instanceof DatePath) {
                // Dates arrive as strings: a "yyyy-MM-dd'T'HH:mm:ss" date-time is UTC, as SmartGWT
                // writes it, a "yyyy-MM-dd" date is local. Other text becomes IllegalArgumentException.
                value = SmartCriteria.parseDate((String) value);
            } else if (expr instanceof EnumPath) {
                // The enum value must be the exact constant name; Enum.valueOf throws
                // IllegalArgumentException otherwise.
                value = Enum.valueOf(((EnumPath) expr).getType(), (String) value);
            } else if (expr instanceof NumberPath) {
                // Numbers are rebuilt from their text form, so a JSON value of 12 becomes Integer
                // 12 for an Integer path and BigDecimal 12 for a BigDecimal path; other number
                // types keep the value as it came, and text like 12.5 for an Integer path throws
                // NumberFormatException.
                if (((NumberPath<?>) expr).getType().equals(BigDecimal.class)) {
                    value = new BigDecimal(String.valueOf(value));
                } else if (((NumberPath<?>) expr).getType().equals(Integer.class)) {
                    value = new Integer(String.valueOf(value));
                }
            }

            switch (operator) {
                case equals:
                    return se.eq(value);
                // For the Field operators the value is the name of another mapped field, and the
                // comparison is against that field's expression.
                case equalsField:
                    return se.eq(mapping.get((String) value));
                default:
                    // All remaining operators need a comparable expression; a number path is none,
                    // so it is compared through a "{0}" template of its type.
                    ComparableExpression ce = expr instanceof ComparableExpression ? (ComparableExpression) expr
                            : ComparableTemplate.create((Class) se.getType(), "{0}", expr);
                    switch (operator) {
                        case greaterThan:
                            return ce.gt((Comparable) value);
                        case greaterThanField:
                            return ce.gt(mapping.get((String) value));
                        case lessThan:
                            return ce.lt((Comparable) value);
                        case lessThanField:
                            return ce.lt(mapping.get((String) value));
                        case greaterOrEqual:
                            return ce.goe((Comparable) value);
                        case greaterOrEqualField:
                            return ce.goe(mapping.get((String) value));
                        case lessOrEqual:
                            return ce.loe((Comparable) value);
                        case lessOrEqualField:
                            return ce.loe(mapping.get((String) value));
                        case startsWith:
                            // String paths are already comparable, so ce is the original
                            // StringExpression and the string operators can apply; a template
                            // built for other types never is one.
                            if (ce instanceof StringExpression) {
                                return ((StringExpression) ce).startsWith((String) value);
                            } else {
                                throw new IllegalArgumentException("要做startsWith的表达式必须为StringExpression");
                            }
                        case contains:
                            if (ce instanceof StringExpression) {
                                return ((StringExpression) ce).contains((String) value);
                            } else {
                                throw new IllegalArgumentException("要做contains的表达式必须为StringExpression");
                            }
                        case iContains:
                            // the grid's filter row sends text this way
                            if (ce instanceof StringExpression) {
                                return ((StringExpression) ce).containsIgnoreCase((String) value);
                            } else {
                                throw new IllegalArgumentException("要做iContains的表达式必须为StringExpression");
                            }
                    }
            }
        }
        // Any leaf operator not handled above, such as notEqual, inSet or between, fails rather
        // than drop the filter.
        throw new IllegalArgumentException("无法处理的操作符:" + operator);
    }

    @Override
    public FetchResponse build() {
        long timeBefore = System.currentTimeMillis();

        // 过滤
        if (StringUtils.isNotBlank(request.getCriteriaJSON())) {
            // entityClasses is null unless entityClasses() was called before build.
            SmartCriteria smartCriteria = SmartCriteria.createFromJSON(request.getCriteriaJSON(), entityClasses);
            if (smartCriteria != null && smartCriteria.isValid()) {
                query.where(makePredicate(smartCriteria));
            }
        }

        // 排序
        FetchSortSpecifier[] sorts = request.getSorts();
        if (sorts != null) {
            for (FetchSortSpecifier fss : sorts) {
                // Sort fields must be mapped and their expression comparable; an unmapped field
                // fails with IllegalArgumentException and an incomparable one with
                // ClassCastException. Orders are added in the request's order, so the first
                // specifier is the primary sort.
                if (!mapping.containsKey(fss.getField())) {
                    throw new IllegalArgumentException("排序字段" + fss.getField() + "的映射不存在");
                }
                @SuppressWarnings("unchecked")
                ComparableExpressionBase<Comparable<?>> expr = (ComparableExpressionBase<Comparable<?>>) mapping.get(fss
                        .getField());
                if (fss.getDirection() == FetchSortSpecifier.FetchSortDirection.Desc) {
                    query.orderBy(expr.desc());
                } else {
                    query.orderBy(expr.asc());
                }
            }
        }

        FetchResponse response = new FetchResponse();

        // Count
        int count = (int) query.count();
        response.setTotalRows(count);

        // Limit、Offset
        int start = 0;
        // Example: startRow 20 and endRow 45 give offset 20 and limit 25; without startRow no
        // offset is set and start counts as 0.
        if (request.getStartRow() != null) {
            start = request.getStartRow();
            query.offset(start);
        }
        if (request.getEndRow() != null) {
            query.limit(request.getEndRow() - start);
        }

        // 如果未指定返回的字段，则为所有定义的字段。
        String[] fields = request.getFields();
        // With no fields requested every mapped field is returned, in the HashMap's iteration
        // order, which the response's fields array then records.
        if (ArrayUtils.isEmpty(fields)) {
            fields = mapping.keySet().toArray(new String[mapping.size()]);
        }

        // 检索
        Expression<?>[] columns = new Expression[fields.length];
        for (int i = 0; i < fields.length; i++) {
            columns[i] = mapping.get(fields[i]);
        }
        List<Tuple> list = query.list(columns);

        // 转换为GR兼容的格式
        List<Serializable[]> data = new ArrayList<Serializable[]>();
        for (Tuple objs : list) {
            Serializable[] row = new Serializable[objs.size()];
            // arraycopy throws ArrayStoreException for a value that is not Serializable.
            System.arraycopy(objs.toArray(), 0, row, 0, objs.size());
            data.add(row);
        }
        response.setData(data);
        response.setFields(fields);
        // Unlike an empty page in the Hibernate helper, the range is always set: 5 rows from start
        // 20 report endRow 25, and no rows report start and end equal.
        response.setStartRow(start);
        response.setEndRow(start + data.size());

        long timeAfter = System.currentTimeMillis();
        FetchRespStat stat = new FetchRespStat();
        stat.setMilliseconds(timeAfter - timeBefore);
        // The record count is the unpaged total count, widened back to long.
        stat.setRecordCount((long) count);
        response.setStat(stat);

        return response;
    }

    /**
     * Entity classes are only used to parse the filter JSON, so they need to be given before build
     * when the request carries criteria.
     */
    public JPAQueryFetchResponseBuilder entityClasses(Class<?>... entityClasses) {
        this.entityClasses = entityClasses;
        return this;
    }
}
