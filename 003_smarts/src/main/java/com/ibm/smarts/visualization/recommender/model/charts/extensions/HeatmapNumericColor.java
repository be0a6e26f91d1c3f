/*
 * Defines the heatmap variant whose color encodes a number. Row and column accept few, moderate or
 * many values, while the numeric color slot accepts only the NONE quantity. Every requirement is
 * ANY. Unlike the categorical-color variants, it sets no preference and keeps the inherited value.
 */
package com.ibm.smarts.visualization.recommender.model.charts.extensions;

import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HeatmapNumericColor extends BaseHeatmap {

	public HeatmapNumericColor() {
		this.labelId = IDS_HEATMAP_LABEL;
		this.titleId = IDS_HEATMAP_TITLE;
		/*
		 * Row
		 */
		{
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.FEW, Quantity.MODERATE, Quantity.MANY);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.ROW.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}
		/*
		 * Col
		 */
		{
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.FEW, Quantity.MODERATE, Quantity.MANY);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.COLUMN.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}
		/*
		 * Numeric Color
		 */
		{
			// NONE is the only quantity allowed here, unlike the axes, which accept FEW, MODERATE
			// and MANY.
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.NONE);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.NUMERIC_COLOR.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}
	}

}
