package com.ibm.smarts.visualization.recommender.internal.featureAdapters;

import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * columns of dual pattern (both measure and category, with a high category quantity)
 * keep only their measure features and are moved to the end of the result.
 *
 */

public class DualColumnsAdaptor implements FeatureAdapter {
    public DualColumnsAdaptor () {}

    @Override
    public List<List<ExtractedFeatureSet>> apply(List<List<ExtractedFeatureSet>> features) {

        // True only for a column that has both a measure feature and a category feature, with at
        // least one category feature of MANY quantity.
        Predicate<List<ExtractedFeatureSet>> hiDomainDual = featureList -> {
            // determine if a column pattern is dual and the category quantity is High
            boolean isMeasure = false;
            boolean isCategory = false;
            boolean isHiDomain = false;
            // A feature whose type is not MEASURE counts as a category here.
            for (ExtractedFeatureSet feature : featureList) {

                if (feature.getFeatureType().equals(BasicType.MEASURE)) {
                    isMeasure = true;
                } else {
                    isCategory = true;
                    if (feature.getQuantity().equals(Quantity.MANY)) {
                        isHiDomain = true;
                    }
                }
            }
            return isMeasure && isCategory && isHiDomain;
        };

        // partition the features into high domain dual pattern columns and all other columns using the predicate above
        Map<Boolean, List<List<ExtractedFeatureSet>>> hiDomainDualPartition = features.stream()
                .collect(Collectors.partitioningBy(hiDomainDual::test));

        // Create a result list that contains the other columns
        List<List<ExtractedFeatureSet>> result = new ArrayList<>(hiDomainDualPartition.getOrDefault(false, Collections.emptyList()));

        // keep only the measures of the high domain dual columns, and add them to the result
        List<List<ExtractedFeatureSet>> adapted = hiDomainDualPartition.getOrDefault(true, Collections.emptyList())
                .stream()
                .map(featureList -> featureList.stream().filter(feature -> feature.getFeatureType().equals(BasicType.MEASURE)).collect(Collectors.toList()))
                .collect(Collectors.toList());

        // Adapted columns go after all other columns, so the relative order inside each group is
        // kept but column positions can change.
        result.addAll(adapted);

        // A new outer list is returned; the inner lists of the other columns are the input's own
        // lists.
        return result;
    }

}
