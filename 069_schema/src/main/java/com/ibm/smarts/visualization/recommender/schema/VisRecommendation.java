/*
 * Holds one chart recommendation in a serializable form: chart type, natural-language label, title
 * and description, column placements, score, unbound columns, auto-grouping, filters and
 * sentiment. Instances come from the plain constructors, from Jackson through the annotated
 * creator, or from an IRecommendedVisualization. They go out as JSON through CommonJAXBHelper or
 * as a JSONObject. The auto-grouping map, filter list and sentiment start non-null, and the
 * constructors keep those defaults when given null.
 */
package com.ibm.smarts.visualization.recommender.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.common.learning.Sentiment;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.schema.AggregationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

@JsonInclude(JsonInclude.Include.ALWAYS)
public class VisRecommendation {

	private String				chartType;
	private String				label;
	private String				title;
	private String				description;
	private List<VisColumn>	    columns;
	@JsonInclude(JsonInclude.Include.ALWAYS)
	private double					score;
	/**
	 * Overrides the class-wide ALWAYS setting, so a null unbound list is left out of Jackson
	 * output.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private List<String>			unbound;
	private boolean ruleBreaker;
	private boolean isMandatorySlotsMissing;
	/**
	 * These start as an empty map, an empty list and NONE. A recommendation built without them
	 * still produces an empty object, an empty array and a sentiment name in toJSONObject.
	 */
	private Map<String, AutoGrouping> autoGroupingMap = new HashMap<>();
	private List<BaseFilter> filters = new ArrayList<>();
	private Sentiment sentiment = Sentiment.NONE;

	/**
	 * Unlike the other grouping-aware constructors, this one keeps the caller's map itself instead
	 * of copying entries into the default map. Later changes to either side are therefore shared.
	 */
	public VisRecommendation(
			final String chartType, final String label, final String title, final String description,
			final List<VisColumn> columns,
			final Map<String, AutoGrouping> autoGroupingMap,
			final List<BaseFilter> filters) {
		this.chartType = chartType;
		this.label = label;
		this.title = title;
		this.description = description;
		this.columns = columns;
		if (autoGroupingMap != null) this.autoGroupingMap = autoGroupingMap ;
		if (filters != null) this.setFilters(filters);

	}

	public VisRecommendation(
			final String chartType, final String label, final String title, final String description,
			final List<VisColumn> columns
			) {
		this.chartType = chartType;
		this.label = label;
		this.title = title;
		this.description = description;
		this.columns = columns;
	}
	/**
	 * Leaves score at 0.0, and leaves grouping, filters and sentiment at their defaults.
	 */
	public VisRecommendation(
			final String chartType, final String label, final String title, final String description,
			final List<VisColumn> columns, final List<String> unbound, final boolean isMandatorySlotsMissing) {
		this(chartType, label, title, description,columns);
		this.unbound = unbound;
		this.isMandatorySlotsMissing = isMandatorySlotsMissing;
	}

	/**
	 * Copies the grouping entries into this object's own map. A null map or a null filter list
	 * keeps the defaults.
	 */
	public VisRecommendation(
			final String chartType, final String label, final String title, final String description,
			final List<VisColumn> columns, final List<String> unbound, final boolean isMandatorySlotsMissing,
			final Map<String, AutoGrouping> autoGroupingMap,
			final List<BaseFilter> filters) {
		this(chartType, label,title, description, columns);
		this.unbound = unbound;
		this.isMandatorySlotsMissing = isMandatorySlotsMissing;
		if(autoGroupingMap!=null) this.autoGroupingMap.putAll(autoGroupingMap);
		if(filters!=null) this.setFilters(filters);

	}

	/**
	 * Same as the five-argument form, with the score set and everything else at its default.
	 */
	public VisRecommendation(
			final String chartType, final String label, final String title, final String description,
			final List<VisColumn> columns, final double score) {
		this(chartType, label,title, description, columns);
		this.score = score;
	}

	/**
	 * Sets the score, copies the grouping entries and takes the filter list. ruleBreaker, unbound
	 * and isMandatorySlotsMissing stay at their defaults.
	 */
	public VisRecommendation(
			final String chartType, final String label, final String title, final String description,
			final List<VisColumn> columns,double score,
			final Map<String,AutoGrouping> autoGroupingMap,
			final Map<String, AggregationType> aggregationMap,
			final List<BaseFilter> filters) {
		this(chartType, label,title, description, columns);
		this.score = score;
		if(autoGroupingMap!=null) this.autoGroupingMap.putAll(autoGroupingMap);
		if(filters!=null) this.setFilters(filters);

	}

