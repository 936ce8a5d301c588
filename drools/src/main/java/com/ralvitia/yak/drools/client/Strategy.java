/*
 * Serializable container for one strategy. It holds a name, a description, an active flag, custom
 * functions and properties keyed by their names, aggregations keyed by name, output property
 * names, an exclusion filter and an ordered list of rule sets. The add methods insert by key, so a
 * second entry under the same name replaces the first. A transient tempData map carries working
 * data, including a ColumnHelper list under fcl_dsfield, and is rebuilt lazily after
 * deserialisation.
 */
package com.ralvitia.yak.drools.client;

import com.ralvitia.yak.gwt.client.ui.ColumnHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Strategy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String desc;
	private boolean active;

	// custom functions
	private Map<String, CustomFunction> customFunctions = new LinkedHashMap<String, CustomFunction>();
	
	// custom properties
	private Map<String, CustomProperty> customProperties = new LinkedHashMap<String, CustomProperty>();

	// aggregations
	private Map<String, Aggregation> aggregations;

	private List<String> outputProperities;

	/**
	 * Starts as an empty FilterCriteria with no field or operator, which toCriterion turns into a
	 * bare AdvancedCriteria.
	 */
	private FilterCriteria exclude = new FilterCriteria();

	private List<AbstractRuleSet<?>> ruleSets;
	
	// temporary transient data, not serialised
	private transient Map<String,Object> tempData = new HashMap<String, Object>();
	/**
	 * Goes through getAllTempData first, so a map left null by deserialisation is recreated before
	 * the put.
	 */
	public void addDSFieldForFCL(ColumnHelper helper){
		if(getAllTempData().get("fcl_dsfield") == null){
			this.tempData.put("fcl_dsfield", new ArrayList<ColumnHelper>());
		}
		@SuppressWarnings("unchecked")
		List<ColumnHelper> dsFields =(List<ColumnHelper>) this.tempData.get("fcl_dsfield");
		dsFields.add(helper);
	}
	/**
	 * Creates and stores an empty list on first use, so callers always get the live list and their
	 * additions persist.
	 */
	@SuppressWarnings("unchecked")
	public List<ColumnHelper> getAllDSFieldOfFCL(){
		if(getAllTempData().get("fcl_dsfield") == null){
			this.tempData.put("fcl_dsfield", new ArrayList<ColumnHelper>());
		}
		return (List<ColumnHelper>) this.tempData.get("fcl_dsfield");
	}
	public void addTempData(String key,Object value){
		getAllTempData().put(key, value);
	}
	/**
	 * Returns the live map, not a copy. A deserialised strategy starts a new one.
	 */
	public Map<String,Object> getAllTempData(){
		if(this.tempData == null){
			this.tempData = new HashMap<String, Object>();
		}
		return this.tempData;
	}
	public Strategy(){
		
	}
	public Strategy(String name) {
		this();
		this.name = name;
	}
	
	/**
	 * Keyed by getName(). A repeated name replaces the earlier function but keeps its original
	 * position in the LinkedHashMap.
	 */
	public void addCustomFunction(CustomFunction function){
		this.customFunctions.put(function.getName(), function);
	}
	
	/**
	 * Keyed by getProperty() and kept in insertion order; returns this for chaining.
	 */
	public Strategy addCustomProperty(CustomProperty prop) {
		this.customProperties.put(prop.getProperty(), prop);
		return this;
	}

	/**
	 * Created on first add as a HashMap, so its iteration order is unspecified, and
	 * getAggregations returns null until then.
	 */
	public Strategy addAggregation(Aggregation aggr) {
		if (this.aggregations == null)
			this.aggregations = new HashMap<String, Aggregation>();
		this.aggregations.put(aggr.getName(), aggr);
		return this;
	}

	/**
	 * Rule sets stay in insertion order; duplicates are allowed.
	 */
	public Strategy addRuleSet(AbstractRuleSet<?> rs) {
		if (this.ruleSets == null)
			this.ruleSets = new ArrayList<AbstractRuleSet<?>>();
		this.ruleSets.add(rs);
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public FilterCriteria getExclude() {
		return exclude;
	}

	public void setExclude(FilterCriteria exclude) {
		this.exclude = exclude;
	}

	/**
	 * Lazily recreates a null map so callers always receive a live, non-null map.
	 */
	public Map<String, CustomProperty> getCustomProperties() {
		if (customProperties == null)
			customProperties = new LinkedHashMap<String, CustomProperty>();
		return customProperties;
	}

	public List<String> getOutputProperities() {
		return outputProperities;
	}

	public void setOutputProperities(List<String> outputProperities) {
		this.outputProperities = outputProperities;
	}

	public List<AbstractRuleSet<?>> getRuleSets() {
		return ruleSets;
	}

	public void setRuleSets(List<AbstractRuleSet<?>> ruleSets) {
		this.ruleSets = ruleSets;
	}

	public Map<String, Aggregation> getAggregations() {
		return aggregations;
	}

	public void setAggregations(Map<String, Aggregation> aggregations) {
		this.aggregations = aggregations;
	}

	public Map<String, CustomFunction> getCustomFunctions() {
		if(this.customFunctions == null){
			this.customFunctions = new LinkedHashMap<String, CustomFunction>();
		}
		return customFunctions;
	}

}
