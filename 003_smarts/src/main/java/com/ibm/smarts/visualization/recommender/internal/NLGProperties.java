/*
 * Holds the locale with the internal and external chart descriptor lists used for natural-language
 * generation. The lists are stored as passed, without copying, and no setters are offered.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.IExternalChartDescriptor;

import java.util.List;
import java.util.Locale;

public class NLGProperties {
    private Locale locale;
    private List<IChartDescriptor> internalChartDescriptors;
    private List<IExternalChartDescriptor> externalChartDescriptors;

    public NLGProperties(Locale locale, List<IChartDescriptor> charts,
                         List<IExternalChartDescriptor> externalChartDescriptors) {
        this.locale = locale;
        this.internalChartDescriptors = charts;
        this.externalChartDescriptors = externalChartDescriptors;
    }

    public Locale getLocale() {
        return locale;
    }

    public List<IChartDescriptor> getInternalChartDescriptors() {
        return internalChartDescriptors;
    }

    public List<IExternalChartDescriptor> getExternalChartDescriptors() {
        return externalChartDescriptors;
    }
}
