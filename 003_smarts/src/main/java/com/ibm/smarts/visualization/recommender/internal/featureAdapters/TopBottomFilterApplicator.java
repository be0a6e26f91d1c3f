/*
 * Recomputes the category quantity of features whose column id has a top/bottom filter. apply
 * first sorts each column into measure, category or dual sets by whether its features include
 * measures, non-measures or both. It then passes each filtered feature to applyFilter, which
 * derives the filtered domain size and maps it to a quantity with the few and moderate thresholds.
 * Measure features are never changed, and pure category columns are skipped unless the filter has
 * a by column.
 */
package com.ibm.smarts.visualization.recommender.internal.featureAdapters;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilteringMethod;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * recompute category quantity from the filter domain size when a top/bottom filter is applied; pure category columns are only changed when the filter has a by column
 */

public class TopBottomFilterApplicator implements FeatureAdapter {
    /**
     * Used in place of the filter's own domain size when that size is zero or negative.
     */
    private final int defaultDomainSize;

    Map<String, TopBottomFilter> topBottomFilterMap;
    Map<BindingParams, Double> thresholds;

    public TopBottomFilterApplicator(Map<String, TopBottomFilter> topBottomFilterMap, Map<BindingParams,Double> thresholds, int defaultDomainSize) {
        this.topBottomFilterMap = topBottomFilterMap;
        this.thresholds = thresholds;
        this.defaultDomainSize = defaultDomainSize;
    }

    @Override
    public List<List<ExtractedFeatureSet>> apply(List<List<ExtractedFeatureSet>> features) {

        Set<IDataColumn> measures = new HashSet<>();
        Set<IDataColumn> categories = new HashSet<>();
        Set<IDataColumn> duals = new HashSet<>();

        for (List<ExtractedFeatureSet> featureList : features) {
            // determine if a column pattern is measure, category or dual
            boolean isMeasure = false;
            boolean isCategory = false;

            for (ExtractedFeatureSet feature : featureList) {

                if (feature.getFeatureType().equals(BasicType.MEASURE)) {
                    isMeasure = true;
                } else {
                    isCategory = true;
                }
            }
            // The first feature's column represents the list, and a list with no measure feature
            // lands in categories.
            if (isMeasure && isCategory) {
                duals.add(featureList.get(0).getColumn());
            } else if (isMeasure){
                measures.add(featureList.get(0).getColumn());
            } else {
                categories.add(featureList.get(0).getColumn());
            }
        }

        // loop all the feature sets to check if we need to re-compute quantity before applying a filter
        features.forEach(featureList -> {
            featureList.forEach(f -> {
                TopBottomFilter filter = topBottomFilterMap.get(f.getColumnId());
                if (filter != null) {
                    applyFilter(f, filter, measures, categories, duals);
                }
            });
        });

        return features;
    }

    private void applyFilter(ExtractedFeatureSet feature, TopBottomFilter filter, Set<IDataColumn> measures, Set<IDataColumn> categories, Set<IDataColumn> duals) {
        int domainSize = filter.getDomainSize() > 0? filter.getDomainSize() : defaultDomainSize;

        if (filter.getMethod().equals(TopBottomFilteringMethod.PERCENTAGE)) {
            // For a percentage filter the size becomes a percent of the column quantity: 20 with a
            // column quantity of 250 gives (int)(0.2 * 250) = 50, and truncation can reach 0 for
            // small columns.
            domainSize = (int)(domainSize/100.0*feature.getColumn().getQuantity());
        }

        // A category-only column whose filter has no by column keeps its current quantity.
        if (filter.getByColumn()==null && categories.contains(feature.getColumn())) return;

        // only change quantity if it is a category column
        if (!feature.getFeatureType().equals(BasicType.MEASURE)) {
            // Both threshold keys must be present in the map, or get returns null and doubleValue
            // throws.
            feature.setQuantity(ExtractedFeatureSet.getQuantity(thresholds.get(BindingParams.QUANTITY_FEW_THRESHOLD).doubleValue(), thresholds.get(BindingParams.QUANTITY_MODERATE_THRESHOLD).doubleValue(), domainSize));
        }
    }
}
