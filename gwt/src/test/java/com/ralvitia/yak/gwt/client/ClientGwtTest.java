/*
 * Runs inside a GWT test module with SmartGWT initialised, and exercises the yak client library
 * end to end. It covers a remote data source that turns SmartGWT requests into FetchRequest
 * objects, a list-backed source and a locally built source. It also covers column helpers that
 * produce form items and grid fields, the validators, decimal items with forms and values
 * managers, activity mapping with place tokens, the RPC and value-map templates, and lazily built
 * layouts. Each test builds its own widgets. testDataSources is asynchronous: every fetch starts
 * inside the previous callback, and only the innermost one ends the test.
 */
package com.ralvitia.yak.gwt.client;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.activity.shared.ActivityManager;
import com.google.gwt.activity.shared.ActivityMapper;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.ralvitia.yak.gwt.client.datasource.ListDataSource;
import com.ralvitia.yak.gwt.client.datasource.LocalDataSource;
import com.ralvitia.yak.gwt.client.datasource.YakDataSource;
import com.ralvitia.yak.gwt.client.datasource.YakDataSourceRecord;
import com.ralvitia.yak.gwt.client.mvp.ActivityProvider;
import com.ralvitia.yak.gwt.client.mvp.EmptyTokenizer;
import com.ralvitia.yak.gwt.client.mvp.MapperBuilder;
import com.ralvitia.yak.gwt.client.mvp.ParamMapToken;
import com.ralvitia.yak.gwt.client.mvp.YakPlace;
import com.ralvitia.yak.gwt.client.security.ClientUser;
import com.ralvitia.yak.gwt.client.support.LazyLayout;
import com.ralvitia.yak.gwt.client.support.LazyWindow;
import com.ralvitia.yak.gwt.client.ui.*;
import com.ralvitia.yak.gwt.client.util.*;
import com.ralvitia.yak.gwt.client.validator.BigDecimalValidator;
import com.ralvitia.yak.gwt.client.validator.ByteCountValidator;
import com.ralvitia.yak.gwt.client.validator.CompareValidator;
import com.ralvitia.yak.gwt.shared.datasource.FetchRequest;
import com.ralvitia.yak.gwt.shared.datasource.FetchRespStat;
import com.ralvitia.yak.gwt.shared.datasource.FetchResponse;
import com.ralvitia.yak.gwt.shared.datasource.FetchSortSpecifier.FetchSortDirection;
import com.ralvitia.yak.gwt.shared.model.HasMapping;
import com.smartgwt.client.SmartGwtEntryPoint;
import com.smartgwt.client.data.*;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.WidgetCanvas;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.*;
import com.smartgwt.client.widgets.grid.ListGrid;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.*;

/** The client widgets, data sources and helpers, compiled to JavaScript and run with SmartClient loaded. */
public class ClientGwtTest extends GWTTestCase {

	@Override
	public String getModuleName() {
		// Names the GWT module whose compiled code these tests run in. The harness loads this
		// module before any test method runs.
		return "com.ralvitia.yak.gwt.YakGwtTest";
	}

	@Override
	protected void gwtSetUp() {
		// Runs before every test method, so each test starts with SmartGWT's entry point loaded
		// before it creates widgets or data sources.
		new SmartGwtEntryPoint().onModuleLoad();
	}

	/**
	 * Minimal HasMapping row for ListDataSource. convertToMap exposes only the key name, so grid
	 * records built from it carry just that attribute.
	 */
	static class Row implements HasMapping {
		final String name;

		Row(String name) {
			this.name = name;
		}

		public Map<String, Serializable> convertToMap() {
			Map<String, Serializable> m = new HashMap<String, Serializable>();
			m.put("name", name);
			return m;
		}

		public void updateFromMap(Map<String, Serializable> map) {
		}
	}

	/**
	 * A YakDataSource whose fetchData answers in-process. It keeps the last FetchRequest so the
	 * test can inspect what the client sent. When down is set, it fails the callback instead of
	 * answering.
	 */
	static class Server extends YakDataSource {
		FetchRequest last;
		boolean down;

