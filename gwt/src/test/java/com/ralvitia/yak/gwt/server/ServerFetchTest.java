/*
 * Tests the server side of grid fetching against an in-memory H2 database seeded once with five
 * Items. A Hibernate session is shared by all tests, and a JPA EntityManager is built from the
 * test persistence unit. Each test builds a FetchRequest, runs it through a Criteria, HQL or
 * Querydsl JPA response builder, and compares the response as a single line produced by show.
 * Other tests cover FetchUtils conversions, the error response of GWTServer, SmartCriteria parsing
 * and each criteria operator. The default time zone is switched before any test and restored after
 * the class.
 */
package com.ralvitia.yak.gwt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gwt.user.client.rpc.RemoteService;
import com.mysema.query.jpa.impl.JPAQuery;
import com.ralvitia.yak.gwt.server.Item.Status;
import com.ralvitia.yak.gwt.server.datasource.hibernate.AbstractTransformer;
import com.ralvitia.yak.gwt.server.datasource.hibernate.CriteriaFetchResponseBuilder;
import com.ralvitia.yak.gwt.server.datasource.hibernate.QueryFetchResponseBuilder;
import com.ralvitia.yak.gwt.server.datasource.hibernate.ReflectionTransformer;
import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.ralvitia.yak.gwt.shared.datasource.FetchSortSpecifier;
import com.ralvitia.yak.support.service.QueryRequest;
import com.ralvitia.yak.support.service.QueryResult;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ServerFetchTest {
	private static SessionFactory sf;
	private static Session db;
	private static EntityManager em;
	/**
	 * Field initialisers and static blocks run in source order, so this captures the original
	 * default zone before the block below replaces it.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	static {
		// a server zone other than UTC, in which SmartGWT writes date-times
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@AfterClass
	public static void tearDown() {
		TimeZone.setDefault(ZONE);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// The in-memory database stays alive after its last connection closes because of
		// DB_CLOSE_DELAY=-1. The schema is created from Item when the factory is built.
		sf = new Configuration().addAnnotatedClass(Item.class)
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.setProperty("hibernate.connection.driver_class", "org.h2.Driver")
				.setProperty("hibernate.connection.url", "jdbc:h2:mem:x;DB_CLOSE_DELAY=-1")
				.setProperty("javax.persistence.validation.mode", "none")
				.setProperty("hibernate.hbm2ddl.auto", "create").buildSessionFactory();
		db = sf.openSession();
		// Parsed in the default zone, which the static block has already switched, so every stored
		// timestamp is a local time in that zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		db.beginTransaction();
		// Item 4 has no quantity, item 5 is the only one with a time of day, and apricot is the
		// only lowercase name. These details drive the null, date-time and case tests below.
		db.save(new Item(1, "Apple", "1.50", 10, f.parse("2020-01-01 00:00"), Status.OPEN));
		db.save(new Item(2, "apricot", "2.00", 5, f.parse("2020-02-01 00:00"), Status.CLOSED));
		db.save(new Item(3, "Banana", "0.50", 20, f.parse("2020-03-01 00:00"), Status.OPEN));
		db.save(new Item(4, "Cherry", "3.25", null, f.parse("2020-04-01 00:00"), Status.CLOSED));
		db.save(new Item(5, "Date", "5.00", 5, f.parse("2020-05-01 12:00"), Status.OPEN));
		db.getTransaction().commit();
		em = Persistence.createEntityManagerFactory("test").createEntityManager();
	}

	/**
	 * Builds a request for the given window and fields. A non-null descSort becomes a single
	 * descending sort on that field, and null means no sort at all.
	 */
	private static FetchRequest request(String json, Integer start, Integer end, String descSort, String... fields) {
		FetchRequest r = new FetchRequest();
		r.setCriteriaJSON(json);
		r.setStartRow(start);
		r.setEndRow(end);
		r.setFields(fields);
		if (descSort != null) {
			FetchSortSpecifier s = new FetchSortSpecifier();
			s.setField(descSort);
			s.setDirection(FetchSortSpecifier.FetchSortDirection.Desc);
			r.setSorts(new FetchSortSpecifier[] { s });
		}
		return r;
	}

	/** fields, rows, total and start-end of a response in one line */
	private static String show(FetchResponse r) {
		// Renders the fields, then each row, then the total and the start-end window. For example:
		// [name, price][Apple, 1.50][Banana, 0.50] 3 1-3.
		StringBuilder sb = new StringBuilder(Arrays.toString(r.getFields()));
		for (Serializable[] row : r.getData()) {
			sb.append(Arrays.toString(row));
		}
		return sb + " " + r.getTotalRows() + " " + r.getStartRow() + "-" + r.getEndRow();
	}

	@Test
	public void criteriaFetch() {
		// OPEN matches items 1, 3 and 5, giving a total of 3. Sorted by price descending, they are
		// Date 5.00, Apple 1.50, Banana 0.50, and window 1-3 keeps Apple and Banana.
		FetchRequest req = request("{\"status\":\"OPEN\"}", 1, 3, "price", "name", "price");
		FetchResponse r = new CriteriaFetchResponseBuilder(req).criteria(db.createCriteria(Item.class))
				.entityClasses(Item.class).build();
		assertEquals("[name, price][Apple, 1.50][Banana, 0.50] 3 1-3", show(r));
		assertEquals(3L, (long) r.getStat().getRecordCount());
		assertTrue(r.getStat().getMilliseconds() >= 0);
		@SuppressWarnings("deprecation")
		FetchResponse old = HibernateDataSourceHelper.processRequest(req, db.createCriteria(Item.class), Item.class);
		assertEquals(show(r), show(old));
		assertEquals(3L, (long) old.getStat().getRecordCount());
		// a single field
		req = request(null, 0, 1, "price", "name");
		assertEquals("[name][Date] 5 0-1", show(new CriteriaFetchResponseBuilder(req).criteria(db.createCriteria(Item.class)).build()));
		assertEquals("[name][Date] 5 0-1", show(HibernateDataSourceHelper.processRequest(req, db.createCriteria(Item.class))));
	}

	@Test
	public void queryFetch() {
		HibernateTemplate ht = new HibernateTemplate(sf);
		// qty >= 5 matches Apple, apricot, Banana and Date. Ordering by name puts uppercase before
		// lowercase: Apple, Banana, Date, apricot. Window 1-3 therefore gives Banana and Date,
		// while the count query with the same parameter gives a total of 4.
		FetchResponse r = new QueryFetchResponseBuilder(request(null, 1, 3, null), ht)
				.select("select i as item from Item i where i.qty >= ? order by i.name")
				.count("select count(*) from Item i where i.qty >= ?").parameters(5)
				.transformer(new ReflectionTransformer().alias("item").addField("name").addField("price")).build();
		assertEquals("[name, price][Banana, 0.50][Date, 5.00] 4 1-3", show(r));
		// Apricot is CLOSED, so only Apple and Banana match. With no count query and no window,
		// the total here is 2, the number of rows selected.
		r = new QueryFetchResponseBuilder(request(null, null, null, null), ht)
				.select("select i as item from Item i where i.status = :st and i.name in (:names) and i.id in (:ids) order by i.id")
				.parameter("st", Status.OPEN).parameterList("names", Arrays.asList("Apple", "Banana", "apricot"))
				.parameterList("ids", 1L, 2L, 3L).transformer(new AbstractTransformer() {
					// doTransform receives each result row as a map keyed by the select alias, and
					// add defines the output column, so Banana becomes Banana/20.
					protected void doTransform(Map<String, Object> map) {
						Item item = (Item) map.get("item");
						add("label", item.getName() + "/" + item.getQty());
					}
				}).build();
		assertEquals("[label][Apple/10][Banana/20] 2 0-2", show(r));
		// the count query gets the named and list parameters too
		r = new QueryFetchResponseBuilder(request(null, 0, 1, null), ht)
				.select("select i as item from Item i where i.status = :st and i.id in (:ids) order by i.id")
				.count("select count(i) from Item i where i.status = :st and i.id in (:ids)")
				.parameter("st", Status.OPEN).parameterList("ids", Arrays.asList(1L, 3L, 4L))
				.transformer(new ReflectionTransformer().alias("item").addField("name")).build();
		assertEquals("[name][Apple] 2 0-1", show(r));
	}

	@Test
	public void jpaQueryFetch() {
		// price > 1 leaves items 1, 2, 4 and 5. The created bound, a UTC instant, removes item 5,
		// giving a total of 3. By price descending they are Cherry, apricot, Apple, and window 1-3
		// keeps apricot and Apple.
		FetchRequest req = request("{\"_constructor\":\"AdvancedCriteria\",\"operator\":\"and\",\"criteria\":["
				+ "{\"fieldName\":\"price\",\"operator\":\"greaterThan\",\"value\":\"1\"},"
				+ "{\"fieldName\":\"created\",\"operator\":\"lessThan\",\"value\":\"2020-04-15T00:00:00\"}]}",
				1, 3, "price", "label", "price");
		FetchResponse r = new JPAQueryFetchResponseBuilder(req, new JPAQuery(em).from(QItem.item))
				.addFieldMapping(QItem.item).addFieldMapping("label", QItem.item.name).entityClasses(Item.class)
				.build();
		assertEquals("[label, price][apricot, 2.00][Apple, 1.50] 3 1-3", show(r));
		assertEquals(3L, (long) r.getStat().getRecordCount());
	}

	@Test
	public void jpaQueryFilterRowAndDates() {
		// the filter row's text matches ignoring case, as the Criteria builder does
		FetchRequest req = request("{\"name\":\"AN\"}", null, null, null, "name", "qty");
		assertEquals("[name, qty][Banana, 20] 1 0-1", show(new CriteriaFetchResponseBuilder(req)
				.criteria(db.createCriteria(Item.class)).entityClasses(Item.class).build()));
		assertEquals("[name, qty][Banana, 20] 1 0-1", show(new JPAQueryFetchResponseBuilder(req,
				new JPAQuery(em).from(QItem.item)).addFieldMapping(QItem.item).entityClasses(Item.class).build()));
		// a date-time is UTC, a plain date local
		req = request("{operator:'or',criteria:[{fieldName:'created',operator:'equals',value:'2020-03-31T16:00:00'},"
				+ "{fieldName:'created',operator:'greaterOrEqual',value:'2020-05-01'}]}", null, null, "price", "name");
		assertEquals("[name][Date][Cherry] 2 0-2", show(new JPAQueryFetchResponseBuilder(req,
				new JPAQuery(em).from(QItem.item)).addFieldMapping(QItem.item).build()));
	}

	@Test
	public void fetchUtils() {
		FetchRequest req = request(null, 10, 20, null, "name", "qty");
		// startRow and endRow become firstRow and lastRow unchanged.
		QueryRequest q = FetchUtils.toQueryRequest(req);
		assertEquals("10-20", q.getFirstRow() + "-" + q.getLastRow());
		QueryResult<Map<String, Object>> result = new QueryResult<Map<String, Object>>();
		result.setFirstRow(10);
		result.setLastRow(11);
		result.setTotalRows(42);
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("name", "Apple");
		row.put("price", 1);
		// Values are picked by the request's fields from each map. Missing keys become null and
		// the extra price key is dropped, while the total and window are copied from the result.
		result.setResult(Arrays.asList(row, Collections.<String, Object> singletonMap("qty", 3)));
		assertEquals("[name, qty][Apple, null][null, 3] 42 10-11", show(FetchUtils.toFetchResponse(req, result)));
	}

	public interface FailService extends RemoteService {
		String fail();
	}

	/**
	 * Sets called and then throws, so the test can tell the failure came from inside the service
	 * method.
	 */
	public static class FailServer extends GWTServer implements FailService {
		static boolean called;

		public String fail() {
			called = true;
			throw new IllegalStateException("boom");
		}
	}

	@Test
	public void gwtServerFailure() throws Exception {
		FailServer server = new FailServer();
		server.setServletConfig(new MockServletConfig());
		// Configures the servlet through its Spring bean lifecycle before it serves a request.
		server.afterPropertiesSet();
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/m/fail");
		req.setContentType("text/x-gwt-rpc; charset=utf-8");
		req.setCharacterEncoding("utf-8");
		req.addHeader("X-GWT-Permutation", "0123");
		// A GWT RPC request body naming FailService and its fail method. It carries the same
		// permutation as the header above.
		req.setContent(("7|0|4|http://localhost/m/|0123|" + FailService.class.getName() + "|fail|1|2|3|4|0|")
				.getBytes("UTF-8"));
		MockHttpServletResponse resp = new MockHttpServletResponse();
		server.service(req, resp);
		assertTrue(FailServer.called);
		// The exception surfaces as a 500 with a plain-text body holding a fixed message, not the
		// exception's own text.
		assertEquals(500, resp.getStatus());
		assertTrue(resp.getContentType().startsWith("text/plain"));
		assertEquals("服务端调用失败，详情请查看服务器日志", new String(resp.getContentAsByteArray(), "UTF-8"));
	}

	private static String ids(SmartCriteria sc) {
		// Runs the criterion through Hibernate with an id projection ordered by id, so the result
		// reads as a list such as [2, 5].
		return db.createCriteria(Item.class).add(sc.toHibernateCriterion()).setProjection(Projections.id())
				.addOrder(Order.asc("id")).list().toString();
	}

	/** ids of the rows matched by one leaf; value is JSON */
	private static String ids(String field, String op, String value) {
		// The value is pasted in as raw JSON, so string values need their own quotes, as in '5'.
		return ids(SmartCriteria.createFromJSON("{fieldName:'" + field + "',operator:'" + op + "',value:" + value + "}",
				Item.class));
	}

	@Test
	public void smartCriteriaParsing() {
		// Text that is not JSON yields null rather than an exception.
		assertNull(SmartCriteria.createFromJSON("name=ab", Item.class));
		// A plain map becomes an and of leaves. The null price entry is dropped, so four keys give
		// three leaves. Only name, the text field, uses iContains, and the rest use equals.
		// Together they match just Apple.
		SmartCriteria plain = SmartCriteria.createFromJSON("{\"name\":\"p\",\"status\":\"OPEN\",\"qty\":10,\"price\":null}",
				Item.class);
		assertEquals(OperatorId.and, plain.getOperator());
		assertEquals(3, plain.getCriteria().size());
		for (SmartCriteria leaf : plain.getCriteria()) {
			assertEquals(leaf.getFieldName(), "name".equals(leaf.getFieldName()) ? OperatorId.iContains : OperatorId.equals,
					leaf.getOperator());
		}
		assertEquals("[1]", ids(plain));
		// Parsed without an entity class. The inSet values stay a list, whose first element reads
		// back as 5.
		SmartCriteria adv = SmartCriteria.createFromJSON("{\"_constructor\":\"AdvancedCriteria\",\"operator\":\"or\","
				+ "\"criteria\":[{\"fieldName\":\"qty\",\"operator\":\"inSet\",\"value\":[5,\"10\"]}]}");
		SmartCriteria leaf = adv.getCriteria().get(0);
		assertEquals("qty inSet [5, 10]", leaf.getFieldName() + " " + leaf.getOperator() + " " + leaf.getValue());
		assertEquals(5, ((java.util.List<?>) leaf.getValue()).get(0));
		assertTrue(adv.isValid());
		// isValid is false for an unknown operator, for a leaf with no fieldName inside a group,
		// and for a group with no criteria.
		assertFalse(SmartCriteria.createFromJSON("{fieldName:'name',operator:'sameAs',value:1}").isValid());
		assertFalse(SmartCriteria.createFromJSON("{operator:'and',criteria:[{operator:'equals',value:1}]}").isValid());
		assertFalse(SmartCriteria.createFromJSON("{operator:'or',criteria:[]}").isValid());
	}

	@Test
	public void hibernateLeafOperators() {
		// equality and comparison, values converted to Integer, Long, enum, BigDecimal, Date
		assertEquals("[2, 5]", ids("qty", "equals", "'5'"));
		assertEquals("[3]", ids("id", "equals", "3"));
		assertEquals("[2, 4]", ids("status", "notEqual", "'OPEN'"));
		assertEquals("[1]", ids("name", "iEquals", "'APPLE'"));
		assertEquals("[2, 3, 4, 5]", ids("name", "iNotEqual", "'apple'"));
		// The comparison is strict, so 2.00 is left out and only 3.25 and 5.00 remain.
		assertEquals("[4, 5]", ids("price", "greaterThan", "'2'"));
		assertEquals("[1, 2, 3]", ids("price", "lessOrEqual", "2"));
		// A plain date is local midnight, so item 4, created at exactly that instant, is included.
		assertEquals("[4, 5]", ids("created", "greaterOrEqual", "'2020-04-01'"));
		// 04:00 UTC is 12:00 in the test zone, the exact time of item 5, so lessThan leaves it
		// out.
		assertEquals("[1, 2, 3, 4]", ids("created", "lessThan", "'2020-05-01T04:00:00'"));
		// a date-time is UTC: 16:00 UTC is midnight of the next day in Shanghai
		assertEquals("[4]", ids("created", "equals", "'2020-03-31T16:00:00'"));
		// like forms
		assertEquals("[3]", ids("name", "contains", "'an'"));
		assertEquals("[1]", ids("name", "startsWith", "'A'"));
		assertEquals("[1, 5]", ids("name", "endsWith", "'e'"));
		assertEquals("[3]", ids("name", "iContains", "'AN'"));
		assertEquals("[1, 2]", ids("name", "iStartsWith", "'a'"));
		assertEquals("[4]", ids("name", "iEndsWith", "'Y'"));
		// Apple's only a is uppercase, so Apple and Cherry are the names without a lowercase a.
		assertEquals("[1, 4]", ids("name", "notContains", "'a'"));
		assertEquals("[2, 3, 4, 5]", ids("name", "notStartsWith", "'A'"));
		assertEquals("[2, 3, 4]", ids("name", "notEndsWith", "'e'"));
		assertEquals("[4]", ids("name", "iNotContains", "'A'"));
		assertEquals("[3, 4, 5]", ids("name", "iNotStartsWith", "'a'"));
		assertEquals("[2, 3, 4]", ids("name", "iNotEndsWith", "'E'"));
		// null, sets, other fields
		assertEquals("[4]", ids("qty", "isNull", "null"));
		assertEquals("[1, 2, 3, 5]", ids("qty", "notNull", "null"));
		assertEquals("[2, 4]", ids("status", "inSet", "['CLOSED']"));
		// Only qty 20 is outside the set. Item 4's null qty does not match either, because SQL NOT
		// IN gives unknown for null.
		assertEquals("[3]", ids("qty", "notInSet", "['5',10]"));
		// Comparing qty to id: item 1 has 10 vs 1, item 2 has 5 vs 2, item 3 has 20 vs 3, and item
		// 5 has 5 vs 5. No qty is below its id, and item 4's null never matches.
		assertEquals("[5]", ids("qty", "equalsField", "'id'"));
		assertEquals("[1, 2, 3]", ids("qty", "notEqualField", "'id'"));
		assertEquals("[1, 2, 3]", ids("qty", "greaterThanField", "'id'"));
		assertEquals("[]", ids("qty", "lessThanField", "'id'"));
		assertEquals("[1, 2, 3, 5]", ids("qty", "greaterOrEqualField", "'id'"));
		assertEquals("[5]", ids("qty", "lessOrEqualField", "'id'"));
	}

	@Test
	public void hibernateGroupsAndRanges() {
		// between excludes both ends, so 0.50 and 2.00 drop and only 1.50 remains.
		// betweenInclusive keeps items 1, 2 and 3.
		assertEquals("[1]", ids(SmartCriteria.createFromJSON("{fieldName:'price',operator:'between',start:'0.5',end:2}", Item.class)));
		assertEquals("[1, 2, 3]", ids(SmartCriteria.createFromJSON(
				"{fieldName:'price',operator:'betweenInclusive',start:'0.5',end:2}", Item.class)));
		// Items 1 and 3 were created exactly at the two bounds, so the exclusive range leaves only
		// item 2.
		assertEquals("[2]", ids(SmartCriteria.createFromJSON(
				"{fieldName:'created',operator:'between',start:'2020-01-01',end:'2020-03-01'}", Item.class)));
		assertEquals("[1, 3]", ids(SmartCriteria.createFromJSON("{operator:'or',criteria:[{fieldName:'name',"
				+ "operator:'equals',value:'Apple'},{fieldName:'qty',operator:'equals',value:20}]}", Item.class)));
		// not rejects rows matching any of its leaves. Item 2 is the only one that is neither OPEN
		// nor lacking a qty.
		assertEquals("[2]", ids(SmartCriteria.createFromJSON("{operator:'not',criteria:[{fieldName:'status',"
				+ "operator:'equals',value:'OPEN'},{fieldName:'qty',operator:'isNull'}]}", Item.class)));
		// The leaf with no fieldName adds no condition, so only startsWith A applies, matching
		// Apple.
		assertEquals("[1]", ids(SmartCriteria.createFromJSON("{operator:'and',criteria:[{operator:'equals',value:1},"
				+ "{fieldName:'name',operator:'startsWith',value:'A'}]}", Item.class)));
	}

	@Test
	public void errorPaths() {
		// Each unsupported operator fails with an IllegalArgumentException whose message names the
		// operator.
		for (String op : new String[] { "regexp", "containsField" }) {
			try {
				ids("name", op, "'A'");
				fail(op);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(op));
			}
		}
		try {
			// The sort field qty has no mapping in this builder, and the error names it.
			new JPAQueryFetchResponseBuilder(request(null, null, null, "qty", "name"), new JPAQuery(em).from(QItem.item))
					.addFieldMapping("name", QItem.item.name).build();
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("qty"));
		}
		try {
			// The JPA builder rejects notEqual, although the Criteria path accepts it in
			// hibernateLeafOperators.
			new JPAQueryFetchResponseBuilder(request("{operator:'and',criteria:[{fieldName:'name',operator:'notEqual',value:'Apple'}]}",
					null, null, null, "name"), new JPAQuery(em).from(QItem.item)).addFieldMapping(QItem.item).build();
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("notEqual"));
		}
		QueryResult<Object> result = new QueryResult<Object>();
		result.setResult(Arrays.<Object> asList("Apple"));
		try {
			// A result row that is not a map cannot be matched to fields, so the conversion
			// throws.
			FetchUtils.toFetchResponse(request(null, null, null, null, "name"), result);
			fail();
		} catch (IllegalArgumentException e) {
			// only rows that are maps
		}
	}
}
