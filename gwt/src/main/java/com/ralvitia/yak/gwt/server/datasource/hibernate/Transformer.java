package com.ralvitia.yak.gwt.server.datasource.hibernate;

import java.io.Serializable;
import java.util.Map;

/**
 * 将Hibernate hql查询返回的Map数据转换成代表一行的Serializable[]数据的接口
 */
public interface Transformer {
	/**
	 * 转换一行数据
	 * 
	 * @param map
	 * @return
	 */
	Serializable[] transform(Map<String, Object> map);

	/**
	 * 返回转换后的字段名s
	 */
	String[] getFieldNames();
}
