package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.FilterTypeConversionException;
import com.ibm.smarts.common.modifiers.NumericRangeFilter;
import com.ibm.smarts.common.modifiers.PreOrPostAggregation;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.api.content.IRColumn;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.CandidateCombination;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.content.recommender.internal.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the IR content for the primary topic: picks column combinations, then attaches topic and
 * user filters.
 */
public class PrimaryContentAggregation implements IContentStep {
	
	private final boolean mustIncludeSecondaryCombo;
	private final int defaultMaxCombinationSize;
	private final boolean respectUnbrokenTopBottomFilters;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PrimaryContentAggregation.class);

	/**
	 * Notes about respectUnbrokenTopBottomFilters: 
	 *     (1) respectUnbrokenTopBottomFilters=true: all Top/Bottom filters on secondary topics will be respected,
	 *     i.e. a bivariate combination is only added if it contains the column of every Top/Bottom filter
	 *     on the secondary topics. Some of the IRs may not have a full set of combinations.
	 *     (2) respectUnbrokenTopBottomFilters=false: Top/Bottom filters on secondary topics are not checked
	 *     when selecting bivariate combinations.
	 * 
	 * @param mustIncludeSecondaryCombo Whether to make sure that the included combinations contain at least one field from a secondary topic
	 * @param defaultMaxCombinationSize Default max combination size to use when none are specified. 
	 * @param respectUnbrokenTopBottomFilters Whether combinations must keep Top/Bottom filters on secondary topics unbroken
	 */
	public PrimaryContentAggregation(boolean mustIncludeSecondaryCombo, int defaultMaxCombinationSize, 
			boolean respectUnbrokenTopBottomFilters) {
		this.mustIncludeSecondaryCombo = mustIncludeSecondaryCombo;
		this.defaultMaxCombinationSize = defaultMaxCombinationSize;
		this.respectUnbrokenTopBottomFilters = respectUnbrokenTopBottomFilters;
	}

	/**
	 * By default, any Top-Bottom filter pairs on any secondary topic will be respected
	 * @param mustIncludeSecondaryCombo Whether to make sure that the included combinations contain at least one field from a secondary topic
	 * @param defaultMaxCombinationSize Default max combination size to use when none are specified.
	 */
	public PrimaryContentAggregation(boolean mustIncludeSecondaryCombo, int defaultMaxCombinationSize) {
		this(mustIncludeSecondaryCombo, defaultMaxCombinationSize, true);
	}
	
	@Override
	public void accept(ContentsContext context) {
		String topicId = "";
		final Optional<TopicScope> primaryTopic = context.getScope().getPrimaryTopic();
		
		if (primaryTopic.isPresent()) { 
			topicId = primaryTopic.get().getId(); 
		} else { 
			throw new ContentException(SmartsStatus.PRIMARY_TOPIC_MISSING); 
		}
		
		// A scope value of 0 means no limit was given, so the constructor default is used instead.
		final int maxCombinations = context.getScope().getMaxColumnCombinations() == 0 ?
				defaultMaxCombinationSize : context.getScope().getMaxColumnCombinations();
		// Decision-tree combinations are always kept; related combinations only fill the remaining
		// slots up to maxCombinations.
		final List<CandidateCombination> aggregatedCombinations = findUncontainedCombinations(
				context.getScope(),
				context.getDecisionTreeCombinations(), 
				context.getRelatedCombinations(),
				context.getNonPermissibleCombos(),
				maxCombinations);
		
		// columns of each combination are sorted
		final List<IRCombination> combinations = new ArrayList<>();
		combinations.addAll(aggregatedCombinations.stream()
				.map(r -> new IRCombination(
						r.getColumns().stream().sorted()
						.map(c -> new IRColumn(c, CommonUtil.findAggregation(c, context)))
						.collect(Collectors.toList()),
						Collections.emptyList(),
						r.getScore()))
				.collect(Collectors.toList()));
		// Filters added here may be null, since a topic need not have a filter; nulls are dropped
		// below, before the IR is built.
		final List<BaseFilter> filters = new ArrayList<>();
		
		//primary/considered topic filters
		filters.add(primaryTopic.get().getFilter());
		context.getScope().getSecondaryTopics().forEach(topic -> { filters.add(topic.getFilter()); });// if present
		
		//add user-specified filters
		context.getScope().getFilters().forEach(f -> {
			// Only numeric range filters are screened below; every other filter type is passed
			// through unchanged.
			if (!f.getType().equals(FilterType.NUMERICRANGE)) {
				filters.add(f);
			} else {
				try {
					final NumericRangeFilter numericRangeFilter = f.toNumericRangeFilter();
					// do not show if combo includes a null value in any column
					// also only include numeric range filters whose aggregation is PRE
					if (!CommonUtil.isCombinationWithNulls(combinations, context.getIndexedSM()) && 
							numericRangeFilter.getFilterAggregation() != null && 
							numericRangeFilter.getFilterAggregation().getPreOrPostAggregation()
							.equals(PreOrPostAggregation.PRE)) {
						filters.add(f);
					}
				} catch (FilterTypeConversionException e) {
					// A filter that fails to convert is logged and left out; the step continues
					// with the rest.
					LOGGER.error("Failed to convert filter");
				}
			}
		});
		
		//remove null values
		final List<BaseFilter> finalFilters = filters.stream().filter(Objects::nonNull).collect(Collectors.toList());

		IRContent irToAdd = new IRContent(topicId, topicId, combinations, finalFilters);
		
		// An IR with no combinations is never added to the context.
		Predicate<IRContent> isIrValid = ir -> !ir.getCombinations().isEmpty();
		
		if (isIrValid.test(irToAdd)) {
			context.addIRContent(irToAdd);
		}
	}
	
	/**
	 * Find the list of all uncontained combinations for a scope
	 * @param analysisScope scope of the analysis
	 * @param multivariateCombinations combinations that are always included
	 * @param bivariateCombinations candidate combinations added until enough are found
	 * @param nonPermissible column sets that must not be used
	 * @param numCombinationsNeeded number of combinations to collect
	 * @return the selected combinations
	 */
	public List<CandidateCombination> findUncontainedCombinations(AnalysisScope analysisScope, 
			List<CandidateCombination> multivariateCombinations, 
			List<CandidateCombination> bivariateCombinations,
			Set<Set<String>> nonPermissible, 
			int numCombinationsNeeded) {
		final List<CandidateCombination> combinedResult = new ArrayList<>();
		combinedResult.addAll(multivariateCombinations);
		
		// With no scope, only the multivariate combinations are returned and no bivariate ones are
		// considered.
		if (analysisScope == null) {
			return combinedResult;
		}

		int bivariateCombinationIdx = 0;
		// The primary topic is added to this set as well, so a combination made only of topic
		// columns is never treated as introducing something new.
		final Set<String> topicIds = 
				analysisScope.getSecondaryTopics().stream().map(TopicScope::getId).collect(Collectors.toSet());
		if (analysisScope.getPrimaryTopic().isPresent()) {
			topicIds.add(analysisScope.getPrimaryTopic().get().getId());
		}
				
		// Combinations are taken in list order, so earlier candidates win. Multivariate entries
		// count toward the limit; if there are already numCombinationsNeeded or more, no bivariate
		// one is added.
		while (combinedResult.size() < numCombinationsNeeded && 
				bivariateCombinationIdx < bivariateCombinations.size()) {
			
			CandidateCombination bivarCombination = bivariateCombinations.get(bivariateCombinationIdx++);
			// A candidate is kept only if it does not overlap a kept set by containment, has a
			// non-topic column, is not a banned column set, and keeps the secondary Top/Bottom
			// filters whole.
			if (isCombinationUncontained(combinedResult, bivarCombination) && 
					isIntroducesNewTopic(bivarCombination, topicIds) && 
					!nonPermissible.contains(bivarCombination.getColumns()) && 
					!brokenTopBottomFilter(analysisScope.getSecondaryTopics(), bivarCombination)) {
				combinedResult.add(bivarCombination);
			}
		}

		if (mustIncludeSecondaryCombo && !analysisScope.getSecondaryTopics().isEmpty()) {
			Set<String> secondarySet = analysisScope.getSecondaryTopics().
				stream().map(TopicScope::getId).collect(Collectors.toSet());

			// If no kept combination has both a secondary-topic column and a non-topic column, the
			// last kept entry is swapped for the first such candidate. That entry may be a
			// multivariate one, and the swapped-in candidate is not checked for containment or
			// Top/Bottom filters.
			if (!combinedResult.isEmpty() && containsSecondaryField(combinedResult, secondarySet, topicIds) == null) {
				CandidateCombination backupSecondary = 
						containsSecondaryField(bivariateCombinations, secondarySet, topicIds);
				if (backupSecondary != null && !nonPermissible.contains(backupSecondary.getColumns())) {
					combinedResult.remove(combinedResult.size() - 1);
					combinedResult.add(backupSecondary);
				}
			}
		}
		
		return combinedResult;
	}

	//true if no selected combination contains the bivariate combination's columns or is contained by them
	private boolean isCombinationUncontained(List<CandidateCombination> combinedResult, 
			CandidateCombination bivariateCombination) {
		return combinedResult.stream().noneMatch(c -> 
			c.getColumns().containsAll(bivariateCombination.getColumns()) || bivariateCombination.getColumns().containsAll(c.getColumns()));
	}

	/**
	 * True if at least one column is not a topic id.
	 */
	private boolean isIntroducesNewTopic(CandidateCombination bivariateCombination, Set<String> topicIds) {
		return bivariateCombination.getColumns().stream().anyMatch(c -> !topicIds.contains(c));
	}

	/**
	 * Returns the first combination that has a secondary-topic column and also a non-topic column,
	 * or null if there is none.
	 */
	private CandidateCombination containsSecondaryField(List<CandidateCombination> combinedResult,
			Set<String> secondarySet, Set<String> allTopics) {
		for (CandidateCombination combo : combinedResult) {
			if (!Collections.disjoint(combo.getColumns(), secondarySet) && 
					combo.getColumns().stream().anyMatch(c -> !allTopics.contains(c))) {
				return combo; 
			}
		}
		
		return null;
	}
	
	/**
	 * Return true if this combination breaks a Top/Bottom filter on a secondary topic
	 */
	private boolean brokenTopBottomFilter(List<TopicScope> secondaryTopics, CandidateCombination combination) {
		// A single Top/Bottom filter whose column is missing from the combination is enough to
		// reject it.
		if (!secondaryTopics.isEmpty() && respectUnbrokenTopBottomFilters) {
			List<TopicScope> topBottoms = secondaryTopics.stream()
					.filter(t -> t.getFilter() != null && t.getFilter().getType().equals(FilterType.TOP_BOTTOM))
					.collect(Collectors.toList());
			for (TopicScope topBottom : topBottoms) {
				TopBottomFilter topBottomFilter = topBottom.getFilter();
				if (!combination.getColumns().contains(topBottomFilter.getColumnId())) {
					return true; 
				}
			}
			
			return false;
		} else {
			return false; 
		}
	}	
}
