package com.ibm.smarts.visualization.recommender.api;

import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.smarts.combinations.generator.api.IFilter;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.schema.EXTRA_BEHAVIOR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parameters used for recommender query.
 */
public class VisualizationParameters {
    /**
     * Value returned by getMaxChartsPerColumnCombination until the setter is called; the javadoc
     * "Default value is 10" on both accessors depends on it.
     */
    private final static int DEFAULT_MAX_CHARTS_NUM = 10;
    private int maxChartsPerColumnCombination = DEFAULT_MAX_CHARTS_NUM;
    /**
     * Starts as a mutable list so addBehaviour and addBehaviours work on a fresh instance;
     * setBehaviors replaces it, and later adds then go into the caller's list, which must be
     * mutable and non-null.
     */
    private List<EXTRA_BEHAVIOR> behaviors = new ArrayList<>();
    /**
     * Shared immutable empty list: per the accessor javadoc, empty means all charts are included.
     * Callers must not add to the returned list; setIncludedCharts replaces it.
     */
    private List<String> includedCharts = Collections.emptyList();
    /**
     * Shared immutable empty list: empty means nothing is excluded. Replace it through
     * setExcludedCharts rather than mutating the returned list.
     */
    private List<String> excludedCharts = Collections.emptyList();
    /**
     * Null until setPrimaryColumn is called; no default column is chosen here.
     */
    private String primaryColumn;
    private Map<String, IFilter> columnFilterMap = new HashMap<>();
    /**
     * Only source for the top/bottom and inclusion/exclusion views; those getters derive their
     * maps from this list on every call, so they always reflect the current list.
     */
    private List<BaseFilter> baseFilterList = new ArrayList<>();
    private Map<String, AggregationType> aggregationMap = new HashMap<>();
    private boolean predictiveOnly;
    /**
     * Stays null with the no-arg constructor unless setRequestContext is called; only the Locale
     * constructor builds one.
     */
    private RequestContext requestContext = null;
    private SmartsModule smartsModule = null;
    private List<ItemType> hiddenItems = new ArrayList<>();

    /**
     * Default constructor.
     */
    public VisualizationParameters() {}

    /**
     * Constructs new set of parameters with the given locale.
     * 
     * @param locale user locale
     */
    public VisualizationParameters(Locale locale) {
        // The same locale is passed for both RequestContext arguments, so both take the user's
        // locale.
        requestContext = new RequestContext(locale, locale);
    }

    public SmartsModule getSmartsModule() {
        return smartsModule;
    }

