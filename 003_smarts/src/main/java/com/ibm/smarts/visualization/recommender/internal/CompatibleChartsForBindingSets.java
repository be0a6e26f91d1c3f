/*
 * Groups chart names into sets read from JSON. Two charts count as compatible only when one set
 * holds both; lookups scan the sets in list order.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CompatibleChartsForBindingSets {

	public final List<Set<String>> compatibleChartsSets;

    @JsonCreator
	public CompatibleChartsForBindingSets(@JsonProperty("compatibleChartsSets") List<Set<String>> sets) {
		compatibleChartsSets = sets;
	}
	
    public CompatibleChartsForBindingSets() {
		compatibleChartsSets = new ArrayList<>();
	}

	/**
	 * True only when a single set contains both names, so sharing membership through two different
	 * sets is not enough. A chart is compatible with itself if any set lists it.
	 */
	public boolean isCompatible(String originalChart, String targetChart) {
		for (Set<String> chartsSet : compatibleChartsSets) {
			if (chartsSet.contains(originalChart) && chartsSet.contains(targetChart))
				return true;
		}

		return false;
	}

	public void add(Set<String> chartsSet) {
		compatibleChartsSets.add(chartsSet);
	}

	/**
	 * Returns the first set, in list order, that contains the chart, so later overlapping sets are
	 * ignored; it returns an immutable empty set when none match.
	 */
	public Set<String> get(String chart) {
		for (Set<String> chartsSet : compatibleChartsSets) {
			if (chartsSet.contains(chart))
				return chartsSet;
		}

		return Collections.emptySet();
	}
	
    @Override
	public String toString() {
		return "CompatibleChartsForBindingSets [listOfChartSets=" + compatibleChartsSets + "]";
	}	
}
