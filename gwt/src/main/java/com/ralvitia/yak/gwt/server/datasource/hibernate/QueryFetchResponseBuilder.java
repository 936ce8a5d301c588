/*
 * Runs an HQL select through a Spring HibernateTemplate, pages it by the request's row range, and
 * converts each alias-keyed result map into a row with the supplied Transformer. The fluent
 * setters store the HQL strings plus positional, named, named-collection and named-array
 * parameters. createQuery binds every one of them to both the select and the optional count query.
 * Total rows come from the count query when one is set, otherwise from the fetched row count when
 * no paging applies. All setters must be called before build.
 */
package com.ralvitia.yak.gwt.server.datasource.hibernate;

import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 为一个HQL查询语句封装出自定义结果的数据查询
 */
public class QueryFetchResponseBuilder implements FetchResponseBuilder {
	private FetchRequest fetchRequest;
	/**
	 * Optional HQL that must return a single Long; it is bound with the same parameters as the
	 * select.
	 */
	private String count;
	private String select;
	/**
	 * Bound by zero-based position, so the order given to parameters must match the placeholders
	 * in both queries.
	 */
	private Object[] params;
	private Map<String, Object> namedParams;
	private Map<String, Collection<?>> namedParamCollections;
	private Map<String, Object[]> namedParamArrays;
	private HibernateTemplate hibernateTemplate;
	private Transformer transformer;

	public QueryFetchResponseBuilder(FetchRequest fetchRequest,
			HibernateTemplate ht) {
		this.fetchRequest = fetchRequest;
		this.hibernateTemplate = ht;
	}

	public QueryFetchResponseBuilder count(String hql) {
		this.count = hql;
		return this;
	}

	public QueryFetchResponseBuilder select(String hql) {
		this.select = hql;
		return this;
	}

	public QueryFetchResponseBuilder parameters(Object... params) {
		this.params = params;
		return this;
	}

	public QueryFetchResponseBuilder transformer(Transformer t) {
		this.transformer = t;
		return this;
	}

	public QueryFetchResponseBuilder parameter(String name, Object value) {
		// Arrays and collections must go through parameterList, which binds them with
		// setParameterList instead.
		assert ((value == null)
				|| (!value.getClass().isArray() && !(value instanceof Collection<?>))) : "集合类型参数需要使用 parameterList方法";
		if (namedParams == null) {
			namedParams = new HashMap<String, Object>();
		}
		namedParams.put(name, value);
		return this;
	}

	public QueryFetchResponseBuilder parameterList(String name,
			Collection<?> values) {
		if (namedParamCollections == null) {
			namedParamCollections = new HashMap<String, Collection<?>>();
		}
		namedParamCollections.put(name, values);
		return this;
	}

	public QueryFetchResponseBuilder parameterList(String name,
			Object... values) {
		if (namedParamArrays == null) {
			namedParamArrays = new HashMap<String, Object[]>();
		}
		namedParamArrays.put(name, values);
		return this;
	}

	/** the query with all parameters set, for the select and the count alike */
	private Query createQuery(Session session, String hql) {
		Query query = session.createQuery(hql);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i, params[i]);
			}
		}
		if (namedParams != null) {
			for (Map.Entry<String, Object> entry : namedParams
					.entrySet()) {
				query.setParameter(entry.getKey(), entry
						.getValue());
			}
		}
		if (namedParamCollections != null) {
			for (Map.Entry<String, Collection<?>> entry : namedParamCollections
					.entrySet()) {
				query.setParameterList(entry.getKey(), entry
						.getValue());
			}
		}
		if (namedParamArrays != null) {
			for (Map.Entry<String, Object[]> entry : namedParamArrays
					.entrySet()) {
				query.setParameterList(entry.getKey(), entry
						.getValue());
			}
		}
		return query;
	}

	public FetchResponse build() {
		assert (fetchRequest != null);
		assert (hibernateTemplate != null);
		assert (StringUtils.isNotBlank(select));
		assert (transformer != null);

		FetchResponse result = new FetchResponse();
		// Paging applies only when both startRow and endRow are present; otherwise all matching
		// rows are fetched, from row 0.
		final boolean fetchAll = ((fetchRequest.getStartRow() == null) || (fetchRequest
				.getEndRow() == null));
		final int startRow = !fetchAll ? fetchRequest
				.getStartRow() : 0;
		List<Map<String, Object>> rows = hibernateTemplate
				.execute(new HibernateCallback<List<Map<String, Object>>>() {
					public List<Map<String, Object>> doInHibernate(
							Session session) throws HibernateException,
							SQLException {
						Query query = createQuery(session, select);
						if (!fetchAll) {
							query.setFirstResult(startRow);
							// The request's endRow is exclusive: startRow 20 and endRow 30 give at
							// most 10 rows.
							query.setMaxResults(fetchRequest.getEndRow()
									- startRow);
						}
						// Each result row becomes a map from HQL select alias to value, which is
						// the input the Transformer reads.
						query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> rows = query.list();
						return rows;
					}
				});
		List<Serializable[]> data = new ArrayList<Serializable[]>();
		for (Map<String, Object> row : rows) {
			data.add(transformer.transform(row));
		}
		result.setData(data);
		// This is read after the rows are transformed, because an AbstractTransformer learns its
		// names during the first transform; with no rows it yields an empty array, not null.
		result.setFields(transformer.getFieldNames());
		// The request's fields are used only when the transformer reports null.
		if (result.getFields() == null) {
			result.setFields(fetchRequest.getFields());
		}
		if (StringUtils.isNotBlank(count)) {
			Long cnt = hibernateTemplate.execute(new HibernateCallback<Long>() {
				public Long doInHibernate(Session session) throws HibernateException, SQLException {
					// No paging is set here, so the count covers all matching rows.
					return (Long) createQuery(session, count).uniqueResult();
				}
			});
			result.setTotalRows(cnt.intValue());
		} else if (fetchAll) {
			result.setTotalRows(rows.size());
		}
		// With no rows, startRow and endRow both stay unset.
		if (rows.size() > 0) {
			result.setStartRow(startRow);
			// exclusive, as SmartGWT reads it
			result.setEndRow(startRow + rows.size());
		}
		return result;
	}
}
