/*
 * Recommends exactly as the multi-measure column chart does, but reports its name as Bar.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

public class MultiMeasureBar extends MultiMeasureColumn {

    private static final String CHART_NAME = "Bar";

	@Override
	public String getName() {
		return CHART_NAME;
	}

}
