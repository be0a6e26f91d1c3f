/*
 * Pairs one extracted column feature set with the chart element it is allocated to, plus any
 * mismatches recorded for that pairing. Fields are package-private and final, so classes in this
 * package read them directly but cannot reassign them.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.Collections;
import java.util.Set;

public class FeatureChartElementAlloc {
	final ExtractedFeatureSet feature;
	final ChartElement element;
	final Set<ChartElementFeatureMismatch> mismatches;
	
	public FeatureChartElementAlloc(ExtractedFeatureSet feature, ChartElement element, Set<ChartElementFeatureMismatch> mismatches) {
		this.feature = feature;
		this.element = element;
		// A null mismatch set becomes an empty set, so readers of mismatches never get null.
		if(mismatches != null) {
			this.mismatches = mismatches;
		}
		else {
			this.mismatches = Collections.emptySet();
		}
	}
	
	@Override
	public String toString() {
		// The text names only feature and element; mismatches are left out.
		return "BindingChartElementAlloc [feature=" + feature + ", element=" + element + "]";
	}
	
}