		Server() {
			// These two fields, in this order, come back as the request's fields in the first
			// assertion block. This shows the requested fields are taken from the data source's
			// declared fields.
			setFields(new DataSourceTextField("name"), new DataSourceIntegerField("qty"));
		}

		@Override
		public void fetchData(FetchRequest request, AsyncCallback<FetchResponse> callback) {
			// Recorded before the down check, so a failing call is captured too.
			last = request;
			if (down) {
				callback.onFailure(new RuntimeException("down"));
				return;
			}
			// Returns a fixed two-row page: {"a",1} and {"b",2} positioned against name and qty.
			// It reports totalRows 9, so the client sees a partial page. The statistics record
			// count of 9 is what getStatistics reports afterwards.
			FetchResponse r = new FetchResponse();
			r.setFields(new String[] { "name", "qty" });
			r.setData(Arrays.<Serializable[]> asList(new Serializable[] { "a", 1 }, new Serializable[] { "b", 2 }));
			r.setStartRow(0);
			r.setEndRow(2);
			r.setTotalRows(9);
			r.setStat(new FetchRespStat());
			// getStat() is read back right after setStat, so the order of these two lines matters.
			r.getStat().setRecordCount(9L);
			callback.onSuccess(r);
		}
	}

	/**
	 * FormItem and ListGridField are both DataClass, so one helper reads the raw valueMap
	 * attribute of either and turns it into a Java Map.
	 */
	private static Map<?, ?> valueMap(com.smartgwt.client.core.DataClass o) {
		return JSOHelper.convertToMap(o.getAttributeAsJavaScriptObject("valueMap"));
	}

	private static String error(DynamicForm form, String field) {
		// String.valueOf turns a missing error entry into the text null, so a wrong expectation
		// fails as a plain mismatch rather than throwing.
		return String.valueOf(form.getErrors().get(field));
	}

	/**
	 * Chains four fetches: a successful server fetch, a failed server fetch, a list fetch through
	 * a ListGrid, and a local fetch. Each next step starts in the previous callback, so the order
	 * is fixed and a failing assertion stops the chain before finishTest.
	 */
	public void testDataSources() {
		final Server server = new Server();
		final ListDataSource list = new ListDataSource();
		list.setData(Arrays.asList(new Row("x"), new Row("y"), new Row("z")));
		final LocalDataSource local = new LocalDataSource() {
			@Override
			protected List<? extends Record> buildRecords() {
				YakDataSourceRecord r = new YakDataSourceRecord();
				r.setAttributes(Collections.singletonMap("name", "built"));
				return Arrays.asList(r);
			}
		};
		// These request properties set the window 0-2 and a descending sort on qty. The assertions
		// expect them to arrive unchanged in the FetchRequest as startRow 0, endRow 2 and sort qty
		// Desc.
		DSRequest props = new DSRequest();
		props.setStartRow(0);
		props.setEndRow(2);
		props.setSortBy(new SortSpecifier[] { new SortSpecifier("qty", SortDirection.DESCENDING) });
		// Gives the whole callback chain 20000 ms to reach finishTest before the harness fails the
		// test.
		delayTestFinish(20000);
		// The Criteria name=a is serialised into criteriaJSON. The check only looks for the key
		// and the quoted value, not an exact JSON text.
		server.fetchData(new Criteria("name", "a"), new DSCallback() {
			public void execute(DSResponse response, Object rawData, DSRequest request) {
				Record[] rows = response.getData();
				assertEquals(2, rows.length);
				// Row 1 is {"b",2} matched against fields name and qty, so qty arrives as an
				// integer attribute.
				assertEquals("b", rows[1].getAttribute("name"));
				assertEquals(2, (int) rows[1].getAttributeAsInt("qty"));
				// The total comes from the response's totalRows, 9, not from the two rows
				// delivered.
				assertEquals(9, (int) response.getTotalRows());
				assertEquals(9L, (long) server.getStatistics().getRecordCount());
				FetchRequest sent = server.last;
				assertTrue(sent.getCriteriaJSON(), sent.getCriteriaJSON().contains("name") && sent.getCriteriaJSON().contains("\"a\""));
				assertEquals(0, (int) sent.getStartRow());
				assertEquals(2, (int) sent.getEndRow());
				assertEquals("qty", sent.getSorts()[0].getField());
				assertEquals(FetchSortDirection.Desc, sent.getSorts()[0].getDirection());
				assertEquals(Arrays.asList("name", "qty"), Arrays.asList(sent.getFields()));
				// Set before the second fetch, so the next call goes through the failure path.
				server.down = true;
				server.fetchData(null, new DSCallback() {
					public void execute(DSResponse response, Object rawData, DSRequest request) {
						// On failure, the data source still calls back, with no rows and a total
						// of 0. The statistics keep the record count of 9 from the earlier
						// success, so a failure does not reset them.
						assertEquals(0, response.getData().length);
						assertEquals(0, (int) response.getTotalRows());
						assertEquals(9L, (long) server.getStatistics().getRecordCount());
						// A grid bound to the list-backed source. Its three Rows give a total of
						// 3, with z at index 2.
						final ListGrid grid = new ListGrid();
						grid.setDataSource(list);
						grid.fetchData(null, new DSCallback() {
							public void execute(DSResponse response, Object rawData, DSRequest request) {
								assertEquals(3, grid.getTotalRows());
								assertEquals("z", grid.getRecordList().get(2).getAttribute("name"));
								// endRow is exclusive
								assertEquals(3, (int) response.getEndRow());
								// LocalDataSource takes its records from buildRecords. The
								// override returns one record, so the response's end row is 1.
								local.fetchData(null, new DSCallback() {
									public void execute(DSResponse response, Object rawData, DSRequest request) {
										assertEquals("built", response.getData()[0].getAttribute("name"));
										assertEquals(1, (int) response.getEndRow());
										finishTest();
									}
								});
							}
						});
					}
				});
			}
		}, props);
	}

