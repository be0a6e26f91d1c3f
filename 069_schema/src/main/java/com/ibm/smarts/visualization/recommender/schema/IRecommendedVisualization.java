/*
 * Defines the contract for one chart recommendation: its label, score, rank, column bindings,
 * natural-language texts, and grouping, filter, aggregation and sentiment details. Implementations
 * must supply the abstract getters, while the default methods return empty collections or
 * Sentiment.NONE. The default compareTo orders recommendations by score and then by rank, so lists
 * of them can be sorted directly.
 */
package com.ibm.smarts.visualization.recommender.schema;

import com.ibm.smarts.common.learning.Sentiment;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.schema.AggregationType;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Recommended visualization interface
 * 
 */
public interface IRecommendedVisualization extends Comparable<IRecommendedVisualization> {

	/**
	 * Returns the Language Independent Chart Label
	 * @return label
	 */
	String getLabel();

	/**
	 * 
	 * @return score
	 */
	double getScore();

	/**
	 * 
	 * @return combinationId
	 */
	String getCombintaionId();

	/**
	 * Get the column binding
	 * 
	 * @return list of column bindings
	 */
	List<Binding> getColumnBindings();

	/**
	 * Get the rank of the chart recommendation. Higher the better.
	 * 
	 * @return rank
	 */
	int getRank();
	
	String toString();
	
	boolean isMatrix(); 
	
	String getNaturalLanguageLabel();
	String getNaturalLanguageTitle(); 
	String getNaturalLanguageDescription(); 

	public void setNaturalLanguage(String nlLabel, String nlTitle, String nlDescription, Locale locale); 
	
	Map<String, AutoGrouping> getAutoGrouping();

	default  Map<String, TopBottomFilter> getTopBottomFilters(){
		return Collections.emptyMap();
	}
	
	default  Map<String, InclusionExclusionFilter> getInclusionExclusionFilters(){
		return Collections.emptyMap();
	}
	
	default List<BaseFilter> getBaseFilterList(){
		return Collections.emptyList();
	}

	default Map<String, AggregationType> getAggregationMap() {
		return Collections.emptyMap();
	}

	default Sentiment getSentiment(){
		return Sentiment.NONE;
	}
	
	/**
	 * Natural order is ascending by score, but equal scores put the higher rank first. Scores 0.5
	 * and 0.7 give -1, and equal scores with ranks 3 and 1 give -1 for the rank-3 item. Only a tie
	 * in both score and rank yields 0.
	 */
	@Override
	default int compareTo(IRecommendedVisualization o) {
		int result = Double.compare(this.getScore(), o.getScore());
		if (result == 0) {
			if(this.getRank() == o.getRank()) return 0;
			else if(this.getRank() > o.getRank()) return -1;
			return 1;
		} else {
			return (result < 0 ? -1 : 1);
		}
	}

}
