// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// the model's root, a plain Jackson bean (written with CommonJAXBHelper.marshalToJSON, read with
// RecommendationModelBuilder.fromJsonString).
package com.ibm.bi.recommendationmodel;

import java.util.ArrayList;
import java.util.List;

/** A user's learned chart preferences: one {@link Chart} per chart type learned. */
public class RecommendationModel {

    private List<Chart> charts = new ArrayList<>();

    public RecommendationModel() {
    }

    public List<Chart> getCharts() {
        return charts;
    }

    /** The chart of that name; a new, empty one when there is none. */
    public Chart putIfAbsentAndReturn(String name) {
        for (Chart chart : charts) {
            if (chart.getName().equals(name)) {
                return chart;
            }
        }
        Chart chart = new Chart(name);
        charts.add(chart);
        return chart;
    }
}
