/*
 * Checked exception that names a chart together with the extracted feature sets that could not be
 * bound to it.
 */
package com.ibm.smarts.visualization.recommender.exceptions;

import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.List;
import java.util.stream.Collectors;

public class ImpossibleBindingException extends Exception {
    private static final long serialVersionUID = -6309675935827190248L;
    private final String chart;
    private final List<String> features;

    /**
     * The feature sets are turned into strings at construction, so the exception keeps no
     * references to them; a null list throws NullPointerException here.
     */
    public ImpossibleBindingException(String chart, List<ExtractedFeatureSet> features) {
        this.chart = chart;
        this.features = features.stream().map(ExtractedFeatureSet::toString).collect(Collectors.toList());
    }

    /**
     * No message is passed to the superclass, so getMessage returns null, and this text is the
     * only description.
     */
    @Override
    public String toString() {
        return "ImpossibleBindingException [chart=" + chart + ", binding=" + features + "]";
    }
}
