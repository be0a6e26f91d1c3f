/*
 * Defines the heatmap variant whose color slot takes a categorical column. It has row, column and
 * color slots, each accepting few, moderate or many values, with every requirement left at ANY.
 * Among categorical slots, the base class fills them in column, row, color order regardless of the
 * order in which they are added here. The variant is marked low preference.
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

public class HeatmapCategoricalColor extends BaseHeatmap {

	public HeatmapCategoricalColor() {
		// Shares its label and title ids with HeatmapNumericColor.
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
		 * Color
		 */
		{
			// Color accepts the same quantity set as the two axes.
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.FEW, Quantity.MODERATE, Quantity.MANY);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.COLOR.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}

		// Marks this variant LOW. The numeric-color variants leave preference at whatever
		// ChartDescriptor sets.
		preference = PreferenceLevel.LOW;
	}

}