    public void setSmartsModule(SmartsModule smartsModule) {
        this.smartsModule = smartsModule;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    /**
     * Adds new extra behavior.
     * 
     * @param behaviour new extra behavior
     */
    public void addBehaviour(EXTRA_BEHAVIOR behaviour) {
        // No duplicate or null check; the same behavior can be added twice.
        behaviors.add(behaviour);
    }

    /**
     * Adds collection of new extra behaviors.
     * 
     * @param behaviours collection of new extra behaviors
     */
    public void addBehaviours(List<EXTRA_BEHAVIOR> behaviours) {
        // A null argument throws NullPointerException from addAll; elements are appended in the
        // given order after the existing ones.
        behaviors.addAll(behaviours);
    }

    /**
     * Returns maximal amount of charts per single column combination. Default value is 10.
     * 
     * @return the maximalChartsNumber
     */
    public int getMaxChartsPerColumnCombination() {
        return maxChartsPerColumnCombination;
    }

    /**
     * Sets maximal amount of charts per single column combination. Default value is 10.
     * 
     * @param maxChartsPerColumnCombination the maximalChartsNumber to set.
     */
    public void setMaxChartsPerColumnCombination(int maxChartsPerColumnCombination) {
        // Stored as given, with no check against zero or negative values.
        this.maxChartsPerColumnCombination = maxChartsPerColumnCombination;
    }

    /**
     * Returns extra behaviors to use by recommendation engine.
     * 
     * @return query behaviors
     */
    public List<EXTRA_BEHAVIOR> getBehaviors() {
        // Returns the live list, not a copy; changes by the caller show up in these parameters.
        return behaviors;
    }

    /**
     * Sets extra behaviors to use by recommendation engine.
     * 
     * @param behaviors the extra behaviors to set
     */
    public void setBehaviors(List<EXTRA_BEHAVIOR> behaviors) {
        // Stores the reference itself; a null or immutable list makes later addBehaviour calls
        // fail.
        this.behaviors = behaviors;
    }

    /**
     * Returns list of charts to include into result. Empty list means that all charts should be included.
     * 
     * @return list of charts to include into result
     */
    public List<String> getIncludedCharts() {
        return includedCharts;
    }

    /**
     * Sets list of charts to include into result. Empty list means that all charts should be included.
     * 
     * @param includedCharts list of charts to include into result
     */
    public void setIncludedCharts(List<String> includedCharts) {
        this.includedCharts = includedCharts;
    }

    /**
     * Returns list of charts to exclude from final result. Empty list means that no chart to exclude.
     * 
     * @return list of charts to exclude from final result
     */
    public List<String> getExcludedCharts() {
        return excludedCharts;
    }

    /**
     * Set list of charts to exclude from final result. Empty list means that no chart to exclude.
     * 
     * @param excludedCharts list of charts to exclude from final result
     */
    public void setExcludedCharts(List<String> excludedCharts) {
        this.excludedCharts = excludedCharts;
    }

    /**
     * Returns filters to apply during recommendation process.
     * 
     * @return filters to apply during recommendation process
     */
    public Map<String, IFilter> getColumnFilterMap() {
        return columnFilterMap;
    }

    /**
     * Sets filters to apply during recommendation process.
     * 
     * @param columnFilterMap filters to apply during recommendation process
     */
    public void setColumnFilterMap(Map<String, IFilter> columnFilterMap) {
        this.columnFilterMap = columnFilterMap;
    }

    /**
     * Returns aggregation settings for the recommendation process.
     * 
     * @return aggregation settings for the recommendation process
     */
    public Map<String, AggregationType> getAggregationMap() {
        return aggregationMap;
    }

    /**
     * Sets aggregation settings for the recommendation process.
     * 
     * @param aggregationMap aggregation settings for the recommendation process
     */
    public void setAggregationMap(Map<String, AggregationType> aggregationMap) {
        this.aggregationMap = aggregationMap;
    }

    /**
     * Returns flag which indicates if it is necessary to return only predictive charts.
     * 
     * @return true if only predictive charts should be returned
     */
    public boolean isPredictiveOnly() {
        return predictiveOnly;
    }

    /**
     * Sets flag which indicates if it is necessary to return only predictive charts.
     * 
     * @param predictiveOnly true if only predictive charts should be returned
     */
    public void setPredictiveOnly(boolean predictiveOnly) {
        this.predictiveOnly = predictiveOnly;
    }

    /**
     * Returns primary column(field) to apply during recommendation process.
     * 
     * @return primary column name
     */
    public String getPrimaryColumn() {
        return primaryColumn;
    }

    /**
     * Sets primary column(field) to apply during recommendation process.
     * 
     * @param primaryColumn primary column name
     */
    public void setPrimaryColumn(String primaryColumn) {
        this.primaryColumn = primaryColumn;
    }

    /**
     * Returns top &amp; bottom filters to apply during recommendation process, derived from the base filters.
     * 
     * @return top/bottom filters by column
     */
    public Map<String, TopBottomFilter> getColumnTopBottomFilterMap() {
        // Recomputed from baseFilterList on each call, so changes to the returned map are not
        // kept.
        return VisRecommenderUtils.getFiltersTopBottomFilters(baseFilterList);
    }

    /**
     * Returns inclusion/exclusion filters to apply during recommendation process, derived from the base filters.
     *
     * @return inclusion/exclusion filters by column
     */
    public Map<String, InclusionExclusionFilter> getColumnInclusionExclusionMap() {
        // Recomputed from baseFilterList on each call, like the top/bottom map; it is not cached.
        return VisRecommenderUtils.getFiltersInclusionExclusionFilters(baseFilterList);
    }

    /**
     * Sets base filters to apply during recommendation process.
     *
     * @param baseFilterList base filters to apply during recommendation process.
     *
     */
    public void setBaseFilterList(List<BaseFilter> baseFilterList) {
        // Replaces the list that both derived filter maps are read from.
        this.baseFilterList = baseFilterList;
    }

    /**
     * Returns base filters to apply during recommendation process.
     *
     * @return base filters
     */
    public List<BaseFilter> getBaseFilterList() {
        return this.baseFilterList;
    }

    /**
     * Returns list of items which are currently hidden and should be excluded from recommendation process.
     * 
     * @return hidden items
     */
    public List<ItemType> getHiddenItems() {
        // Returns the live list, not a copy.
        return hiddenItems;
    }

    /**
     * Sets list of items to hide.
     * 
     * @param hiddenItems items to hide
     */
    public void setHiddenItems(List<ItemType> hiddenItems) {
        this.hiddenItems = hiddenItems;
    }
}
