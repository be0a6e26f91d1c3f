/*
 * Defines the numeric-color heatmap with an extra points slot. Row, column and points accept few,
 * moderate or many values, while numeric color accepts only NONE, and every requirement is ANY. It
 * uses the points label and title ids and leaves preference at the inherited value. Among
 * categorical slots, the base class fills column, then row, then points, whatever order they are
 * added in here.
 */
package com.ibm.smarts.visualization.recommender.model.charts.extensions;

import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HeatmapNumericColorPoints extends BaseHeatmap {

	public HeatmapNumericColorPoints() {
		this.labelId = IDS_HEATMAP_POINTS_LABEL;
		this.titleId = IDS_HEATMAP_POINTS_TITLE;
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
			// Only this slot is limited to the NONE quantity.
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.NONE);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.NUMERIC_COLOR.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}

		/*
		 * Points
		 */
		{
			// Same quantity set as row and column, so points takes a categorical feature only
			// after them.
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.FEW, Quantity.MODERATE, Quantity.MANY);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.POINTS.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}
	}

}