	/**
	 * Enum constants for EnumColumnHelper to look up by name.
	 */
	enum Size {
		S, M
	}

	public void testColumnHelpers() {
		// Text column of length 4 with an overridden domain. The form item's value map shows R as
		// "R Red", so createFormItem asks fill for labels with the value inside. G maps to Green
		// either way.
		TextColumnHelper color = new TextColumnHelper("color", "Color", 4) {
			@Override
			public DomainClientSupport<String> getDomain() {
				return new DomainClientSupport<String>() {
					@Override
					protected void fill(Map<String, String> map, boolean valueWithinLabel) {
						map.put("R", valueWithinLabel ? "R Red" : "Red");
						map.put("G", "Green");
					}
				};
			}
		}.addItem("", "All").hint("pick one");
		FormItem text = color.createFormItem();
		DynamicForm form = new DynamicForm();
		// showHintIcon(false) is applied after the text item was already created. The later
		// assertion on text only checks that it carries an icons attribute.
		SelectItem select = color.showHintIcon(false).createSelectItem();
		form.setFields(text);
		assertTrue(text instanceof TextItem);
		assertEquals("Color", text.getTitle());
		Map<?, ?> vm = valueMap(text);
		assertEquals("All", vm.get(""));
		assertEquals("R Red", vm.get("R"));
		assertEquals(3, vm.size());
		assertNotNull(text.getAttributeAsJavaScriptObject("icons"));
		assertEquals("pick one", select.getAttribute("hint"));
		// validate() must reject this four-character value containing a CJK character for the
		// length-4 column.
		form.setValue("color", "ABC\u4e2d");
		assertFalse(form.validate());
		assertEquals("Green", color.createField().getValueMap().get("G"));
		// Each call to createField builds a new field. Its length comes from the helper's length
		// argument, 4.
		assertEquals(4, (int) color.createField().getLength());
		assertEquals("Green", valueMap(color.createLGField()).get("G"));

		assertTrue(new TextColumnHelper("t", "T", 5).asLabel().createFormItem() instanceof StaticTextItem);
		assertTrue(new TextColumnHelper("t", "T", 5).asPassword().createFormItem() instanceof PasswordItem);
		assertTrue(new TextColumnHelper("t", "T", 5).asTextArea().createFormItem() instanceof TextAreaItem);
		// The mask groups a 19-character card number as four blocks of four digits separated by
		// spaces.
		assertEquals("#### #### #### ####", ((TextItem) new TextColumnHelper("t", "T", 19).asCardNumber().createFormItem()).getMask());
		assertNotNull(new TextColumnHelper("t", "T", 8).asDate().createFormItem().getAttributeAsJavaScriptObject("icons"));

		// The last argument, 2, appears as two zeros after the point in the form item's pattern.
		DecimalColumnHelper amount = new DecimalColumnHelper("amt", "Amount", 10, BigDecimal.ZERO, null, 2);
		assertEquals("0.00", ((DecimalItem) amount.createFormItem()).getPattern());
		// The flag is stored as the string "true" on the data source field.
		assertEquals("true", amount.createField().getAttribute("isBigDecimal"));
		assertEquals(Alignment.RIGHT, amount.createLGField().getAlign());
		assertTrue(amount.asLabel().createFormItem() instanceof StaticTextItem);

		// The two flags select the item type: (true,false) gives DateItem, (true,true) gives
		// DateTimeItem, and (false,true) gives TimeItem.
		assertTrue(new DateColumnHelper("d", "D", true, false).createFormItem() instanceof DateItem);
		assertTrue(new DateColumnHelper("d", "D", true, true).createFormItem() instanceof DateTimeItem);
		assertTrue(new DateColumnHelper("d", "D", false, true).createFormItem() instanceof TimeItem);
		assertEquals(FieldType.DATE, new DateColumnHelper("d", "D", true, false).createField().getType());
		Record dated = new Record();
		// 86400000 ms is one day after the epoch. fromRecord returns a Date equal to the stored
		// one.
		dated.setAttribute("d", new java.util.Date(86400000L));
		assertEquals(new java.util.Date(86400000L), new DateColumnHelper("d", "D", true, false).fromRecord(dated));
		// a time-only column keeps its time through validation
		DateColumnHelper time = new DateColumnHelper("t", "T", false, true);
		// A client-only DataSource carrying the time field, so the form validates against the
		// field's type with no server.
		DataSource times = new DataSource();
		times.setClientOnly(true);
		times.setFields(time.createField());
		DynamicForm timeForm = new DynamicForm();
		timeForm.setDataSource(times);
		timeForm.setFields(time.createFormItem());
		timeForm.setValue("t", "10:30");
		timeForm.validate();
		assertEquals("10:30", DateTimeFormat.getFormat("HH:mm").format((java.util.Date) timeForm.getValues().get("t")));
		assertTrue(new BooleanColumnHelper("b", "B").createFormItem() instanceof CheckboxItem);
		assertEquals(FieldType.BOOLEAN, new BooleanColumnHelper("b", "B").createField().getType());
		// addUnselectedItem and valueMap chain on the helper. getEnumByName maps the name "M" back
		// to Size.M.
		EnumColumnHelper<Size> size = new EnumColumnHelper<Size>("s", "S", Size.class).addUnselectedItem().valueMap("S", "M");
		assertTrue(size.createFormItem() instanceof SelectItem);
		assertEquals(FieldType.ENUM, size.createField().getType());
		assertEquals(Size.M, size.getEnumByName("M"));
	}

