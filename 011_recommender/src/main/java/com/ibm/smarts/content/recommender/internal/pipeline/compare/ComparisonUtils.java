package com.ibm.smarts.content.recommender.internal.pipeline.compare;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.api.content.IRColumn;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ComparisonContext;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.content.recommender.internal.pipeline.content.RelatedContentAnalysis;
import com.ibm.smarts.content.recommender.internal.util.Pair;
import com.ibm.smarts.content.recommender.internal.util.StdChartConcepts;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.StatisticType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Utilities needed for processing comparison.
 *
 */
public class ComparisonUtils {
	
	private static final String MEASURE_CONCEPT = "Measure";
	private static final String DOMAIN_CONCEPT = "domain";
	
	/*
	 * Offers whose measure range differs from the input measure range by more than
	 * this limit on the logarithmic (log10) scale are excluded.
	 */
	protected static final double MEASURE_SCALE_LIMIT = 0.7;
	
	/**
	 * Caps the size of the joinable measure map so very wide schemas do not make the comparison
	 * quadratic in column count; both branches of getAllJoinableMeasures stop at this many
	 * entries.
	 */
	private static final int MAX_COLUMNS_TO_CONSIDER = 500;
	
    /**
     * Find comparable logical group measure (e.g. planned and actual).
     *
     * @param columnIdForExpression the column id for expression
     * @param context the comparison context
     * @return list of logical group column ids, empty if none found
     */
    public static List<String> findComparableLogicalGroupMeasure(
    		String columnIdForExpression, ComparisonContext context) {
    	// Scans every logical group of every dataset on each call, so the cost grows with the
    	// total number of logical groups in the module.
    	SmartsModule smartsModule = context.getSmartsModule();
    	// TODO: we might index it in order to make it faster, for the moment, traverse the dataset
    	List<Set<String>> plannedAndActualColumnsList =
    			smartsModule.getDatasets()
    			.stream()
    			.flatMap(d -> d.getLogicalGroups().stream())
    			.map(logicalGroup -> getPlannedAndActualColumns(logicalGroup))
    			.filter(columnIds -> columnIds != null && columnIds.contains(columnIdForExpression))
    			.collect(Collectors.toList());
    	// A column may belong to several planned/actual groups; the ids of all of them are merged,
    	// so the result can hold duplicates when groups share members.
    	if (plannedAndActualColumnsList.isEmpty()) return Collections.emptyList(); // logical group not found
    	// filter out the id itself from the set of found ids
    	return plannedAndActualColumnsList.stream()
    			.flatMap(s -> s.stream().filter(c -> !c.equals(columnIdForExpression)))
    			.collect(Collectors.toList());
    }
    
    /**
     * Returns the registered concepts of the input followed by their ancestors, each ancestor
     * carrying the confidence of the concept it came from; unregistered concepts are dropped
     * entirely.
     */
    private static List<ConceptInfo> getFlattenedConceptsList(List<ConceptInfo> ci) {
    	if (ci.isEmpty()) {
    		return Collections.emptyList();
    	}
    	// Concepts that are not in the registry are not included in the result
    	List<ConceptInfo> conceptsList = new ArrayList<>();
    	for (ConceptInfo concept : ci) {
    		Concept c = ConceptsRegistry.instance().getConcept(concept.getConceptID());
    		if (c == null) {
    			continue;
    		}
    		conceptsList.add(concept);
    		if (c.getParents().isEmpty()) {
    			continue; // no parents
    		}
    		// add ancestors with the confidence of the original concept
    		conceptsList.addAll(c.getAncestors().stream()
    				.map(a -> a.toConceptInfo(concept.getConfidence()))
    				.collect(Collectors.toList()));
    	}
    	// remove duplicates (that might appear in case of two conceptId at the same level and
    	// having the same parent); distinct keeps the order of the elements.
    	return conceptsList.stream()
    			.distinct().collect(Collectors.toList());
    }
    
