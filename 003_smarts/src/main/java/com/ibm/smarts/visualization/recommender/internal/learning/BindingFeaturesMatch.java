/*
 * Holds one chart with its bound extracted feature sets and their combined score, and orders such
 * matches by descending score so that sorting puts the best match first. The list is kept as
 * passed, not copied.
 */
package com.ibm.smarts.visualization.recommender.internal.learning;

import com.ibm.smarts.visualization.recommender.api.IBaseChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.List;

/**
 * A class representing match between extract features set and the corresponding chart
 */
public class BindingFeaturesMatch implements Comparable<BindingFeaturesMatch> {

    private final int score;
    private final List<ExtractedFeatureSet> extractedFeatures;
    private final IBaseChartDescriptor chart;

    public BindingFeaturesMatch(IBaseChartDescriptor chart, List<ExtractedFeatureSet> extractedFeatures, int score) {
        this.chart = chart;
        this.extractedFeatures = extractedFeatures;
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public List<ExtractedFeatureSet> getExtractedFeatures() {
        return extractedFeatures;
    }

    public IBaseChartDescriptor getChart() {
        return chart;
    }

    @Override
    public int compareTo(BindingFeaturesMatch o) {
        if (this.score < o.score) {
            return 1;
        } else if (this.score > o.score) {
            return -1;
        } else {
            return 0;
        }
    }
}
