package com.ibm.smarts.visualization.recommender.internal.featureAdapters;

import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.charts.Numeric;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * if a measure is missing and two different columns are category, then add to the one with the higher distinct count
 * a copy of its first feature made a measure column, using count aggregation
 *
 */

public class TwoCategoryAdapter  implements FeatureAdapter {

    public TwoCategoryAdapter() {}

    @Override
    public List<List<ExtractedFeatureSet>> apply(List<List<ExtractedFeatureSet>> features) {
        // check if there are two different columns
        if (features.size() == 2 && !Objects.equals(features.get(0).get(0).getColumnId(), features.get(1).get(0).getColumnId())) {
            // check if both are category columns
            if (!features.get(0).stream().anyMatch(f -> f.getFeatureType() == BasicType.MEASURE) &&
                    !features.get(1).stream().anyMatch(f -> f.getFeatureType() == BasicType.MEASURE)) {
                ExtractedFeatureSet first = features.get(0).get(0);
                ExtractedFeatureSet second = features.get(1).get(0);
                // On equal distinct counts the second column gets the measure.
                if (first.getDistinctCount() > second.getDistinctCount()) {
                    convertAndAdd(features.get(0));
                } else {
                    convertAndAdd(features.get(1));
                }
            }
        }
        return features;
    }

    /**
     * The count measure is appended to the given list in place.
     */
    private List<ExtractedFeatureSet> convertAndAdd(List<ExtractedFeatureSet> featureList) {
        ExtractedFeatureSet measure = new ExtractedFeatureSet(featureList.get(0));
        measure.setQuantity(Quantity.NONE);
        measure.setType(BasicType.MEASURE);
        measure.setNumeric(Numeric.NUMERIC);
        measure.setConcept("NONE");
        measure.setAggregation(AggregationType.COUNT);
        featureList.add(measure);

        List<ExtractedFeatureSet> third = new ArrayList<>();
        third.add(new ExtractedFeatureSet(featureList.get(0)));
        return third;
    }
}
