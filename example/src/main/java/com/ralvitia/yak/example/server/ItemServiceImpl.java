/*
 * Answers the fetch RPC with a Hibernate Criteria query on Item. Each call opens its own session
 * and lets CriteriaFetchResponseBuilder turn the request into the response. The session is closed
 * in finally, even when the build throws. The session factory comes in through the setter and must
 * be set before the first call.
 */
package com.ralvitia.yak.example.server;

import com.ralvitia.yak.example.client.ItemService;
import com.ralvitia.yak.gwt.server.GWTServer;
import com.ralvitia.yak.gwt.server.datasource.hibernate.CriteriaFetchResponseBuilder;
import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * The RPC servlet, a bean of the DispatcherServlet's context (example-servlet.xml).
 */
public class ItemServiceImpl extends GWTServer implements ItemService {

	private static final long serialVersionUID = 1L;

	private SessionFactory sessionFactory;

	public FetchResponse fetch(FetchRequest request) {
		Session session = sessionFactory.openSession();
		try {
			return new CriteriaFetchResponseBuilder(request).criteria(session.createCriteria(Item.class))
					.entityClasses(Item.class).build();
		} finally {
			session.close();
		}
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
}
