/*
 * Pairs a chart name with its chosen NLG pattern so that both reach
 * ChartNLGUtils.generateChartDescription as one argument.
 */
package com.ibm.smarts.visualization.recommender.internal;

public class ChartNLGParameters {
    private  String chartName;
    private  ChartNLGCodeElement pattern;
    
    public ChartNLGParameters (String name, ChartNLGCodeElement nlg_pattern) {
        this.chartName = name;
        this.pattern = nlg_pattern;
    }

    public String getChartName() {
        return chartName;
    }

    public ChartNLGCodeElement getPattern() {
        return pattern;
    }
}
