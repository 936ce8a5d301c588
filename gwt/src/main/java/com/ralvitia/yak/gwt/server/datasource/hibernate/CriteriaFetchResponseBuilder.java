package com.ralvitia.yak.gwt.server.datasource.hibernate;

import com.ralvitia.yak.gwt.server.SmartCriteria;
import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchRespStat;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.ralvitia.yak.gwt.shared.datasource.FetchSortSpecifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Property;

/**
 * 根据一个Hibernate的Criteria封装出标准结果的数据查询
 */
public class CriteriaFetchResponseBuilder implements FetchResponseBuilder {
	private FetchRequest fetchRequest;
	private Criteria criteria;
	private Class<?>[] entityClasses;

	public CriteriaFetchResponseBuilder(FetchRequest req) {
		this.fetchRequest = req;
	}

	public CriteriaFetchResponseBuilder criteria(Criteria crit) {
		this.criteria = crit;
		return this;
	}

	public CriteriaFetchResponseBuilder entityClasses(Class<?>... entityClasses) {
		this.entityClasses = entityClasses;
		return this;
	}

	public FetchResponse build() {
		assert (this.criteria != null);
		long timeBefore = System.currentTimeMillis();
		try {
			// The smart filter is added only when the JSON is non-blank and parses to a valid
			// criteria; otherwise every row matches.
			if (StringUtils.isNotBlank(fetchRequest.getCriteriaJSON())) { // 转换并添加一系列智能搜索Criterion
				SmartCriteria sc = SmartCriteria.createFromJSON(fetchRequest
						.getCriteriaJSON(), entityClasses);
				if ((sc != null) && (sc.isValid())) {
					criteria.add(sc.toHibernateCriterion());
				}
			}

			// 计算所有搜索出来的记录个数
			FetchResponse fetchResponse = new FetchResponse();
			// The row-count projection must run before the field projection below replaces it,
			// because both queries share this one criteria.
			Long totalRows = (Long) criteria.setProjection(
					Projections.rowCount()).uniqueResult();
			int tr = 0;
			if (totalRows != null) {
				// intValue truncates counts beyond the int range; the stat below keeps the full
				// Long.
				tr = totalRows.intValue();
			}
			fetchResponse.setTotalRows(tr);
			ProjectionList pl = Projections.projectionList();
			for (String field : fetchRequest.getFields()) {
				pl.add(Property.forName(field));
			}
			criteria.setProjection(pl);
			FetchSortSpecifier[] sorts = fetchRequest.getSorts();
			if (sorts != null) {
				for (FetchSortSpecifier fss : sorts) { // 添加排序
					if (fss.getDirection() == FetchSortSpecifier.FetchSortDirection.Desc) {
						criteria.addOrder(Order.desc(fss.getField()));
					} else {
						criteria.addOrder(Order.asc(fss.getField()));
					}
				}
			}
			// 查询数据(不关联其他表)
			int startRow = 0;
			if (fetchRequest.getStartRow() != null) {
				startRow = fetchRequest.getStartRow();
				criteria.setFirstResult(startRow);
			}
			if (fetchRequest.getEndRow() != null) {
				// endRow is exclusive: startRow 20 and endRow 30 give at most 10 rows (20..29).
				criteria.setMaxResults(fetchRequest.getEndRow() - startRow);
			}
			List<?> result = criteria.list();
			List<Serializable[]> rows = new ArrayList<Serializable[]>(result
					.size());
			for (Object value : result) {
				// a single projected field comes back as the value itself, not as an array
				Object[] resultRow = fetchRequest.getFields().length == 1 ? new Object[] { value } : (Object[]) value;
				// 将结果集置入Serializable[]中
				Serializable[] row = new Serializable[resultRow.length];
				// arraycopy throws ArrayStoreException if a projected value is not Serializable;
				// the catch below then wraps it.
				System.arraycopy(resultRow, 0, row, 0, resultRow.length);
				rows.add(row);
			}
			fetchResponse.setFields(fetchRequest.getFields());
			fetchResponse.setData(rows);
			// The response endRow is exclusive, as SmartGWT reads it: 10 rows from startRow 20 give
			// endRow 30. With no rows, both bounds stay unset.
			if (rows.size() > 0) {
				fetchResponse.setStartRow(startRow);
				fetchResponse.setEndRow(startRow + rows.size());
			}

			// 计算查询花费的时间

			long timeAfter = System.currentTimeMillis();
			FetchRespStat stat = new FetchRespStat();
			stat.setMilliseconds(timeAfter - timeBefore);
			stat.setRecordCount(totalRows);
			fetchResponse.setStat(stat);
			return fetchResponse;

		} catch (Throwable t) {
			// Every failure, including errors, reaches the caller as an IllegalArgumentException.
			throw new IllegalArgumentException(t);
		}

	}
}
