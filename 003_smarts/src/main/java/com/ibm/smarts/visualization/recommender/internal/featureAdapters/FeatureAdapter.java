/*
 * One step that takes per-column feature lists and returns them adapted; as a Function, steps can
 * be chained with andThen.
 */
package com.ibm.smarts.visualization.recommender.internal.featureAdapters;

import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.List;
import java.util.function.Function;

public interface FeatureAdapter extends Function<List<List<ExtractedFeatureSet>>, List<List<ExtractedFeatureSet>>> {

    @Override
    List<List<ExtractedFeatureSet>> apply(List<List<ExtractedFeatureSet>> features);
}