    /**
     * Find comparable measures.
     *
     * @param context the context
     * @param requestContext the request context
     * @param columns the columns
     * @return the list
     */
    public static List<Pair<IRColumn, ColumnInfo>> findComparableMeasures(
    		ComparisonContext context, RequestContext requestContext, List<Pair<IRColumn, ColumnInfo>> columns) {
    	// One topic per input column, in input order; the first topic becomes the main topic of
    	// the analysis scope below.
    	List<TopicScope> topics = columns.stream()
    			.map(c -> new TopicScope(c.getRight().getIdForExpression())).collect(Collectors.toList());
    	if(topics.isEmpty()) {
    		return Collections.emptyList();
    	}
		
    	// Builds a throwaway content analysis over the input columns so that related combinations
    	// and the joinable column map are available for candidate lookup.
    	AnalysisScope scope = new AnalysisScope(context.getSmartsModule(), null, requestContext.locale, topics.get(0), topics);
		scope.setJoinableColumnMap(context.getJoinableColumnMap());
		ContentsContext contentcContext = new ContentsContext(
				scope, 
				requestContext, 
				Collections.emptyList(), 
				context.getIndexedSmartsModule());
		
		// Running the related content analysis fills the contents context with related
		// combinations; "no combinations" outcomes are tolerated because the joinable-measure path
		// below still works without them.
		try {
	      	RelatedContentAnalysis related = new RelatedContentAnalysis();
	      	related.accept(contentcContext);
		} catch (ContentException ce) {
			if (!ce.getSmartsStatus().equals(SmartsStatus.NO_RELATED_COMBINATIONS) && !ce.getSmartsStatus().equals(SmartsStatus.GENERAL_NO_COMBINATIONS)) {
				throw ce;
			}
		}
    	
		// Keys are column ids for expression; every candidate must appear here, so this map bounds
		// the whole search.
		Map<String, ColumnInfo> allMeasures = getAllJoinableMeasures(context, contentcContext, columns);
		List<String> measureIds = allMeasures
				.values().stream()
				.map(m -> m.getIdForExpression())
				.collect(Collectors.toList());
		
    	// filter out non-measures in column input: they cannot be replaced
    	Set<Pair<IRColumn, ColumnInfo>> measuresInContext = 
    			columns.stream()
    			.filter(c -> allMeasures.containsKey(c.getRight().getIdForExpression()))
    			.collect(Collectors.toSet());

    	// Concepts are flattened once per input measure so the lookup inside the candidate loop
    	// does not repeat registry traversal.
    	Map<Pair<IRColumn, ColumnInfo>, List<ConceptInfo>> conceptMap = measuresInContext.stream()
    			.collect(Collectors.toMap(col -> col, 
    					col -> getFlattenedConceptsList(col.getRight().getSemanticInfo().getConcepts()),
    					(c1, c2) -> c1));
    	    	
    	// Returns the min and max statistics sorted ascending, so index 0 is the smaller value
    	// whatever order the statistics were stored in. A null statistic value counts as 0. Any
    	// result whose size is not exactly 2 makes the later checks skip.
    	Function<ColumnInfo, List<Double>> getMinMaxStats = columnInfo -> {
    		if (columnInfo.getStatistics() == null) {
    			return Collections.emptyList();
    		}
    		return columnInfo.getStatistics().stream()
    				.filter(s -> s.getType() == StatisticType.MAX_VALUE || s.getType() == StatisticType.MIN_VALUE)
    				.map(s -> {
    					if (s.getValue() != null)  {
        					return s.getValue().doubleValue();
    					}
    					else {
    						return 0d;
    					}
    				})
    				.sorted()
    				.collect(Collectors.toList());
    	};
    	
    	// statistics check; returns false if two measures are not compatible by means of basic statistics
    	BiPredicate<ColumnInfo, ColumnInfo> checkStatisticsCompatible = (srcMeasure, candidateMeasure) -> {
    		    		
    		// Named after the candidate but holds the statistics of the first argument; callers
    		// pass the candidate first and the input measure second.
    		List<Double> candidateMinMax = getMinMaxStats.apply(srcMeasure);
    		List<Double> replaceCandidateSMinMax = getMinMaxStats.apply(candidateMeasure);
    		
    		// When either side lacks exactly one min and one max, the measures are treated as
    		// compatible.
    		if (candidateMinMax.size() == 2 && replaceCandidateSMinMax.size() == 2) {
				final double diff1 = Math.abs(candidateMinMax.get(0) - candidateMinMax.get(1));
				final double diff2 = Math.abs(replaceCandidateSMinMax.get(0) - replaceCandidateSMinMax.get(1));
				// Smaller of the two minima in absolute value; used to let small-valued ranges
				// with spans up to 1 through the scale check.
				final double absoluteMin = Math
						.abs(Math.min(candidateMinMax.get(0), replaceCandidateSMinMax.get(0)));
				double nominator, denominator;

				// The ratio is always smaller span over larger span, so it lies in [0, 1] and its
				// log10 is never positive. Example: spans 10 and 100 give log10(0.1) = -1,
				// magnitude 1 > 0.7, rejected.
				if (diff1 < diff2) {
					nominator = diff1;
					denominator = diff2;
				} else {
					nominator = diff2;
					denominator = diff1;
				}

				/*
				 * scale-check: Proposals should have a similar scale, compared on the
				 * logarithmic scale.
				 */
				if (denominator != 0 && (denominator > 1 || absoluteMin < 1)
						&& Math.abs(Math.log10(nominator / denominator)) > MEASURE_SCALE_LIMIT) {
					// Only applied when the larger span exceeds 1 or the minimum is below 1. A
					// zero larger span skips the check and avoids dividing by zero; a zero smaller
					// span gives log10(0) = -infinity and is rejected.
					return false;
				}
    			
    			// range-check: check if ranges of both measure overlap
    			if (candidateMinMax.get(1) < replaceCandidateSMinMax.get(0) ||
    				replaceCandidateSMinMax.get(1) < candidateMinMax.get(0)) {
    				// Ranges that merely touch at an endpoint still count as overlapping.
    				return false;
    			}
    		}
    		return true;
    	};
    	    	
    	// Maps candidate columns to comparable pairs. Candidates unknown to allMeasures or already
    	// among the input measures are skipped. With concept checking off, each candidate is
    	// paired with a new IRColumn of its own id. With it on, the candidate is paired with the
    	// IRColumn of each input measure it matches.
    	BiFunction<List<ColumnInfo>, Boolean, List<Pair<IRColumn, ColumnInfo>>> findComparable =  
    			(candidates, checkOnConcepts) -> {
	    	return candidates.stream()
	    			.map(col -> allMeasures.get(col.getIdForExpression()))
	    			.filter(Objects::nonNull)
	    			.filter(col -> measuresInContext.stream()
	    					.map(m -> m.getRight())
	    					.noneMatch(info -> info.getIdForExpression().equals(col.getIdForExpression())))
	    			.flatMap(info -> {
	    				if (!checkOnConcepts) {
	    					return Stream.of(new Pair<IRColumn, ColumnInfo>(new IRColumn(info.getIdForExpression()), info));
	    				} 
		    			Set<String> candidateConcepts = getFlattenedConceptsList(info.getSemanticInfo().getConcepts())
		    					.stream()
		    					.map(candidConcept -> candidConcept.getConceptID())
		    					.collect(Collectors.toSet());
		    			
		    			// TODO: remove concepts that are children of other concepts present in the list.
		    			return measuresInContext.stream().map(in ->  {
			    							    					    					    					
		    				// if measures from the input have a specific aggregation, then consider it
		    				AggregationType agg = in.getLeft().getAggregation();
		    				// An explicit aggregation on the input column overrides that column's
		    				// default; the candidate's default aggregation must match whichever
		    				// applies.
		    				if (agg != null) {
		    					if(!agg.equals(info.getSemanticInfo().getDefaultAggregation())) {
		    						return null;		
		    					}
		    				} else if (!in.getRight().getSemanticInfo().getDefaultAggregation()
		    						.equals(info.getSemanticInfo().getDefaultAggregation())) {
		    					return null;
		    				}
		    				
				    		if (!checkStatisticsCompatible.test(info, in.getRight())) {
				    			return null;     			
				    		}
				    		
		    				// A match needs a concept id containing "domain" but not "Measure"
		    				// that both columns share after flattening, so a shared ancestor is
		    				// enough.
		    				List<ConceptInfo> inConcepts = conceptMap.getOrDefault(in, Collections.emptyList());
		    				// match on a shared domain concept that is not a measure concept
		    				Optional<ConceptInfo> match = inConcepts.stream()
		    						.filter(concept -> concept.getConceptID().contains(DOMAIN_CONCEPT))
				    				.filter(concept -> !concept.getConceptID().contains(MEASURE_CONCEPT))
				    				.filter(concept -> candidateConcepts.contains(concept.getConceptID()))
				    				.findAny();
		    				if (match.isPresent()) {
		    					return new Pair<IRColumn, ColumnInfo>(in.getLeft(), info);
		    				}
		    				return null;
		    			}).filter(Objects::nonNull);
	    			})
	    			.distinct()
	    			.collect(Collectors.toList());
    	};
    	
    	// with measures in the input, compare them against all joinable measures;
    	// otherwise take the measures of the related combinations
    	if (!measuresInContext.isEmpty()) {
    		// Every joinable measure is tested against every input measure.
    		return findComparable.apply(allMeasures.values().stream().collect(Collectors.toList()), true);
    	}
		else {
			// Only related-combination columns that are joinable measures are kept; the same
			// column may appear several times, and distinct() in findComparable removes repeated
			// pairs.
			return findComparable.apply(contentcContext.getRelatedCombinations()
	    			.stream()
	    			.flatMap(rc -> rc.getColumns().stream().filter(col -> measureIds.contains(col)))
	    			.map(col -> allMeasures.get(col))
	    			.collect(Collectors.toList()),
	    			false
	    			);
		}
		
    	
    }
    