	public void testValidators() {
		DynamicForm form = new DynamicForm();
		TextItem bytes = new TextItem("bytes");
		// With gbk each CJK character counts 2 bytes. "ab" plus one character is 1+1+2 = 4 and
		// passes. "abc" plus one character is 5 and fails, and the message reports 5.
		bytes.setValidators(new ByteCountValidator(4, "gbk"));
		TextItem low = new TextItem("low", "Low");
		TextItem high = new TextItem("high");
		// Compares against the low field of the same form, and the message uses that field's
		// title, Low. "c" > "b" passes, while "a" > "b" fails.
		high.setValidators(new CompareValidator<String>(CompareValidator.Operator.GT, form, "low"));
		TextItem date = new TextItem("date");
		// The upper bound is inclusive: 20201231 passes, 20210101 does not.
		date.setValidators(new DateValidator("20200101", "20201231"));
		TextItem dec = new TextItem("dec");
		// Ranges from 1 to 10 with one decimal place. 9.5 passes, 10.5 exceeds the maximum, 0.5 is
		// below the minimum, 1.25 has two decimals, and x is not a number.
		dec.setValidators(new BigDecimalValidator(BigDecimal.ONE, BigDecimal.TEN, 1));
		form.setFields(bytes, low, high, date, dec);

		form.setValue("bytes", "ab\u4e2d");
		form.setValue("low", "b");
		form.setValue("high", "c");
		form.setValue("date", "20201231");
		form.setValue("dec", "9.5");
		assertTrue(form.validate());

		form.setValue("bytes", "abc\u4e2d");
		form.setValue("high", "a");
		form.setValue("date", "20210101");
		form.setValue("dec", "10.5");
		assertFalse(form.validate());
		assertEquals("At most 4 bytes in gbk; this has 5", error(form, "bytes"));
		assertEquals("Must be greater than Low", error(form, "high"));
		assertTrue(form.hasFieldErrors("date"));
		assertEquals("Must be at most 10", error(form, "dec"));
		String[][] bad = { { "0.5", "Must be at least 1" }, { "1.25", "At most 1 digits after the decimal point" },
				{ "x", "Not a valid number" } };
		// The result of validate is ignored here; only the message left for dec is checked for
		// each bad value.
		for (String[] b : bad) {
			form.setValue("dec", b[0]);
			form.validate();
			assertEquals(b[1], error(form, "dec"));
		}
	}

