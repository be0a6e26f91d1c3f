package com.ibm.smarts.content.recommender.internal.util;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.FilterTypeConversionException;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.api.content.IRColumn;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;

import java.util.List;
import java.util.Optional;

public class CommonUtil {
	
	/**
	 * A distinct count below 1, meaning 0, is treated as a column holding only nulls.
	 */
	private static final double MINIMUM_DISTINCT_COUNT = 1;
	
	/**
	 * Check if a given list of IR combinations contains some IR columns with nulls
	 * 
	 * @param combinations 	Combinations
	 * @param indexedSM 	Indexed smarts module
	 * @return true -> contains nulls, false -> otherwise
	 */
	public static boolean isCombinationWithNulls(List<IRCombination> combinations, QuickAccessSmartsModule indexedSM) { 
		// True as soon as any column in any combination counts as having nulls; an empty list
		// gives false.
		return combinations.stream()
							.flatMap(combination -> combination.getColumnCombinations().stream())
							.anyMatch(col -> checkNulls(col, indexedSM));
	}
	
	/**
	 * Check if a given IR column is a column with nulls
	 * 
	 * @param irColumn	Column
	 * @param indexedSM Smarts module
	 * @return true -> contains nulls, false -> otherwise
	 */
	public static boolean isIrColumnWithNulls(IRColumn irColumn, QuickAccessSmartsModule indexedSM) { 
		return checkNulls(irColumn, indexedSM);
	}
	
	/**
	 * A column that is unknown, or that has no statistics, counts as having nulls. If more than
	 * one DISTINCT_COUNT statistic is present, only the last one decides the result.
	 */
	private static boolean checkNulls(IRColumn irColumn, QuickAccessSmartsModule indexedSM) {
		boolean foundNulls = false;
		ColumnInfo col = indexedSM.getColumnInfo(irColumn.getId());
		if(col == null || col.getStatistics() == null)
			return true;
		
		for (Statistic stat : col.getStatistics()) {
            if(stat.getType() != null && 
               stat.getType().equals(StatisticType.DISTINCT_COUNT)) {
            	foundNulls = stat.getValue().doubleValue() < MINIMUM_DISTINCT_COUNT;
            }
        }
		return foundNulls;
	}
	
	/**
	 * Find the aggregation defined by the caller for a given column
	 * 
	 * @param columnId	Column id
	 * @param context	Content context
	 * @return aggregation set
	 */
	
	public static AggregationType findAggregation(String columnId, ContentsContext context) { 
		
		Optional<TopicScope> primaryTopic = context.getScope().getPrimaryTopic();
		Optional<TopicScope> secondaryTopic = context.getScope().getSecondaryTopics().stream().filter(
				topic -> topic.getId().equals(columnId)).findFirst();
		
		// The primary topic takes precedence over secondary topics that share the same id.
		if(primaryTopic.isPresent() && primaryTopic.get().getId().equals(columnId))
			return primaryTopic.get().getAggregationType();
			
		if(secondaryTopic.isPresent()) {
			return secondaryTopic.get().getAggregationType();
		}
		
		// Case: caller did not define an aggregation for the given column -> get the datalayer one
	
		return context.getIndexedSM().getColumnInfo(columnId).getDefaultAggregation();
	}
	
	/**
	 * Extract and find a filter for a focal field
	 * 
	 * @param filters	Filters
	 * @return the first inclusion/exclusion filter with a single value, null if none
	 */
	public static InclusionExclusionFilter getFocalFieldFilter(List<BaseFilter> filters) {
		
		for(BaseFilter bf : filters) {
			if(bf.getType().equals(FilterType.INCLUSION_EXCLUSION)) {
				try {
					InclusionExclusionFilter inclusion = bf.toInclusionExclusionFilter();
					
					// We should have either a single inclusion or one value in the filter condition 
					if(inclusion.getInclusionValues().size() != 1 && inclusion.getFilterCondition().getValues().size() != 1)
						continue;
					
					return inclusion;
					
				} catch (FilterTypeConversionException e) {
					// Filters that cannot be converted are skipped, so the method returns null
					// instead of throwing.
					continue;
				}
			}
		}
		return null;
	}

}
