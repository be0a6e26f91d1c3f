/*
 * Crosstab variant with row, column and value slots. It returns the full three-slot list from
 * getMandatorySlots and the matching chart elements, so the abstract class must fill ROW_HIERARCHY
 * and COLUMN_HIERARCHY before VALUE collects the remaining mixed and measure columns.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.MultiMeasureChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;

import java.util.Arrays;
import java.util.List;

/**
 * Crosstab chart with a row slot, a column slot and a value slot.
 *
 */
public class MultiMeasureCrosstabWithThreeSlots extends MultiMeasureCrosstabAbstract {

   // Slots that must be bound for the chart.
   private List<SlotType> mandatorySlots = Arrays.asList(SlotType.ROW, SlotType.COLUMN, SlotType.VALUE);

   /**
    * Element order mirrors the slot order: row, column, then the multi-measure value element.
    */
   private static List<ChartElement> chartElements = Arrays.asList(
         new ChartElement(StdChartElements.ROW_HIERARCHY.name(), quantities, Requirment.ANY, Requirment.ANY, Requirment.ANY, Integer.valueOf(1)),
         new ChartElement(StdChartElements.COLUMN_HIERARCHY.name(), quantities, Requirment.ANY, Requirment.ANY, Requirment.ANY, Integer.valueOf(1)),
         new MultiMeasureChartElement(StdChartElements.VALUE.name(), quantities, Requirment.ANY, Requirment.ANY, Requirment.ANY, Integer.valueOf(1))
   );

   /**
    * Overrides the base getter so the abstract class's binding, validation and slot naming all use
    * this instance's list.
    */
   @Override
   protected List<SlotType> getMandatorySlots() {
      return mandatorySlots;
   }

   /**
    * Constructor for crosstab chart.
    */
   protected MultiMeasureCrosstabWithThreeSlots() {
      // Protected, so instances are created only from this package or a subclass; the label and
      // title keys name both the column and row hierarchies, and no description key is passed.
      super("IDS_SHOW_COLUMN_HIERARCHY_ROW_HIERARCHY_LABEL", "IDS_CROSSTAB_COLUMN_HIERARCHY_ROW_HIERARCHY_TITLE", null, chartElements, PreferenceLevel.HIGH);
   }
}