	public void testDecimalAndForms() {
		DecimalItem amount = new DecimalItem();
		amount.setName("amt");
		amount.setPattern("0.00");
		amount.setPrecision(2);
		YakDynamicForm form = new YakDynamicForm();
		form.setFields(amount, new TextItem("name"), new CheckboxItem("ok"));
		// The value is rescaled to the precision. BigDecimal.equals is scale-sensitive, so the
		// expected value is 3.50 and not 3.5.
		amount.setValue(new BigDecimal("3.5"));
		assertEquals("3.50", amount.getValueAsString());
		assertEquals(new BigDecimal("3.50"), amount.getValue());
		amount.setValue("7.1");
		assertEquals(new BigDecimal("7.10"), amount.getValue());
		// Text that is not a number leaves the previous value, 7.10, in place.
		amount.setValue("abc");
		assertEquals("7.10", amount.getValueAsString());
		// Numbers are formatted with the pattern, so 1.5 becomes 1.50. Non-numbers are returned as
		// their text.
		DecimalFormatter fmt = new DecimalFormatter("0.00");
		assertEquals("1.50", fmt.formatValue(1.5, null, null, null));
		assertEquals("x", fmt.formatValue("x", null, null, null));

		Map<String, Object> in = new HashMap<String, Object>();
		in.put("name", "Ann");
		in.put("ok", true);
		// in has no amt key, yet getValues still reports 7.10 for amt. The value set earlier on
		// the item survives setValues.
		form.setValues(in);
		Map<?, ?> out = form.getValues();
		assertEquals("Ann", out.get("name"));
		assertEquals(Boolean.TRUE, out.get("ok"));
		assertEquals(new BigDecimal("7.10"), out.get("amt"));
		// typed text with more decimals than the precision is rounded to it
		amount.setValue((Object) "1.234");
		assertEquals(new BigDecimal("1.23"), amount.getValue());
		assertEquals(new BigDecimal("1.23"), form.getValues().get("amt"));

		DynamicForm f1 = new DynamicForm();
		f1.setFields(new TextItem("a"));
		DynamicForm f2 = new DynamicForm();
		f2.setFields(new TextItem("b"));
		// The manager spreads setValues across member forms by field name: a goes to f1 and b to
		// f2. getValues gathers them back into a map equal to the input.
		YakValuesManager vm = new YakValuesManager();
		vm.addMember(f1);
		vm.addMember(f2);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("a", "1");
		values.put("b", "2");
		vm.setValues(values);
		assertEquals("2", f2.getValue("b"));
		assertEquals(values, vm.getValues());
	}

	static class PlaceA extends YakPlace {
	}

	static class PlaceB extends Place {
	}

	/**
	 * A BasicView that counts createCanvas calls and records the last place shown. cleanView
	 * returns dirty, which the activity hands back from mayStop.
	 */
	static class View extends BasicView<PlaceA> {
		int built;
		PlaceA shown;
		String dirty;

