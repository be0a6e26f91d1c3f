/*
 * Finds a concept or a count statistic on a ColumnInfo. It scans the relevant list with a stream,
 * takes the first match, and returns null when nothing matches.
 */
package com.ibm.smarts.schema.util;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;

public class ColumnInfoUtil {

	
	private ColumnInfoUtil() {
	}

	/**
	 * Only the first concept whose ID equals conceptId is returned; later duplicates are ignored.
	 */
	public static ConceptInfo getConceptInfo(ColumnInfo column, String conceptId) {
		return column.getSemanticInfo().getConcepts().stream().filter(c -> c.getConceptID().equals(conceptId)).findFirst().orElse(null);
	}
	
	public static Long getDistinctCount(ColumnInfo column) {
		Statistic distinctCount = getStatistic(column, StatisticType.DISTINCT_COUNT);
		// Returns null both when no DISTINCT_COUNT statistic exists and when that statistic has no
		// value; otherwise the value is converted with longValue.
		if (distinctCount != null && distinctCount.getValue() != null) {
			return distinctCount.getValue().longValue();
		} 
		return null;	
	}

	public static Long getCount(ColumnInfo column) {
		// Same lookup as getDistinctCount, but for the COUNT statistic.
		Statistic distinctCount = getStatistic(column, StatisticType.COUNT);
		if (distinctCount != null && distinctCount.getValue() != null) {
			return distinctCount.getValue().longValue();
		} 
		return null;	
	}
	
	private static Statistic getStatistic(ColumnInfo column, StatisticType statType) {
		return column.getStatistics().stream().filter(stat -> stat.getType() == statType).findFirst().orElse(null);
	}

}