    /**
     * Gets the all joinable measures.
     *
     * @param context the context
     * @param contentcContext the contents context
     * @param columns the columns
     * @return the all joinable measures
     */
    // in case of single dataset, there's no joinable combination: we just add all measures of the dataset to be considered.
    private static Map<String, ColumnInfo> getAllJoinableMeasures(
    		ComparisonContext context, 
    		ContentsContext contentcContext, 
    		List<Pair<IRColumn, ColumnInfo>> columns) {  		
		// An empty joinable map means a single dataset: all measures of the datasets owning the
		// input columns are taken. The first occurrence wins on duplicate ids.
		if(contentcContext.getScope().getJoinableColumnMap().isEmpty()) {
			return columns.stream()
					.flatMap(c -> {
						DatasetInfo dataset = context.getIndexedSmartsModule().getDatasetInfo(c.getRight().getIdForExpression());
						if (dataset == null) {
							return Stream.empty();
						}
						return context.getIndexedSmartsModule()
								.getAllMeasures(dataset.getId())
								.stream();
					})
					.filter(Objects::nonNull)
					.limit(MAX_COLUMNS_TO_CONSIDER)
					.collect(Collectors.toMap(
	    					c -> c.getIdForExpression(), 
	    					c -> c, 
	    					(c1, c2) -> c1));
		}
		else {
			// Remembers joinable ids already looked up so a column reachable from several inputs
			// is resolved only once.
			Set<String> previouslyCheckedColumnIds = new HashSet<>();
			Map<String, ColumnInfo> returnMap = new HashMap<>();
			
			for (Pair<IRColumn, ColumnInfo> pair : columns) {
				Set<String> joinableColumnIds = contentcContext.getScope().getJoinableColumnMap().get(pair.getRight().getIdForExpression());
				if (joinableColumnIds != null) {
					
					for (String joinableColumnId : joinableColumnIds) {
						if (previouslyCheckedColumnIds.contains(joinableColumnId)) {
							continue;
						}
						previouslyCheckedColumnIds.add(joinableColumnId);
						DatasetInfo ds = context.getIndexedSmartsModule().getDatasetInfo(joinableColumnId);
						if (ds != null) {
							List<ColumnInfo> allMeasuresDataset = context.getIndexedSmartsModule().getAllMeasures(ds.getId());
							
							// Only joinable columns that are measures of their own dataset are
							// added.
							if (allMeasuresDataset.stream()
								.anyMatch(c -> c.getIdForExpression().equals(joinableColumnId))) {
								returnMap.put(joinableColumnId, context.getIndexedSmartsModule().getColumnInfo(joinableColumnId));

								if (returnMap.size() == MAX_COLUMNS_TO_CONSIDER) {
									return returnMap;		
								}
							}
						}						
					}
				}
			}
			return returnMap;
		}        
    }
    
