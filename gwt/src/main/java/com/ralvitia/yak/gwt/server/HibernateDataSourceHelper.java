/*
 * Builds a FetchResponse for a grid fetch on a Hibernate Criteria in one pass: the request's JSON
 * filter is added to the criteria, and the same criteria is first counted and then re-projected
 * onto the requested fields, sorted, paged and listed. The count and the page come from one
 * Criteria object, so the filter must be added before counting and the paging only after it.
 * Anything thrown during processing is rethrown wrapped in IllegalArgumentException.
 */
package com.ralvitia.yak.gwt.server;

import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchRespStat;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.ralvitia.yak.gwt.shared.datasource.FetchSortSpecifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Property;

/**
 * 提供对Hibernate的简单支持。
 */
@Deprecated
public abstract class HibernateDataSourceHelper {
	/**
	 * 基于Hibernate Criteria处理GR请求的数据，生成FetchResponse对象。
	 * 
	 * @param fetchRequest
	 *            GR请求
	 * @param criteria
	 *            Hibernate Criteria对象，其中已选定FROM。
	 * @param entityClasses
	 *            所有相关的实体类列表，用于解析SmartCriteria。
	 * @return GR响应，可以直返回给GWT。
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Deprecated
	public static FetchResponse processRequest(FetchRequest fetchRequest,
			Criteria criteria, Class<?>... entityClasses) {
		assert criteria != null;
		long timeBefore = System.currentTimeMillis();
		try {
			// 处理过滤条件
			if (StringUtils.isNotBlank(fetchRequest.getCriteriaJSON())) {
				SmartCriteria smartCriteria = SmartCriteria.createFromJSON(
						fetchRequest.getCriteriaJSON(), entityClasses);
				if (smartCriteria != null && smartCriteria.isValid()) {
					criteria.add(smartCriteria.toHibernateCriterion());
				}
			}

			FetchResponse fetchResponse = new FetchResponse();
			
			// 检查行数
			Long countResult = (Long) criteria
					.setProjection(Projections.rowCount()).uniqueResult();
			if (countResult != null) {
				fetchResponse.setTotalRows(countResult.intValue());
			}

			// 投影
			ProjectionList pl = Projections.projectionList();
			for (String field : fetchRequest.getFields()) {
				pl.add(Property.forName(field));
			}
			// Replacing the projection drops the rowCount one; the listed rows hold the fields in
			// request order.
			criteria.setProjection(pl);

			// 处理排序
			FetchSortSpecifier[] sorts = fetchRequest.getSorts();
			if (sorts != null) {
				for (FetchSortSpecifier fss : sorts) {
					if (fss.getDirection() == FetchSortSpecifier.FetchSortDirection.Desc) {
						criteria.addOrder(Order.desc(fss.getField()));
					} else {
						criteria.addOrder(Order.asc(fss.getField()));
					}
				}
			}

			// 处理分页
			int startRow = 0;
			if (fetchRequest.getStartRow() != null) {
				startRow = fetchRequest.getStartRow();
				criteria.setFirstResult(startRow);
			}
			if (fetchRequest.getEndRow() != null) {
				criteria.setMaxResults(fetchRequest.getEndRow() - startRow);
			}
			
			// 获取结果
			List<Serializable[]> rows = new ArrayList<Serializable[]>();
			for (Object value : criteria.list()) {
				// a single projected field comes back as the value itself, not as an array
				Object[] row = fetchRequest.getFields().length == 1 ? new Object[] { value } : (Object[]) value;
				// Copying into a Serializable array throws ArrayStoreException for a value that is
				// not Serializable.
				rows.add(Arrays.copyOf(row, row.length, Serializable[].class));
			}

			// 根据结果返回
			fetchResponse.setFields(fetchRequest.getFields());
			fetchResponse.setData(rows);
			// With no rows, startRow and endRow are left unset on the response.
			if (rows.size() > 0) {
				fetchResponse.setStartRow(startRow);
				// The reported endRow is exclusive, as SmartGWT reads it. For example, 10 rows from
				// start 10 report endRow 20.
				fetchResponse.setEndRow(startRow + rows.size());
			}

			// 执行时间
			long timeAfter = System.currentTimeMillis();
			FetchRespStat stat = new FetchRespStat();
			stat.setMilliseconds(timeAfter - timeBefore);
			// The record count is the unpaged total and stays null if the count returned none.
			stat.setRecordCount(countResult);
			fetchResponse.setStat(stat);

			return fetchResponse;
		} catch (Throwable t) {
			throw new IllegalArgumentException(t);
		}
	}

}
