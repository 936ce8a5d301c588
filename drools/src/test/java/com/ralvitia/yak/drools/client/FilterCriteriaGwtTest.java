/*
 * Runs inside a GWT test module with SmartGWT loaded, and builds a client-only data source from
 * the strategy's filter columns. Nested SmartGWT criteria are converted to FilterCriteria and then
 * back again. The text helper flattens a converted tree into one string, so the same expected
 * value can be compared after the first conversion and after the round trip. Values are checked
 * for type as well as text: decimal columns come back as BigDecimal, outgoing decimals carry an
 * isBigDecimal attribute, and ranges go out as start and end attributes.
 */
package com.ralvitia.yak.drools.client;

import com.google.gwt.junit.client.GWTTestCase;
import com.ralvitia.yak.gwt.client.ui.ColumnHelper;
import com.ralvitia.yak.gwt.client.ui.DecimalColumnHelper;
import com.ralvitia.yak.gwt.client.ui.TextColumnHelper;
import com.smartgwt.client.SmartGwtEntryPoint;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criterion;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.OperatorId;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** SmartGWT criteria to FilterCriteria and back, over a filter builder's columns. */
public class FilterCriteriaGwtTest extends GWTTestCase {

	@Override
	public String getModuleName() {
		return "com.ralvitia.yak.drools.YakDroolsTest";
	}

	@Override
	protected void gwtSetUp() {
		// Loads SmartGWT before each test builds data sources and criteria.
		new SmartGwtEntryPoint().onModuleLoad();
	}

	/**
	 * A leaf prints its field, operator and value, and a group prints its operator and then the
	 * list of its children, so a between value shows as [1, 5].
	 */
	private static String text(FilterCriteria fc) {
		if (fc.getFieldName() != null) {
			return fc.getFieldName() + " " + fc.getOperator() + " " + fc.getValue();
		}
		List<String> subs = new ArrayList<String>();
		for (FilterCriteria sub : fc.getCriteria()) {
			subs.add(text(sub));
		}
		return fc.getOperator() + subs.toString();
	}

	public void testFilterCriteria() {
		Strategy strategy = new Strategy("s");
		strategy.addDSFieldForFCL(new TextColumnHelper("name", "Name", 20));
		strategy.addDSFieldForFCL(new DecimalColumnHelper("amount", "Amount", 10, null, null, 2));
		List<DataSourceField> fields = new ArrayList<DataSourceField>();
		for (ColumnHelper<?, ?> helper : strategy.getAllDSFieldOfFCL()) {
			fields.add(helper.createField());
		}
		assertEquals(2, fields.size());
		DataSource ds = new DataSource();
		ds.setClientOnly(true);
		ds.setFields(fields.toArray(new DataSourceField[2]));

		AdvancedCriteria in = new AdvancedCriteria(OperatorId.AND, new Criterion[] {
				new Criterion("name", OperatorId.EQUALS, "Ann"),
				new Criterion(OperatorId.OR, new Criterion[] {
						new Criterion("amount", OperatorId.GREATER_THAN, "12.50"),
						new Criterion("amount", OperatorId.BETWEEN, "1", "5"),
						new Criterion("name", OperatorId.BETWEEN, "a", "m") }) });
		FilterCriteria fc = FilterCriteria.fromCriterion(in, ds);
		String expected = "AND[name EQUALS Ann, OR[amount GREATER_THAN 12.50, amount BETWEEN [1, 5], name BETWEEN [a, m]]]";
		assertEquals(expected, text(fc));
		FilterCriteria or = fc.getCriteria().get(1);
		assertEquals(new BigDecimal("12.50"), or.getCriteria().get(0).getValue());
		// The second bound of the between range is read from the list the conversion builds, and
		// here it is 5 as a BigDecimal.
		assertEquals(new BigDecimal("5"), ((List<?>) or.getCriteria().get(1).getValue()).get(1));

		AdvancedCriteria out = FilterCriteria.toCriterion(fc);
		assertEquals(OperatorId.AND, out.getOperator());
		Criterion[] orOut = out.getCriteria()[1].getCriteria();
		assertEquals(OperatorId.OR, out.getCriteria()[1].getOperator());
		assertEquals("Ann", out.getCriteria()[0].getValueAsString());
		assertEquals("12.50", orOut[0].getValueAsString());
		assertEquals("true", orOut[0].getAttribute("isBigDecimal"));
		assertEquals("5", orOut[1].getAttribute("end"));
		assertEquals("a", orOut[2].getAttribute("start"));
		assertEquals(expected, text(FilterCriteria.fromCriterion(out, ds)));

		// An operator the conversion has no mapping for must raise IllegalArgumentException, with
		// the operator's text as the message.
		try {
			FilterCriteria.fromCriterion(new Criterion("name", OperatorId.ICONTAINS, "x"), ds);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(String.valueOf(OperatorId.ICONTAINS), e.getMessage());
		}
	}
}
