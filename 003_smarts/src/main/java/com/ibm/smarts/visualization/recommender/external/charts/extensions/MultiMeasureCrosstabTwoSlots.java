/*
 * Crosstab variant with only a row slot and a value slot. It supplies a two-slot getMandatorySlots
 * list and matching chart elements, so recommend and bind in the abstract class never look for a
 * column slot.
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
 * Crosstab chart with a row slot and a value slot.
 *
 */
public class MultiMeasureCrosstabTwoSlots extends MultiMeasureCrosstabAbstract {

   /**
    * ROW sorts before VALUE by priority, so a mixed column fills the row before VALUE collects the
    * rest.
    */
   private List<SlotType> mandatorySlots = Arrays.asList(SlotType.ROW, SlotType.VALUE);

   @Override
   protected List<SlotType> getMandatorySlots() {
      return mandatorySlots;
   }

   /**
    * One element per slot, with the value element built as a MultiMeasureChartElement, handed to
    * the base constructor.
    */
   private static List<ChartElement> chartElements = Arrays.asList(
         new ChartElement(StdChartElements.ROW_HIERARCHY.name(), quantities, Requirment.ANY, Requirment.ANY, Requirment.ANY, Integer.valueOf(1)),
         new MultiMeasureChartElement(StdChartElements.VALUE.name(), quantities, Requirment.ANY, Requirment.ANY, Requirment.ANY, Integer.valueOf(1))
   );


   /**
    * Label and title keys name only the row hierarchy, and no description key is passed.
    */
   public MultiMeasureCrosstabTwoSlots() {
      super("IDS_SHOW_ROW_HIERARCHY_LABEL", "IDS_CROSSTAB_ROW_HIERARCHY_TITLE", null, chartElements, PreferenceLevel.HIGH);
   }
}
