/*
 * Turns a configured query builder into one FetchResponse.
 */
package com.ralvitia.yak.gwt.server.datasource.hibernate;

import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;

/**
 * 构造数据查询结果{@link FetchResponse}的接口
 */
public interface FetchResponseBuilder {
	FetchResponse build();
}
