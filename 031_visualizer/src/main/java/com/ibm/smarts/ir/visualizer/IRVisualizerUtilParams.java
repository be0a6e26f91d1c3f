/*
 * Holds the inputs and tuning values that IRVisualizerUtil.generate reads. The recommender,
 * module, locale and IR content are fixed at construction, while the chart filters and selection
 * limits are set through setters before the call.
 */
package com.ibm.smarts.ir.visualizer;

import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IRVisualizerUtilParams {

    private final IVisualizationRecommender visRecommender;
    private final SmartsModule smartsModule;
    private final Locale locale;
    private final IRContent ir;
    /**
     * This stays null until its setter runs, and the setter turns null into an empty list, so only
     * a never-set list is passed on as null.
     */
    private List<String> includedChartTypes;
    private List<String> excludedChartTypes;
    /**
     * This value is passed unchanged into the visualization parameters of each request.
     */
    private boolean predictiveOnly = false;
    /**
     * Largest score gap below the top recommendation within which an alternative chart may be
     * picked, so 0.15 lets a top of 0.90 fall back to 0.75.
     */
    private double chartConfidenceRange = 0.15D;
    /**
     * How many charts of one family may be chosen across all combinations before more are refused.
     */
    private int maxChartFamilyFrequency = 2;
    private final Map<String, AggregationType> aggregationMap;

    public IRVisualizerUtilParams(final IVisualizationRecommender visRecommender, final SmartsModule smartsModule,
            final IRContent ir, final Locale locale) {
        // Defaults to an empty aggregation map, so no aggregation entries are passed to the
        // recommender.
        this(visRecommender, smartsModule, ir, locale, Collections.emptyMap());
    }

    public IRVisualizerUtilParams(final IVisualizationRecommender visRecommender, final SmartsModule smartsModule,
            final IRContent ir, final Locale locale, final Map<String, AggregationType> aggregationMap) {
        this.visRecommender = visRecommender;
        this.smartsModule = smartsModule;
        this.ir = ir;
        this.locale = locale;
        // The map is stored as given and not copied here.
        this.aggregationMap = aggregationMap;
    }

    public IVisualizationRecommender getVisRec() {
        return visRecommender;
    }

    public SmartsModule getSmartsModule() {
        return smartsModule;
    }

    public Locale getLocale() {
        return locale;
    }

    public IRContent getIRContent() {
        return ir;
    }

    public List<String> getIncludedChartTypes() {
        return includedChartTypes;
    }

    public void setIncludedChartTypes(final List<String> includedCharts) {
        if (includedCharts != null)
            this.includedChartTypes = includedCharts;
        else
            this.includedChartTypes = Collections.emptyList();
    }

    public List<String> getExcludedChartTypes() {
        return excludedChartTypes;
    }

    public void setExcludedChartTypes(final List<String> excludedCharts) {
        if (excludedCharts != null)
            this.excludedChartTypes = excludedCharts;
        else
            this.excludedChartTypes = Collections.emptyList();
    }

    public boolean isPredictiveOnly() {
        return predictiveOnly;
    }

    public void setPredictiveOnly(final boolean is) {
        this.predictiveOnly = is;
    }

    public double getChartConfidenceRange() {
        return chartConfidenceRange;
    }

    /**
     * There is no range check; a negative value stops the search at the top entry, so an
     * already-used top chart is reused.
     */
    public void setChartConfidenceRange(double d) {
        this.chartConfidenceRange = d;
    }

    public int getMaxChartFamilyFrequency() {
        return maxChartFamilyFrequency;
    }

    /**
     * A value of 0 makes every candidate count as observed, so choices come only from the fallback
     * path and are never recorded.
     */
    public void setMaxChartFamilyFrequency(int max) {
        this.maxChartFamilyFrequency = max;
    }

    public Map<String, AggregationType> getAggregationMap() {
        return aggregationMap;
    }

}
