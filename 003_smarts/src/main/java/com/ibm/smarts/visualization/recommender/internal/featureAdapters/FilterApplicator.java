/*
 * Appends every configured filter to every feature in every column list, mutating the features in
 * place and returning the same outer list; an empty filter list changes nothing.
 */
package com.ibm.smarts.visualization.recommender.internal.featureAdapters;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.List;

public class FilterApplicator implements FeatureAdapter {

    List<BaseFilter> filters;
    public FilterApplicator(List<BaseFilter> filters) {
        this.filters = filters;
    }

    @Override
    public List<List<ExtractedFeatureSet>> apply(List<List<ExtractedFeatureSet>> features) {
        features.forEach(featureList -> {
            featureList.forEach(f -> {
                f.getFilters().addAll(filters);
            });
        });
        return features;
    }
}
