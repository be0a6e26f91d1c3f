/*
 * Adds up to three IR contents to the context, one for each inclusion/exclusion filter among the
 * context's top/bottom inclusion filters, taken in their order. All of them reuse one candidate
 * list: the related combinations that do not contain the original primary topic's id, truncated to
 * the configured maximum. Each IR carries its own filter and is named after that filter's first
 * inclusion value. It also gets the scope's user filters as global filters.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.FilterTypeConversionException;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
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
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecondaryContentAggregation implements IContentStep {
	
	private static final int MAX_NUMBER_OF_IRS = 3;
	private final int defaultMaxCombinations; 
	private final TopicScope originalPrimary;

	private static final Logger LOGGER = LoggerFactory.getLogger(SecondaryContentAggregation.class);
	
	public SecondaryContentAggregation(int maxCombinations, final TopicScope originalPrimary) {
		defaultMaxCombinations = maxCombinations; 
		this.originalPrimary = originalPrimary;
	}
	
	@Override
	public void accept(ContentsContext context) {	
		if (context == null) { throw new ContentException(SmartsStatus.MISSING_CONTEXT); }		
		if (context.getScope() == null) { throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE); }		
		
		List<CandidateCombination> candidates = getAppropriateSecondaryCombinations(
				context.getRelatedCombinations(), originalPrimary);
		// Fewer than two usable candidates ends the step without adding any IR; for example, with
		// one candidate nothing is produced.
		if (candidates.size() <= 1) { return; }
		// Keeps the first entries in their existing order; for example, five candidates with a
		// maximum of three keeps the first three.
		candidates = candidates.subList(0, Math.min(defaultMaxCombinations, candidates.size())); 

		int count = 0;		
		for (final BaseFilter filter : context.getTopBottomInclusionFilters()) {
			// Other filter types are skipped and do not count toward the limit.
			if (!filter.getType().equals(FilterType.INCLUSION_EXCLUSION)) { continue; }
			
			// Rebuilt for each filter so every IR holds its own combination list, with columns
			// left in candidate order.
			final List<IRCombination> combinations = new ArrayList<>();
			
			combinations.addAll(candidates.stream()				
					.map(r -> new IRCombination(
							r.getColumns().stream()
								.map(c -> new IRColumn(c, CommonUtil.findAggregation(c, context)))
								.collect(Collectors.toList()),
							Collections.emptyList(),
							r.getScore()))
					.collect(Collectors.toList()));	
			
			final List<BaseFilter> filters = new ArrayList<>();			
			filters.add(filter);	
			
			try { 			
				// Requires at least one inclusion value, since the IR's id and display name both
				// come from the first one.
				final InclusionExclusionFilter ief = filter.toInclusionExclusionFilter();
					// the IR is named after the first inclusion value
					final IRContent irToAdd = new IRContent(
							ief.getInclusionValues().get(0).getUniqueValue(),
							ief.getInclusionValues().get(0).getDisplayValue(), 
							combinations, 
							filters);
					
					irToAdd.getGlobalFilters().addAll(context.getScope().getFilters());
					
					context.addIRContent(irToAdd);
					// The pre-increment counts this IR, so the loop stops right after the third
					// one is added.
					if (++count == MAX_NUMBER_OF_IRS) { 
						break; 		
					}
			} catch (FilterTypeConversionException e) {
				// A failed conversion aborts the step, but IRs already added stay in the context.
				throw new ContentException(SmartsStatus.FAILED_TO_CONVERT_FILTER );
			}			
		}		
	}
	
	private List<CandidateCombination> getAppropriateSecondaryCombinations(
			List<CandidateCombination> secondaryCandidates, TopicScope originalTopic) {
		
		List<CandidateCombination> appropriateCombinations = new ArrayList<>();
		for (CandidateCombination combo : secondaryCandidates) {
			if (!combo.getColumns().contains(originalTopic.getId())) {
				appropriateCombinations.add(combo);
			}
		}
		return appropriateCombinations;
	}	
}
