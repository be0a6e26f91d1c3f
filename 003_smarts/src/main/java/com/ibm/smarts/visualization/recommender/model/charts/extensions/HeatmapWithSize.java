/*
 * Defines the heatmap variant that adds a size slot. Row and column accept few, moderate or many
 * values, while numeric color and size accept only the NONE quantity. Every requirement is ANY,
 * and preference is left at the inherited value. It uses the size label and title ids.
 */
package com.ibm.smarts.visualization.recommender.model.charts.extensions;

import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HeatmapWithSize extends BaseHeatmap {

	public HeatmapWithSize() {
		this.labelId = IDS_HEATMAP_SIZE_LABEL;
		this.titleId = IDS_HEATMAP_SIZE_TITLE;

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
			// Numeric color and size share the NONE-only quantity set.
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.NONE);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.NUMERIC_COLOR.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}

		/*
		 * Size
		 */
		{
			// SIZE is not in CATEGORICAL_ORDER. If this slot is partitioned as categorical, it
			// sorts ahead of column and row; as a measure slot, it follows numeric color in add
			// order.
			Set<Quantity> quantities = new HashSet<>();
			Collections.addAll(quantities, Quantity.NONE);
			Requirment Nullable = Requirment.ANY;
			Requirment positive = Requirment.ANY;
			this.elements.add(new ChartElement(StdChartElements.SIZE.name(), quantities, Nullable, positive,
					Requirment.ANY, 1));
		}

	}

}
