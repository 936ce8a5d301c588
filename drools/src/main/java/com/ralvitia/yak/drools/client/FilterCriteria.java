/*
 * Serializable mirror of a SmartGWT criterion tree that converts in both directions. A node is
 * either a field test (fieldName, operator, value) or an AND/OR group whose children sit in
 * criteria. fromCriterion walks a Criterion recursively, looking up each field in the DataSource
 * and typing the value from that field's isBigDecimal and type attributes. toCriterion walks back
 * the other way. Its helper rebuildCriteriaValue writes those same attribute names onto the
 * rebuilt criteria, and it stores BigDecimal values as strings.
 */
package com.ralvitia.yak.drools.client;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criterion;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.RelativeDate;
import com.smartgwt.client.types.OperatorId;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * serializable version of smartGWT {@link com.smartgwt.client.data.Criterion}
 *
 */
public class FilterCriteria implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	// for solo field criteria
	protected String fieldName;
	/**
	 * Holds a comparison operator for a field test and AND or OR for a group.
	 */
	protected OperatorId operator;
	protected Serializable value;
	
	// for AND/OR
	protected List<FilterCriteria> criteria;
	
	public FilterCriteria(){
		super();
	}
	
	public FilterCriteria(String fieldName, OperatorId operator, Serializable value){
		this.fieldName = fieldName;
		this.operator = operator; 
		this.value = value;
	}

	/**
	 * The assert only runs when assertions are enabled. Arrays.asList returns a fixed-size list,
	 * so adding to criteria later throws UnsupportedOperationException.
	 */
	public FilterCriteria(OperatorId operator, FilterCriteria ...fcs) {
		assert operator == OperatorId.AND || operator == OperatorId.OR;
		this.operator = operator;
		this.criteria = Arrays.asList(fcs);
	}

	public String getFieldName() {
		return fieldName;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public OperatorId getOperator() {
		return operator;
	}

	public void setOperator(OperatorId operator) {
		this.operator = operator;
	}

	public Serializable getValue() {
		return value;
	}

	public void setValue(Serializable value) {
		this.value = value;
	}

	public List<FilterCriteria> getCriteria() {
		return criteria;
	}

	public void setCriteria(List<FilterCriteria> criteria) {
		this.criteria = criteria;
	}
	
	// --- convert AdvancedCriteria --------------------------------------------------------------------------
	
	/** convert Criterion to FilterCriteria 
	 * !!! isBigDecimal, type must be set as attribute !!!
	 * */
	public static FilterCriteria fromCriterion(Criterion cri, DataSource ds) {

		FilterCriteria fc = new FilterCriteria();
		
		fc.setFieldName(cri.getFieldName());
		// For value-bearing operators the field must exist in ds, because its attributes are read
		// directly below.
		DataSourceField field = ds.getField(fc.getFieldName());
		
		fc.setOperator(cri.getOperator());
		
		Serializable value = null; 
		
		switch (cri.getOperator()) {
		
			case EQUALS:
			case NOT_EQUAL:
			case GREATER_THAN:
			case GREATER_OR_EQUAL:
			case LESS_THAN:
			case LESS_OR_EQUAL:
			case IREGEXP:
			case REGEXP:
			case IEQUALS:
			case EQUALS_FIELD:
			case NOT_EQUAL_FIELD:
			case GREATER_THAN_FIELD:
			case LESS_THAN_FIELD:
			case GREATER_OR_EQUAL_FIELD:
			case LESS_OR_EQUAL_FIELD:
			case CONTAINS_FIELD:
			case NOT_CONTAINS_FIELD:
				// A BigDecimal field is rebuilt from the value's string form, e.g. "12.50" becomes
				// BigDecimal 12.50 and keeps its scale of two.
				if(field.getAttribute("isBigDecimal") != null){
					value = new BigDecimal(cri.getValueAsString());
				}
				else if("datetime".equals(field.getAttribute("type"))){
					// a date given as text is parsed into a Date
					Object object = cri.getValues().get("value");
					// Text must match the yyyy-MM-dd HH:mm pattern, or parse throws. Any
					// non-string value, such as a relative date, is stored unchanged.
					if(object instanceof String){
						value = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm").parse((String)object);
					}
					else{
						// RelativeDate
						value = (Serializable) object;
					}
				}
				else{
					value = (Serializable) cri.getValues().get("value");
				}
				break;
				
			case BETWEEN:
				// BETWEEN stores a two-element list in start, end order; toCriterion reads it back
				// by index 0 and 1.
				ArrayList<Serializable> arrays = new ArrayList<Serializable>();
				if(field.getAttribute("isBigDecimal") != null){
					arrays.add(new BigDecimal(cri.getAttribute("start")));
					arrays.add(new BigDecimal(cri.getAttribute("end")));
				}
				else{
					arrays.add((Serializable) cri.getValues().get("start"));
					arrays.add((Serializable) cri.getValues().get("end"));
				}
				value = arrays;
				break;
				
			case IS_NULL:
			case NOT_NULL:
			case STARTS_WITH:
			case ENDS_WITH:
			case NOT_STARTS_WITH:
			case NOT_ENDS_WITH:
				// These operators keep the value as a plain string whatever the field type.
				value = cri.getValueAsString();
				break;
				
			case AND:
			case OR:
				// logical AND/OR
				ArrayList<FilterCriteria> subs = new ArrayList<FilterCriteria>();
				// Each child is converted recursively against the same DataSource. value stays
				// null for a group node.
				for(Criterion sub : cri.getCriteria()){
					subs.add(fromCriterion(sub, ds));
				}
				fc.setCriteria(subs);
				break;
			
			case NOT:
			case INOT_EQUAL:
			case ICONTAINS:
			case ISTARTS_WITH:
			case IENDS_WITH:
			case INOT_CONTAINS:
			case INOT_STARTS_WITH:
			case INOT_ENDS_WITH:
			case IBETWEEN_INCLUSIVE:
			case IN_SET:
			case NOT_IN_SET:
			case BETWEEN_INCLUSIVE:
			case IEQUALS_FIELD:
			case INOT_EQUAL_FIELD:
			case CONTAINS:
			case NOT_CONTAINS:
			case STARTS_WITH_FIELD:
			case ENDS_WITH_FIELD:
			case ICONTAINS_FIELD:
			case ISTARTS_WITH_FIELD:
			case IENDS_WITH_FIELD:
			case NOT_STARTS_WITH_FIELD:
			case NOT_ENDS_WITH_FIELD:
			case INOT_CONTAINS_FIELD:
			case INOT_STARTS_WITH_FIELD:
			case INOT_ENDS_WITH_FIELD:
				// Listed unsupported operators throw with the operator's name. Any operator not
				// named in a case skips the switch and ends with a null value.
				throw new IllegalArgumentException(String.valueOf(fc.getOperator()));
		}
		
		fc.setValue(value);

		return fc;
	}
	
	/**
	 * Writes one value under key ("value", "start" or "end"). A BigDecimal is flagged with
	 * isBigDecimal, then stored as its string, e.g. 3.10 as "3.10". A Map becomes a RelativeDate
	 * built from its value entry and flags type datetime. A Date is stored as is.
	 */
	private static void rebuildCriteriaValue(AdvancedCriteria criteria, Serializable value, String key) {
		if (value instanceof BigDecimal) {
			criteria.setAttribute("isBigDecimal", "true");
		} else if (value instanceof Map) {
			@SuppressWarnings("rawtypes")
			Map map = (Map) value;
			RelativeDate date = new RelativeDate(map.get("value").toString());
			criteria.setAttribute("type", "datetime");
			criteria.setAttribute(key, date);
			return;
		} else if (value instanceof Date) {
			criteria.setAttribute(key, (Date) value);
			return;
		}
		// Reached for BigDecimal and for every value that is neither a Map nor a Date; a null
		// value would throw a NullPointerException here.
		criteria.setAttribute(key, value.toString());
	}
	
	/** convert FilterCriteria to Criterion 
	 * !!! isBigDecimal, type must be set as attribute !!!
	 * */
	public static AdvancedCriteria toCriterion(FilterCriteria filterCriteria) {
		AdvancedCriteria criteria = new AdvancedCriteria();
		criteria.setOperator(filterCriteria.getOperator());
		
		// A field name marks a field-test node; without one the node is handled as a group.
		if(filterCriteria.getFieldName() != null){
			criteria.setFieldName(filterCriteria.getFieldName());
			
			if(OperatorId.BETWEEN.equals(filterCriteria.getOperator())){
				@SuppressWarnings("unchecked")
				List<Serializable> list = (ArrayList<Serializable>) filterCriteria.getValue();
				rebuildCriteriaValue(criteria, list.get(0), "start");
				rebuildCriteriaValue(criteria, list.get(1), "end");
			}
			else if (filterCriteria.getValue() != null) {
				rebuildCriteriaValue(criteria, filterCriteria.getValue(), "value");
			}
		}
		else {
			List<FilterCriteria> subs = filterCriteria.getCriteria();
			List<AdvancedCriteria> subCriteria = new ArrayList<AdvancedCriteria>();
			if (subs != null && subs.size() > 0) {
				for (FilterCriteria sub : subs) {
					subCriteria.add(toCriterion(sub));
				}
				// The criteria built above is replaced by a new one made from the operator and the
				// converted children. With no children and no operator, the bare AdvancedCriteria
				// from the start is returned.
				criteria = new AdvancedCriteria(filterCriteria.getOperator(),
						subCriteria.toArray(new AdvancedCriteria[subCriteria.size()]));
			} else if (filterCriteria.getOperator() != null) {
				criteria = new AdvancedCriteria(filterCriteria.getOperator(), new AdvancedCriteria[0]);
			}
		}

		return criteria;
	}

}