	/**
	 * Delegates to the JSON creator with isMandatorySlotsMissing false. Because score is a boxed
	 * Double, passing null fails with a NullPointerException when it is unboxed into the field.
	 */
	public VisRecommendation(
			final String chartType, final String label, final String title, final String description,
			final List<VisColumn> columns, final  Double score, final List<String> unbound,
			final Map<String, AutoGrouping> autoGroupingMap,
			final List<BaseFilter> filters) {
		this(chartType, label, title, description, columns, score, unbound, false, autoGroupingMap, filters);
	}
	/**
	 * Used by Jackson. ruleBreaker and sentiment have no parameter here, so a deserialized
	 * recommendation always has ruleBreaker false and sentiment NONE. Score is assigned after
	 * delegation because the delegated constructor leaves it at 0.0.
	 */
	@JsonCreator
	public VisRecommendation(
			@JsonProperty("chartType") final String chartType,
			@JsonProperty("label") final String label,
			@JsonProperty("title") final String title,
			@JsonProperty("description")  final String description,
			@JsonProperty("columns") final List<VisColumn> columns,
			@JsonProperty("score") final Double score,
			@JsonProperty("unbound") final List<String> unbound,
			@JsonProperty("isMandatorySlotsMissing") final boolean isMandatorySlotsMissing,
			@JsonProperty("autoGroupingMap") final  Map<String, AutoGrouping> autoGroupingMap,
			@JsonProperty("filters") final List<BaseFilter> filters
	) {
		this(chartType, label,title, description, columns, unbound, isMandatorySlotsMissing, autoGroupingMap, filters);
		this.score = score;
	}


	public boolean isMandatorySlotsMissing(){
		return isMandatorySlotsMissing;
	}

	/**
	 * chartType takes the language-independent label, while label, title and description take the
	 * natural-language texts. Each binding's aggregation is looked up by its first column id, so a
	 * binding with an empty column list throws IndexOutOfBoundsException. Each AutoGrouping is
	 * rebuilt from the source's size alone, and the filter list is taken by reference.
	 */
	public VisRecommendation(IRecommendedVisualization rv) {
		this.chartType = rv.getLabel();
		this.label = rv.getNaturalLanguageLabel();
		this.title = rv.getNaturalLanguageTitle();
		this.description = rv.getNaturalLanguageDescription();
		this.columns = rv.getColumnBindings().stream().map(b-> new VisColumn(b, rv.getAggregationMap().get(b.getColumns().get(0)))).collect(
				Collectors.toList());
		this.score = rv.getScore();
		this.autoGroupingMap.putAll(rv.getAutoGrouping().entrySet().stream()
				.collect(Collectors.toMap(e-> e.getKey(), e-> new AutoGrouping(e.getValue().size))));
		this.setFilters(rv.getBaseFilterList());
		this.setSentiment(rv.getSentiment());
	}


	/**
	 * Private, so sentiment can only be set through the IRecommendedVisualization constructor.
	 */
	private void setSentiment(Sentiment sentiment) {
		this.sentiment= sentiment;
	}

	public Sentiment getSentiment(){
		return this.sentiment;
	}


	public String getChartType() { return chartType; }

