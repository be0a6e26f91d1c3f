/*
 * A chart element that reports itself as multi-measure and can be built as a numbered copy of
 * another element.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

import java.util.Set;

public class MultiMeasureChartElement extends ChartElement {

	public MultiMeasureChartElement(String typename, Set<Quantity> quantities, Requirment nullable, Requirment positive,
			Requirment highVariance, Integer max) {
		super(typename, quantities, nullable, positive, highVariance, max);
	}

	/**
	 * Copies type name, quantities, nullable, positive and high-variance requirements and max
	 * occurrence from e, then sets the given instance number.
	 */
	public MultiMeasureChartElement(ChartElement e, int instance) {
		super(e.getType().getName(), e.getQuantities(), e.getNullable(), e.getPositive(), e.getHighVariance(), Integer.valueOf(e.getMaxOccurence()));
		this.setInstance(instance);
	}
	
	@Override
	public boolean isMultiMeasure() {
		// Always true, unlike the base element.
		return true;
	}
	
	
}