		@Override
		protected void createCanvas() {
			built++;
		}

		@Override
		public void updateView(PlaceA place) {
			shown = place;
		}

		@Override
		public String cleanView() {
			return dirty;
		}
	}

	public void testMvpAndClientFactory() {
		View view = new View();
		final Activity other = new com.google.gwt.activity.shared.AbstractActivity() {
			public void start(com.google.gwt.user.client.ui.AcceptsOneWidget panel,
					com.google.gwt.event.shared.EventBus eventBus) {
			}
		};
		// PlaceA is served by the view itself, and PlaceB by a provider that always returns other.
		ActivityMapper mapper = new MapperBuilder().addMapping(PlaceA.class, view)
				.addMapping(PlaceB.class, new ActivityProvider() {
					public Activity getActivity(Place place) {
						return other;
					}
				}).build();
		PlaceA place = new PlaceA();
		Activity activity = mapper.getActivity(place);
		SimplePanel panel = new SimplePanel();
		// Starting the activity puts the view into the panel and passes the place to updateView.
		activity.start(panel, new com.google.gwt.event.shared.SimpleEventBus());
		assertSame(view, panel.getWidget());
		assertSame(place, view.shown);
		mapper.getActivity(place).start(panel, null);
		// A second lookup and start with the same place does not rebuild: built stays at 1.
		assertEquals(1, view.built);
		// A null from cleanView makes mayStop return null, so no confirmation is requested.
		assertNull(activity.mayStop());
		view.dirty = "unsaved";
		assertEquals("unsaved", activity.mayStop());
		// "" from cleanView lets the place change with no confirm
		view.dirty = "";
		// Records any confirmation message. The delegate answers false, so a request for
		// confirmation would block the change of place.
		final String[] asked = { null };
		com.google.gwt.event.shared.SimpleEventBus bus = new com.google.gwt.event.shared.SimpleEventBus();
		PlaceController places = new PlaceController(bus, new PlaceController.DefaultDelegate() {
			public boolean confirm(String message) {
				asked[0] = message;
				return false;
			}
		});
		// The ActivityManager listens on the same bus as the PlaceController, so goTo consults the
		// current activity's mayStop before switching.
		new ActivityManager(mapper, bus).setDisplay(panel);
		places.goTo(place);
		places.goTo(new PlaceB());
		// No confirmation was asked and the move to PlaceB went through, because the empty string
		// counted as no message.
		assertNull(asked[0]);
		assertTrue(places.getWhere() instanceof PlaceB);
		assertSame(other, mapper.getActivity(new PlaceB()));
		// A plain YakPlace has no mapping even though PlaceA extends it, so the lookup does not
		// fall back to a supertype.
		assertNull(mapper.getActivity(new YakPlace()));

		YakPlace token = new YakPlace().addParam("q", "50% off").addParam("id", "7");
		// Parameters come out as id before q, the reverse of insertion order. Values are
		// percent-encoded, so % becomes %25 and a space becomes %20.
		assertEquals("id=7&q=50%25%20off", token.toString());
		// Parsing the token decodes the values again, and getParamAsInteger converts "7" to 7.
		ParamMapToken back = new ParamMapToken(token.toString());
		assertEquals("50% off", back.getParam("q"));
		assertEquals(7, (int) back.getParamAsInteger("id"));
		// The empty tokenizer returns "" for any place.
		assertEquals("", new EmptyTokenizer<YakPlace>() {
			public YakPlace getPlace(String t) {
				return null;
			}
		}.getToken(token));

		ClientFactory factory = new ClientFactory();
		final ClientUser[] seen = { null };
		// The handler runs during fireEvent, so seen is set as soon as fireEvent returns.
		factory.getEventBus().addHandler(LoggedInEvent.TYPE, new LoggedInEvent.LoggedInHandler() {
			public void onLogin(LoggedInEvent event) {
				seen[0] = event.getUser();
			}
		});
		ClientUser user = new ClientUser();
		factory.getEventBus().fireEvent(new LoggedInEvent(user));
		assertSame(user, seen[0]);
		// goTo on the factory moves its PlaceController, whose getWhere then returns the same
		// token object.
		factory.goTo(token);
		assertSame(token, factory.getPlaceController().getWhere());
	}

