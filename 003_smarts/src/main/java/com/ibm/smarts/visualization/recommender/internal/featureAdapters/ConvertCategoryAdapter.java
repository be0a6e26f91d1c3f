/*
 * Rewrites, in place, each column's feature list whose column id maps to COUNT_DISTINCT in the
 * aggregation map and that has no measure feature. Such a list is emptied and refilled with one
 * measure copied from its first feature. Lists that have a measure, or whose id is absent or
 * mapped to another aggregation, pass through unchanged, and the same outer list is returned.
 */
package com.ibm.smarts.visualization.recommender.internal.featureAdapters;

import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.charts.Numeric;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.List;
import java.util.Map;

/**
 * if a column is aggregated by count distinct and has no measure
 * then replace its features with a copy of the first feature made a measure aggregated by count distinct
 */
public class ConvertCategoryAdapter implements FeatureAdapter {

    private Map<String, AggregationType> aggregationMap;
    public ConvertCategoryAdapter(Map<String, AggregationType> aggregationMap) {

        this.aggregationMap = aggregationMap;
    }

    private static final int MIN_COLUMNS_REQUIRED = 2;
    @Override
    public List<List<ExtractedFeatureSet>> apply(List<List<ExtractedFeatureSet>> featuresList) {
        for (List<ExtractedFeatureSet> extractedFeatures : featuresList) {
            // The first feature's column id stands for the whole list, so every list must be
            // non-empty.
            String colId = extractedFeatures.get(0).getColumnId();

            // check if needs to convert category
            if (aggregationMap.containsKey(colId) && aggregationMap.get(colId) == AggregationType.COUNT_DISTINCT) {
                if (extractedFeatures.stream().noneMatch(f -> f.getFeatureType() == BasicType.MEASURE)) {
                    // The copy is taken before clear(), since clearing first would leave no
                    // feature to copy from.
                    ExtractedFeatureSet measure = new ExtractedFeatureSet(extractedFeatures.get(0));
                    measure.setQuantity(Quantity.NONE);
                    measure.setType(BasicType.MEASURE);
                    measure.setNumeric(Numeric.NUMERIC);
                    measure.setConcept("NONE");
                    measure.setAggregation(AggregationType.COUNT_DISTINCT);
                    extractedFeatures.clear();
                    extractedFeatures.add(measure);
                }
            }
        }
        return featuresList;
    }
}
