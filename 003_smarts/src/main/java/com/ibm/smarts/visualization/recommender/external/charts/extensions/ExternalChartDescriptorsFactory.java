/*
 * Builds the list of every external chart descriptor, creating twelve new descriptor instances on
 * each call. Because the list comes from Arrays.asList, callers can replace entries but cannot add
 * or remove them.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.visualization.recommender.api.IExternalChartDescriptor;

import java.util.Arrays;
import java.util.List;

/**
 * This factory abstraction conceals how the external charts are actually defined
 */

public class ExternalChartDescriptorsFactory {

    /**
     * The class has no instances; use the static method.
     */
    private ExternalChartDescriptorsFactory() {
    }

    public static List<IExternalChartDescriptor> createExternalChartDescriptors() {
        return Arrays.asList(new Tiledmap(),
                new MultiMeasureColumn(),
                new MultiMeasureBar(),
                new ClusteredColumn(),
                new ClusteredBar(),
                new StackedColumn(),
                new StackedBar(),
                new StackedArea(),
                new ClusteredLine(),
                new ListChart(),
                new MultiMeasureCrosstabTwoSlots(),
                new MultiMeasureCrosstabWithThreeSlots());
    }

}
