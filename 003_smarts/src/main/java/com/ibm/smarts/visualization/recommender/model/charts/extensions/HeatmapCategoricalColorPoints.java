/*
 * Defines the categorical-color heatmap with an extra points slot. Its row, column, color and
 * points slots each accept few, moderate or many values, and every requirement is ANY. It differs
 * from HeatmapCategoricalColor only by the points slot and the points label and title ids. Because
 * the base class sorts categorical slots with points last, a fourth categorical column reaches
 * points only after column, row and color are taken.
 */
package com.ibm.smarts.visualization.recommender.model.charts.extensions;

import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HeatmapCategoricalColorPoints extends BaseHeatmap {

	public HeatmapCategoricalColorPoints() {
		// The points ids are shared with HeatmapNumericColorPoints.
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
		 * Color
		 */
		{
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.FEW, Quantity.MODERATE, Quantity.MANY);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.COLOR.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}
		
		/*
		 * Points
		 */
		{
			// As the last entry of CATEGORICAL_ORDER, points receives a categorical feature only
			// after the other categorical slots are filled.
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.FEW, Quantity.MODERATE, Quantity.MANY);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.POINTS.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}

		// Low preference, as for the variant without points.
		preference = PreferenceLevel.LOW;
	}

}
