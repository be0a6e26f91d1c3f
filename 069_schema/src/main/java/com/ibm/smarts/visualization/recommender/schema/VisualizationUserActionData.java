/*
 * Holds a chart name together with column names and bindings, read back through getters. The
 * fields are final, but the lists are stored as given, so their contents can still change through
 * the caller's references.
 */
package com.ibm.smarts.visualization.recommender.schema;

import java.util.List;

public class VisualizationUserActionData {
    private final String chart;
    private final List<String> columnList;
    private final List<Binding> bindingList;

    public VisualizationUserActionData(String chart, List<String> columnList, List<Binding> bindingList) {
        this.chart = chart;
        this.columnList = columnList;
        this.bindingList = bindingList;
    }

    public String getChart() {
        return chart;
    }
    public List<String> getColumnList() {
        return columnList;
    }
    public List<Binding> getBindingList() {
        return bindingList;
    }

}
