package com.ibm.smarts.visualization.recommender.internal.featureAdapters;

import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.charts.Numeric;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.List;
import java.util.Objects;

/**
 * if a measure is missing and both feature lists are categories of the same column, then add to the first a copy of its first feature
 * made a measure column, using count aggregation
 *
 */

public class TwinCategoryAdapter  implements FeatureAdapter {

    public TwinCategoryAdapter() {}

    @Override
    public List<List<ExtractedFeatureSet>> apply(List<List<ExtractedFeatureSet>> features) {
        // check if there are two feature lists of the same column
        if (features.size() == 2 && Objects.equals(features.get(0).get(0).getColumnId(), features.get(1).get(0).getColumnId())) {
            // check if needs to add a measure column
            if (features.get(0).stream().noneMatch(f -> f.getFeatureType() == BasicType.MEASURE) &&
                    features.get(1).stream().noneMatch(f -> f.getFeatureType() == BasicType.MEASURE)) {
                // The measure is added only to the first list, so only that list gains a count
                // measure.
                convertAndAdd(features.get(0));
            }
        }

        return features;
    }

    private void convertAndAdd(List<ExtractedFeatureSet> featureList) {

        // The copy is a new feature set so the original category feature keeps its type.
        ExtractedFeatureSet measure = new ExtractedFeatureSet(featureList.get(0));
        measure.setQuantity(Quantity.NONE);
        measure.setType(BasicType.MEASURE);
        measure.setNumeric(Numeric.NUMERIC);
        measure.setConcept("NONE");
        measure.setAggregation(AggregationType.COUNT);
        featureList.add(measure);
    }
}