    /**
     * Gets the planned and actual columns.
     *
     * @param logicalGroup the logical group
     * @return the planned and actual columns
     */
    private static Set<String> getPlannedAndActualColumns(LogicalGroup logicalGroup) {
    	// Returns all member ids only when the group has both a planned and an actual member;
    	// otherwise null, which the caller filters out.
    	boolean isPlanned = false;
    	boolean isActual = false;
    	Set<String> res = new HashSet<String>();
    	for (LogicalGroup.Member m : logicalGroup.getMember()) {
    		String memberConcept = m.getAttribute().getConceptID();
    		if (memberConcept.equals(StdChartConcepts.PLANNED.getId())) {
    			isPlanned = true;
    		}
    		else if (memberConcept.equals(StdChartConcepts.ACTUAL.getId())) {
    			isActual = true;
    		}    		
    		res.add(m.getIdForExpression());
    	}
    	// if both planned/actual are present
    	return (isPlanned && isActual) ? res: null;
    }
    
    /**
     * Replace the filter in the list that has the same filter Id as the given one.
     * The given filter is appended to the end of the list.
     *
     * @param filters The original list of filters
     * @param delta   The filter to replace
     * @return The filter list with the applied change
     */
    public static List<BaseFilter> replaceFilter(List<BaseFilter> filters, BaseFilter delta) {
        // Every filter with the delta's id is removed, not only the first, so the result holds
        // exactly one filter with that id, at the end. The input list is not modified.
        List<BaseFilter> deltaFilters = filters.stream()
            .filter(f -> !f.getFilterId().equals(delta.getFilterId()))
            .collect(Collectors.toList());
        deltaFilters.add(delta);
        return deltaFilters;
    } 
}