	public void testRpcTemplates() {
		final List<AsyncCallback<String>> calls = new ArrayList<AsyncCallback<String>>();
		final List<String> seen = new ArrayList<String>();
		// execute only stores the callback, so the test decides when each call completes and can
		// check the disabled state in between.
		RPCExecutor<String> executor = new RPCExecutor<String>() {
			@Override
			public void execute(AsyncCallback<String> callback) {
				calls.add(callback);
			}

			@Override
			public void onSuccess(String result) {
				seen.add(result);
			}

			@Override
			public void onFailure() {
				seen.add("failed");
			}
		};
		Canvas canvas = new Canvas();
		TextItem item = new TextItem("x");
		new DynamicForm().setFields(item);
		// While a call is pending, both the canvas and the form item are disabled. Success
		// re-enables them and forwards the result to onSuccess. Failure re-enables them and calls
		// the no-argument onFailure, giving the order ok then failed.
		RPCTemplate.call(executor, canvas, item);
		assertTrue(canvas.isDisabled() && item.getDisabled());
		calls.get(0).onSuccess("ok");
		assertFalse(canvas.isDisabled() || item.getDisabled());
		RPCTemplate.call(executor, canvas, item);
		assertTrue(canvas.isDisabled());
		calls.get(1).onFailure(new RuntimeException("down"));
		assertFalse(canvas.isDisabled() || item.getDisabled());
		assertEquals(Arrays.asList("ok", "failed"), seen);

		final int[] fetched = { 0 };
		// Answers synchronously through the callback and returns null, counting how often it is
		// asked.
		ValueMapProvider provider = new ValueMapProvider() {
			public LinkedHashMap<String, String> getValueMap(AsyncCallback<LinkedHashMap<String, String>> callback) {
				fetched[0]++;
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("k", "Key");
				callback.onSuccess(map);
				return null;
			}
		};
		SelectItem first = new SelectItem("first");
		SelectItem second = new SelectItem("second");
		new DynamicForm().setFields(first, second);
		ValueMapTemplate.assign(first, provider);
		ValueMapTemplate.assign(second, provider);
		// Two assignments with the same provider called getValueMap once. The second select still
		// receives the map and is left enabled.
		assertEquals(1, fetched[0]);
		assertEquals("Key", valueMap(second).get("k"));
		assertFalse(second.getDisabled());
	}

	public void testLayouts() {
		LayoutContainer container = new LayoutContainer();
		Label plain = new Label("plain");
		// A plain GWT Label is wrapped in a WidgetCanvas, which is what getWidget returns.
		container.setWidget(plain);
		Canvas wrapper = (Canvas) container.getWidget();
		assertTrue(wrapper instanceof WidgetCanvas);
		Canvas next = new Canvas();
		// Replacing the widget hides the previous wrapper and shows the new canvas once the
		// container is drawn.
		container.setWidget(next);
		container.draw();
		assertSame(next, container.getWidget());
		assertFalse(wrapper.isVisible());
		assertTrue(next.isVisible());

		final int[] built = { 0, 0, 0 };
		LazyCanvas<Canvas> lazy = new LazyCanvas<Canvas>() {
			@Override
			protected Canvas createCanvas() {
				built[0]++;
				return new Canvas();
			}
		};
		// Showing twice still builds the canvas once, and the built canvas becomes the first
		// child.
		lazy.show();
		lazy.show();
		assertSame(lazy.getCanvas(), lazy.getChildren()[0]);
		LazyLayout layout = new LazyLayout() {
			@Override
			protected void createCanvas() {
				built[1]++;
			}
		};
		LazyWindow window = new LazyWindow() {
			@Override
			protected void createCanvas() {
				built[2]++;
			}
		};
		// Each lazy type's createCanvas runs on the first ensureCanvas only. Each counter ends at
		// 1, which Arrays.toString renders as [1, 1, 1].
		layout.ensureCanvas();
		layout.ensureCanvas();
		window.ensureCanvas();
		window.ensureCanvas();
		assertEquals("[1, 1, 1]", Arrays.toString(built));
		container.destroy();
		lazy.destroy();
	}
}
