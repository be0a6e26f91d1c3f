/*
 * Holds an ordered list of chart names, filled from the JSON "Ranking" property, and gives a
 * chart's position in that order.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ChartRankings {

	public final List<String> chartsRankings;

    @JsonCreator
	public ChartRankings(@JsonProperty("Ranking") List<String> chartsRankings) {
		this.chartsRankings = chartsRankings;
	}

	public ChartRankings() {
		chartsRankings = new ArrayList<String>();
	}
	
    /**
     * Returns the chart's zero-based index; a chart that is not in the list also yields 0.
     */
    public int getChartRanking(String chart) {
        int rank = chartsRankings.indexOf(chart);
        return (rank > 0) ? rank : 0;
    }

    @Override
	public String toString() {
		return "ChartRankings [chartsRankings=" + chartsRankings + "]";
	}	
}