	public String getLabel() {
		return label;
	}

	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}

	/**
	 * Uses instanceof, so a subclass can compare equal. Double.compare treats NaN as equal to
	 * itself and treats 0.0 and -0.0 as different.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VisRecommendation)) return false;
		VisRecommendation that = (VisRecommendation) o;
		return Double.compare(that.getScore(), getScore()) == 0 &&
				isRuleBreaker() == that.isRuleBreaker() &&
				isMandatorySlotsMissing() == that.isMandatorySlotsMissing() &&
				Objects.equals(getChartType(), that.getChartType()) &&
				Objects.equals(getLabel(), that.getLabel()) &&
				Objects.equals(getTitle(), that.getTitle()) &&
				Objects.equals(getDescription(), that.getDescription()) &&
				Objects.equals(getColumns(), that.getColumns()) &&
				Objects.equals(getUnbound(), that.getUnbound()) &&
				Objects.equals(getAutoGroupingMap(), that.getAutoGroupingMap()) &&
				Objects.equals(getFilters(), that.getFilters()) &&
				getSentiment() == that.getSentiment();
	}


	@Override
	public int hashCode() {
		return Objects.hash(getChartType(), getLabel(), getTitle(), getDescription(), getColumns(), getScore(),
				getUnbound(), isRuleBreaker(), isMandatorySlotsMissing(), getAutoGroupingMap(), getFilters(),
				getSentiment());
	}

	@Override
	public String toString() {
		return "VisRecommendation{" +
				"chartType='" + chartType + '\'' +
				", label='" + label + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", columns=" + columns +
				", score=" + score +
				", unbound=" + unbound +
				", ruleBreaker=" + ruleBreaker +
				", isMandatorySlotsMissing=" + isMandatorySlotsMissing +
				", autoGroupingMap=" + autoGroupingMap +
				", filters=" + filters +
				", sentiment=" + sentiment +
				'}';
	}

	public List<VisColumn> getColumns() {
		return columns;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Double getScore() {
		return score;
	}

	public List<String> getUnbound() {
		return unbound;
	}


    public void setScore(double score) {
        this.score = score;
    }

	public boolean isRuleBreaker() {
		return ruleBreaker;
	}

	public void setRuleBreaker(boolean ruleBreaker) {
		this.ruleBreaker = ruleBreaker;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setColumns(List<VisColumn> columns) {
		this.columns = columns;
	}

	public void setUnbound(List<String> unbound) {
		this.unbound = unbound;
	}

	public void setMandatorySlotsMissing(boolean mandatorySlotsMissing) {
		this.isMandatorySlotsMissing = mandatorySlotsMissing;
	}

	public Map<String, AutoGrouping> getAutoGroupingMap() {
		return autoGroupingMap;
	}

	/**
	 * Stores the map by reference. toJSONObject iterates over it, so it needs a non-null map.
	 */
	public void setAutoGroupingMap(Map<String, AutoGrouping> autoGroupingMap) {
		this.autoGroupingMap = autoGroupingMap;
	}

	public List<BaseFilter> getFilters() {
		return filters;
	}

	/**
	 * A null list is accepted here, and toJSONObject then writes an empty filters array.
	 */
	public void setFilters(List<BaseFilter> filters) {
		this.filters = filters;
	}

	public String toJSON() {
		return CommonJAXBHelper.marshalToJSON(this, true);
	}

	/**
	 * Returns null instead of throwing when the string cannot be deserialized, so callers must
	 * check for null.
	 */
	public static VisRecommendation fromJSON(String str){

		try {
			return CommonJAXBHelper.unmarshalFromJSON(VisRecommendation.class,str);
		} catch (JsonDeserializeException e) {
			return null;
		}
	}

	/**
	 * Scalar fields are always put, while columns and unbound appear only when non-null.
	 * autoGroupingMap is always an object and filters is always an array, possibly empty.
	 */
	public JSONObject toJSONObject() {
		final JSONObject json = new JSONObject();
		json.put("chartType", this.chartType);
		json.put("label", this.label);
		json.put("title", this.title);
		json.put("description", this.description);
		json.put("score", this.score);
		if (this.columns != null) {
			final JSONArray jsonColumns = new JSONArray();
			this.columns.stream().forEach(c -> jsonColumns.add(c.toJSONObject()));
			json.put("columns", jsonColumns);
		}
		if (this.unbound != null) {
			final JSONArray jsonUnbound = new JSONArray();
			this.unbound.stream().forEach(jsonUnbound::add);
			json.put("unbound", jsonUnbound);
		}

		// Each grouping value is converted with its own toJSONObject under the same key.
		JSONObject autoGroupingMapJson = new JSONObject();
		autoGroupingMap.entrySet().forEach(e -> autoGroupingMapJson.put(e.getKey(), e.getValue().toJSONObject()));


		json.put("autoGroupingMap",autoGroupingMapJson);
		JSONArray filtersJson = new JSONArray();
		if(this.filters!=null){
			filters.forEach(f->filtersJson.add(f.toJSONObject()));
		}
		json.put("autoGroupingMap", autoGroupingMapJson);
		json.put("filters", filtersJson);
		// Written as the sentiment's toString text, not as an enum value.
		json.put("sentiment", sentiment.toString());
		return json;
	}
}
