package com.ibm.smarts.relatedvisualizations.util;

import com.ibm.smarts.combinations.generator.exceptions.ColumnNotFoundException;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.model.QuickAccessSmartsModule;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.relatedvisualizations.exception.RelatedVisualizationException;
import com.ibm.smarts.relatedvisualizations.rules.RelatedFieldsRule;
import com.ibm.smarts.relatedvisualizations.rules.RelatedVisualizationHierarchyRule;
import com.ibm.smarts.relatedvisualizations.rules.RelatedVisualizationSimilarityRule;
import com.ibm.smarts.relatedvisualizations.util.RelatedVisualizationScoring.MergeRelatedResult;
import com.ibm.smarts.relatedvisualizations.util.RelatedVisualizationScoring.RelatedVizConcept;
import com.ibm.smarts.schema.AnalysisModeType;
import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.AnalysisTask;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.schema.util.StatisticsUtil;
import com.ibm.smarts.store.api.provider.IUserActionStore;
import com.ibm.smarts.useractions.actions.VisualizationPayload;
import com.ibm.smarts.visualization.recommender.api.VisRecommenderSupport;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.SmartsResult;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelatedVisualizationAdvisor implements IRelatedContentAdvisor {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(RelatedVisualizationAdvisor.class);
	
	// mappings to help compute scores
	private HashMap<String, ColumnInfo> columnInfoMap = new HashMap<String, ColumnInfo>();
	
	// existing solutions to avoid
	private HashSet<String> candidateKeyMap = new HashSet<String>();
	
	// cache the columns in / out of the view
	private HashSet<ColumnIdentifier> inViewSet = new HashSet<ColumnIdentifier>();
	private HashSet<ColumnIdentifier> outOfViewSet = new HashSet<ColumnIdentifier>();
	
	private QuickAccessSmartsModule indexedSmartsModule = null;
	
	private RelatedVisualizationHierarchyRule hierarchyRule = null;
	private RelatedVisualizationSimilarityRule similarityRule = null;
	private RelatedFieldsRule interestingFieldsRule = null;
	
	// the maximum number of candidate solutions to generate to consider
	private static final int NUM_CANDIDATES_UPPER_BOUND = 1000;
	
	/**
	 * Default timeout value, if the user did not set one in the input parameters.
	 */
	private static final long DEFAULT_VIS_REC_TIMEOUT = 10000;
	
	// The candidate solutions are ordered with the following rules, 
	// CLEAN then by score (all of these are composed of statistics which are between zero and one)
	// users prefer HIGH scoring chart candidates, but the LOW scoring chart candidates are NOT ruled out
	// in case -- out of all possible candidates -- they are ALL undesirable.
	//
	// So, we create a bonus for "clean" results to move them to the top and an undesirable penalty to move the 
	// undesirables to the bottom when charts are candidates are sorted
	private static final int CLEAN_SOLUTION_BONUS = 10000;
	private static final int UNDESIRABLE_PENALTY = 10000;
	
	// charts with more categories than this are undesirable
	private static final int TOO_MANY_CATEGORIES = 100;
	
	private VisRecommenderSupport recommender = null;
	private IUserActionStore userActionStore = null;
	private InterestingFieldsRecommender interestingFieldsRecommender = null;
	
	private RelatedVisualizationScoring scoringRules = null;
	
	boolean emptyVisualizationEntireSmartsModule = false;
	
	public boolean smartsModuleReady = true; 
	
	private long requestStartTime = 0;
	
	private long combinationTimeoutValue = 0;
	private long buildRelatedTimeoutValue = 0;
	private long influencersTimeoutValue = 6000;
	
	private RelatedVisualizationParameters params = new RelatedVisualizationParameters();
	
	private HashMap<String, HashMap<String, Boolean>> likelyJoinableDatasets = new HashMap<String, HashMap<String, Boolean>>();
	
	private ContinuationToken continuationToken = null;
	
	public RelatedVisualizationAdvisor(VisRecommenderSupport recommender) {
		this.recommender = recommender;
	}
	
	public RelatedVisualizationAdvisor(VisRecommenderSupport recommender, IUserActionStore userActionStore) {
		this.recommender = recommender;
		this.userActionStore = userActionStore;
	}
	
	public RelatedVisualizationAdvisor(VisRecommenderSupport recommender, IUserActionStore userActionStore,
			InterestingFieldsRecommender ifr) {
		this.recommender = recommender;
		this.userActionStore = userActionStore;
		this.interestingFieldsRecommender = ifr;
	}
	
	/** if the related visualization calculations should be performed ignoring the visualizations recommender,
	 * controlled by the skipCharts parameter.  
	 * @return skipCharts
	 */
	public boolean getSkipVisRecommender() {
		return params.skipCharts;
	}
	
	
	/**
	 * Returns a list of VisRecommendations that contain columns outside of the current visualization
	 * 
	 * @param context
	 * @param visualization
	 * @param smartsModule
	 * @param inputParameters 
	 * @return VisRecommendations
	 */
	@Override
	public List<VisRecommendation> suggestRelated(RequestContext context, VisualizationPayload visualization, 
							SmartsModule smartsModule, RelatedVisualizationParameters inputParameters)
								throws RelatedVisualizationException {

		
		// only generate related visualizations if the SmartsModule (specifically the predict task) is complete
		if (smartsModule == null || smartsModule.getDatasets() == null || smartsModule.getDatasets().isEmpty()) {
			return new ArrayList<VisRecommendation>();
		}
		if (!smartsModuleHasSufficientlyProgressed(smartsModule, "smarts.dds.predict")) {
			this.smartsModuleReady = false;
			return new ArrayList<VisRecommendation>();
		}

		// The advisor keeps state across calls: column maps, the candidate-key set and the
		// in/out-of-view sets are only ever added to. A fresh instance is needed per request, or
		// earlier candidates will be suppressed.
		this.indexedSmartsModule = new QuickAccessSmartsModule(smartsModule);
		this.indexedSmartsModule.maybeCreateIndices();
		this.params = inputParameters;

		// startup and timer variables
		setTimeouts(params.timeout);
		
		// Scoring holds the same columnInfoMap instance, which getOutOfView fills later in this
		// call.
		scoringRules = new RelatedVisualizationScoring(userActionStore, columnInfoMap, indexedSmartsModule);
		
		// get all columns in the current visualization
		List<ColumnIdentifier> inView = getInView(context, smartsModule, visualization, params.incomingContinuationToken);
		logInput("Input to related-visualizations:", inView);
		
		// collect all columns in the smartsModule not in the current visualization
		getOutOfView(smartsModule, inView);
		
		
		// potential single-field charts, used for the "empty visualization"
		// case when the visualization recommender is skipped
		List<RelatedVisualizationCandidate> potentialInterestingFields = generatePotentialSingles();
		// This is the single-field path. It is taken only for an empty view when vis
		// recommendations are skipped and the interesting-fields rule exists. Pairings and larger
		// combinations are then skipped entirely.
		if (!potentialInterestingFields.isEmpty()) {
			return buildRelated(context, potentialInterestingFields, smartsModule, params.oneChartPerType, params.numResults, params.includedCharts, params.excludedCharts);
		}
		
		
		// Create the candidate sets by crossing the columns in the current view with the
		// bivariate statistics of the module:
		//    a.  slot, slot   --- CATEGORICAL vs NUMERIC, NUMERIC vs NUMERIC
		//    b.  shallow      --- interesting fields candidates
		List<RelatedVisualizationCandidate> potentialPairings = generatePotentialPairings(inView, context);
		List<RelatedVisualizationCandidate> potentialTriplets = generatePotentialTriplets(inView, context);
		List<RelatedVisualizationCandidate> potentialFoursomes = generatePotentialFoursomes(inView, context);
			
		List<VisRecommendation> pairs = buildRelated(context, potentialPairings, smartsModule, params.oneChartPerType, params.numResults, params.includedCharts, params.excludedCharts);
		List<VisRecommendation> triples = buildRelated(context, potentialTriplets, smartsModule, params.oneChartPerType, params.numResults, params.includedCharts, params.excludedCharts);
		List<VisRecommendation> fours = buildRelated(context, potentialFoursomes, smartsModule, params.oneChartPerType, params.numResults, params.includedCharts, params.excludedCharts);

		List<VisRecommendation> advancedCharts = mergeRelatedCharts(triples,fours,params.numResults);
		List<VisRecommendation> finalResponse = mergeRelatedCharts(pairs,advancedCharts,params.numResults);
		
		logOutput("Final related-visualizations to return: ", finalResponse);

		// continuationToken is set in setDataSetInfo, which getInView always reaches before this
		// point.
		continuationToken.addSolutions(finalResponse, indexedSmartsModule);
		
		return finalResponse;
	}
	
	@Override
	public boolean isSmartsModuleReady() {
		return this.smartsModuleReady;
	}
	
	private void logInput(String desc,List<ColumnIdentifier> columns) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(desc);
			for (ColumnIdentifier ci : columns) {
				LOGGER.debug(ci.columnIdForExpression);
			}
		}
	}
	
	private List<RelatedVisualizationCandidate> generatePotentialSingles() {
		if (emptyVisualizationEntireSmartsModule && this.interestingFieldsRule != null && getSkipVisRecommender()) {
			List<RelatedVisualizationCandidate> candidates = interestingFieldsRule
					.getOrderedInterestingFields(params.numResults);
			scoringRules.generateUserCommunityScore(candidates);
			sort(candidates);
			return candidates;
		}
		return new ArrayList<RelatedVisualizationCandidate>();
	}
	
	
	private List<VisRecommendation> mergeRelatedCharts(List<VisRecommendation> pairs, List<VisRecommendation> triples, int numResults) {
		
		List<VisRecommendation> results = new ArrayList<VisRecommendation>();
		
		// iterate over the tops of the pairs and tops of the triples as long as one has results;
		// a share of the results (20%, at least one unless only one result is asked for)
		// is reserved for the second list
		int required = Math.max( ((numResults*2)/10), 1);
		if (numResults==1) {
			required = 0;
		}
		boolean done = false;
		int pairsIdx = 0, triplesIdx = 0;
		Set<Integer> resultSetHashCodes = new HashSet<>(); 
		while ( ! done ) {
			VisRecommendation topPair = pairsIdx < pairs.size() ? pairs.get(pairsIdx) : null;
			VisRecommendation topTriple = triplesIdx < triples.size() ? triples.get(triplesIdx) : null;
			MergeRelatedResult mergeResult = this.scoringRules.chooseTop(topPair,topTriple,
									pairsIdx,triplesIdx,numResults,required);
			if (mergeResult == MergeRelatedResult.TWO_VAR) {
				pairsIdx++;
				// The index advances even when a duplicate is skipped, so the merge always makes
				// progress.
				if (!duplicateRecommendation(topPair, resultSetHashCodes)) {
					results.add(topPair);
				}
			} else if (mergeResult == MergeRelatedResult.THREE_PLUS_VAR) {
				triplesIdx++;
				if (!duplicateRecommendation(topTriple, resultSetHashCodes)) {
					results.add(topTriple);
				}
			} else {
				// they are both null, or the numResults were reached, either way the job is done.
				done = true;
			}
			
			// This is the hard stop. chooseTop may also end the merge earlier.
			if (results.size()>=numResults) {
				done = true;
			}
		}
		return results;
	}
	
	private boolean duplicateRecommendation(VisRecommendation visRec, Set<Integer> resultSet) {
		int hash = simpleVisRecHashCode(visRec);
		if (resultSet.contains(hash)) {
			return true;
		}
		resultSet.add(hash);
		return false;
	}
	
	
	/**
	 * The key uses only chart type and columns, so charts that differ in score or other fields
	 * count as duplicates. Hash collisions also drop a chart.
	 */
	private int simpleVisRecHashCode(VisRecommendation visRec) {
		     final int prime = 31;
		     int result = 1;
		     result = prime * result + ((visRec.getChartType() == null) ? 0 : visRec.getChartType().hashCode());
		     result = prime * result + ((visRec.getColumns() == null) ? 0 : visRec.getColumns().hashCode());
		     return result;
	}
	
	
	private List<VisRecommendation> buildRelated(RequestContext context, List<RelatedVisualizationCandidate> potentialPairings, SmartsModule smartsModule, 
									boolean oneChartPerType, int numResults, List<String> includedCharts, List<String> excludedCharts) {
		
		// build candidate recommendations that contain columns outside the visualization
		long myStartTime = System.currentTimeMillis();
		List<VisRecommendation> related = new ArrayList<VisRecommendation>();
		List<RelatedVisualizationCandidate> relatedRuleBreakers = new ArrayList<RelatedVisualizationCandidate>();
		List<VisRecommendation> undesirables = new ArrayList<VisRecommendation>();
		// iterate through the scored Pairings and generate recommendations until reaching numResults
		for (int ii=0; ii<potentialPairings.size(); ++ii) {
			if (buildRelatedTimeout(myStartTime)) {
				return related;
			}
			RelatedVisualizationCandidate pairing = potentialPairings.get(ii);
			
			// if getSkipVisRecs is true then rules are ignored, otherwise drop anything that violates the rules
			// it may be a valid solution, but not one relevant to the user
			if (!getSkipVisRecommender() && !rulesSatisfied(pairing)) {
				pairing.setRuleBreaker(true);
				relatedRuleBreakers.add(pairing);
				continue;
			}

			VisRecommendation chart = generateRelated(context, pairing, smartsModule, related, numResults,ii<potentialPairings.size()-1,includedCharts,excludedCharts);
			if (pairing.isUndesirable()) {
				undesirables.add(chart);
			} else if (related.size() == numResults ) {
				return related;
			}
		}
		
		// if previous attempts failed to fill the request, we are going to start over
		// and allow for rule-breakers with guidance instead
		if (!params.allowRuleBreakers) {
			return related;
		}
		
		for (int ii=0; ii<relatedRuleBreakers.size(); ++ii) {
			RelatedVisualizationCandidate pairing = relatedRuleBreakers.get(ii);
			// moreRemaining is computed against potentialPairings, not relatedRuleBreakers.
			VisRecommendation chart = generateRelated(context, pairing, smartsModule, related, numResults, ii<potentialPairings.size()-1,includedCharts,excludedCharts);
			
			
			// The rule-breaker loop checks the limit after generating a chart, so the last
			// generated chart is counted before the break. An undesirable chart produced on the
			// breaking step is not kept.
			if (buildRelatedTimeout(myStartTime) || related.size() == numResults ) {
				break;
			}
			if (pairing.isUndesirable()) {
				undesirables.add(chart);
			}
		}
		
		sortCharts(related);
		if (related.size() < numResults) {
			sortCharts(undesirables);
			int needed = numResults - related.size();
			// Undesirable charts only fill the gap left after clean and rule-breaker charts. They
			// are best-first, so a charts list can never exceed numResults from this padding.
			for (int ii=0; ii<undesirables.size() && ii<needed; ++ii) {
				related.add(undesirables.get(ii));
			}
		}

		return related;
	}
	
	/**
	 * If the visualization recommender is skipped, a recommendation is built that only lists
	 * the columns of the candidate (leaving out columns in the view unless the view is empty)
	 * 
	 * @param columnIdentifierList
	 * @return
	 */
	private VisRecommendation defaultFieldRecommendation(List<ColumnIdentifier> columnIdentifierList) {
		List<VisColumn> returnableColumns = new ArrayList<VisColumn>();
		for(ColumnIdentifier columnIdentifier : columnIdentifierList) {
			if (!inViewSet.contains(columnIdentifier) || emptyVisualizationEntireSmartsModule) {
				List<String> ids = new ArrayList<String>();
				ids.add(columnIdentifier.columnIdForExpression);
				returnableColumns.add(new VisColumn(ids, null, null, Collections.emptySet()));
			}
		}
		return new VisRecommendation(null, null, null, null, returnableColumns, 0D);
	}

	/**
	 * Generate the best chart for a scored pairing, adding it to related unless it is undesirable
	 * 
	 * @param context
	 * @param pairing
	 * @param smartsModule
	 * @param related
	 * @param numResults
	 * @return
	 */
	private VisRecommendation generateRelated(RequestContext context, RelatedVisualizationCandidate pairing, SmartsModule smartsModule,
			List<VisRecommendation> related, int numResults, boolean moreRemaining, List<String> includedCharts, List<String> excludedCharts) {
		
		List<ColumnIdentifier> columnIdentifierList = generateColumnIdentities(pairing);
		
		List<? extends IRecommendedVisualization> recommendations = null;
		VisRecommendation best = null;
		if (getSkipVisRecommender()) {
			best = defaultFieldRecommendation(columnIdentifierList);			
		} else {
			SmartsResult result = 
					recommender.generateRecommendationsFromPair(context, smartsModule, columnIdentifierList, 
				getRemainingTimeForVisRec(), includedCharts, excludedCharts, Collections.emptyMap());
			
			if (result.getSmartsStatus().equals(SmartsStatus.ERROR)) {
				LOGGER.error("Error returned by Vis Recommender: " + result.getSmartsStatus().getDetails());
			} else {	
				recommendations = result.getRecommendations();
				best = findBest(recommendations);
				// If two or more columns were requested but the best chart uses fewer than two, it
				// is discarded, so a related chart always adds a field.
				if (best != null && best.getColumns().size()<2 && columnIdentifierList.size()>=2) {
					best = null;
				}
			}
		}
		if ( best == null || best.getColumns().isEmpty()) {
			// nothing came out of that tuple of columnIdsForExpression
			// but it is possible we might use it AGAIN in the future if they
			// choose to ask for the next N/2 items
			continuationToken.addSolution(columnIdentifierList);
			return null;
		}
		
		if (!getSkipVisRecommender() && (lowDesirabilityChart(best) || splitLogicalGroup(pairing))) {
			pairing.setUndesirable(true);
			// Undesirable charts are never added to related here. They are returned so
			// buildRelated can use them as padding after the clean results. The penalty keeps them
			// below every clean chart when sorted.
			best.setScore(best.getScore()-UNDESIRABLE_PENALTY);
			best.setRuleBreaker(true);
		} else {
			best.setScore(pairing.getTotalScore());
			best.setRuleBreaker(pairing.isRuleBreaker());
			related.add(best);
			observe(pairing);
			int numFound = related.size();
			// Continuation is marked possible only when the page fills while candidates are still
			// unvisited.
			if( numFound == numResults && moreRemaining ) {
				continuationToken.setIsContinuationPossible(true);
			}
		}
		return best;	// which could be "undesirable"
	}
	
	private boolean lowDesirabilityChart(IRecommendedVisualization visualization) {
		return lowDesirabilityChart(new VisRecommendation(visualization));
	}
	
	private boolean lowDesirabilityChart(VisRecommendation chart) {
		return (!params.skipCharts && (tooManyCategories(chart) || oneDotScatter(chart) || latOrLonMissing(chart)) );
	}
	
	private boolean splitLogicalGroup(RelatedVisualizationCandidate candidate) {
		return this.hierarchyRule != null && this.hierarchyRule.splitsLogicalGroup(candidate);
	}
	
	private boolean latOrLonMissing(VisRecommendation chart) {
		boolean containsLat = false, containsLon = false;
		for (VisColumn column : chart.getColumns()) {
			if (column.getSlot().contains("LATITUDE")) {
				containsLat = true;
			} else if (column.getSlot().contains("LONGITUDE")) {
				containsLon = true;
			}
		}
		// A chart with exactly one of the LATITUDE and LONGITUDE slots is undesirable, because a
		// map needs both.
		return (containsLon && !containsLat) || (containsLat && !containsLon);
	}

	private boolean tooManyCategories(VisRecommendation chart) {

		// Only two-column charts are checked. A CATEGORY slot, or a COLOR slot on a Bubble chart,
		// with more than 100 distinct values is too many. A numeric column with no distinct count
		// also counts as too many.
		if (chart.getColumns().size() != 2) {
			return false;
		}
		
		for (VisColumn slot : chart.getColumns()) {
			if (slot.getSlot().equals("CATEGORY") ||
					(slot.getSlot().equals("COLOR") && chart.getChartType().contains("Bubble")) ) {
				String id = slot.getFirst();
				if (columnInfoMap.containsKey(id)) {
					ColumnInfo categorical = columnInfoMap.get(id);
					Value distinctCount = StatisticsUtil.getStatisticValue(categorical, StatisticType.DISTINCT_COUNT);
					if (distinctCount!=null && distinctCount.intValue() > TOO_MANY_CATEGORIES) {
						return true;
					} else if (distinctCount == null && categorical.getDataType().isNumeric()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean oneDotScatter(VisRecommendation chart) {
		if (chart.getChartType() == null) {
			return false;
		}
		if ((!chart.getChartType().equals("Scatter")) && !chart.getChartType().equals("Bubble")) {
			return false;
		}
		// Two-column Scatter or Bubble charts are always undesirable. Charts with four or more
		// columns are never flagged by this check.
		if (chart.getColumns().size() == 2) {
			return true;
		}
		if (chart.getColumns().size() > 3) {
			return false;
		}
		// with three columns the chart is only desirable if one of them groups the points categorically
		return !hasCategoricalPoints(chart);
	}
	
	private boolean hasCategoricalPoints(VisRecommendation chart) {
		for (VisColumn slot : chart.getColumns()) {
			if (slot.getSlot().equals("COLOR") ||
				slot.getSlot().equals("POINTS") ||
				slot.getSlot().equals("SIZE")) {
				String id = slot.getFirst();
				if (columnInfoMap.containsKey(id)) {
					ColumnInfo axis = columnInfoMap.get(id);
					RelatedVizConcept isCategorical = scoringRules.isCategorical(axis);
					if (isCategorical.equals(RelatedVizConcept.CATEGORICAL)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	private boolean rulesSatisfied(RelatedVisualizationCandidate pairing) {
		if (hierarchyRule != null && hierarchyRule.wouldBeViolated(pairing)) {
			return false;
		}
		if (similarityRule != null && similarityRule.wouldBeViolated(pairing)) {
			return false;
		}
		if (interestingFieldsRule != null && interestingFieldsRule.wouldBeViolated(pairing, 
								(emptyVisualizationEntireSmartsModule) ? new HashSet<>() : inViewSet )) {
			return false;
		}
		return true;
	}
	
	private void observe(RelatedVisualizationCandidate pairing) {
		if (hierarchyRule != null) {
			hierarchyRule.observe(pairing);
		}
		if (similarityRule != null) {
			similarityRule.observe(pairing);
		}
	}
	
	private List<ColumnIdentifier> generateColumnIdentities(RelatedVisualizationCandidate candidate) {
		
		List<ColumnIdentifier> columnIdentifierList = new ArrayList<ColumnIdentifier>();
		
		// compile a list of columns with datasetids
		addToColumnIdentifierList(candidate.getField1(),columnIdentifierList);
		addToColumnIdentifierList(candidate.getField2(),columnIdentifierList);
		addToColumnIdentifierList(candidate.getField3(),columnIdentifierList);
		addToColumnIdentifierList(candidate.getField4(),columnIdentifierList);
		
		return columnIdentifierList;
	}
	
	private void addToColumnIdentifierList(String idForExpression, List<ColumnIdentifier> pairList) {
		ColumnIdentifier cid = getColumnIdentifier(idForExpression);
		if (cid != null) {
			pairList.add(cid);
		}
	}
	
	private ColumnIdentifier getColumnIdentifier(String idForExpression) {
		if (idForExpression != null && !idForExpression.isEmpty()) {
			return indexedSmartsModule.getColumnIdentifier(idForExpression);
		}
		return null;
	}

	private VisRecommendation findBest(List<? extends IRecommendedVisualization> recommendations) {
		
		IRecommendedVisualization bestRecommendation = null;
		if (recommendations == null) {
			return null;
		}
		double score = 0.0;
		boolean highestScoringChartIsUndesirable = false;
		for (IRecommendedVisualization recommendation : recommendations) {
			boolean low = lowDesirabilityChart(recommendation);
			boolean lowerScoringChartIsAllowed = false;
			// A lower-scoring chart may replace an undesirable best only if it is desirable, binds
			// the same number of columns, and scores within 0.1. Example: an undesirable best at
			// 0.80 can be replaced by a clean chart at 0.72, but not by one at 0.65.
			if (highestScoringChartIsUndesirable && !low && 
					bestRecommendation.getColumnBindings().size() == recommendation.getColumnBindings().size()
					&& Math.abs(bestRecommendation.getScore()-recommendation.getScore())<=.1 ) {
				lowerScoringChartIsAllowed = true;
			}
			// The first chart needs a score above 0.0. Charts scoring exactly zero or below are
			// never chosen unless the replacement rule above applies.
			if ( !isExcludedChartType(recommendation) && (recommendation.getScore() > score || lowerScoringChartIsAllowed)) {
				bestRecommendation = recommendation;
				score = recommendation.getScore();
				highestScoringChartIsUndesirable = low;
			}
		}
		if (bestRecommendation != null) {
			return new VisRecommendation(bestRecommendation);
		}
		return null;
	}
	
	private boolean isExcludedChartType(IRecommendedVisualization recommendation) {
		// "List" charts are never chosen. A non-empty supportedChartTypes list acts as an
		// allow-list on the label.
		if (recommendation.getLabel().equals("List")) {
			return true;
		} else if (this.params.supportedChartTypes != null && !this.params.supportedChartTypes.isEmpty()) {
			return !this.params.supportedChartTypes.contains(recommendation.getLabel());
		}
		return false;
	}
	
	/**
	 * @param inView 
	 * @param requestContext 
     * @throws RelatedVisualizationException 
     */
	private List<RelatedVisualizationCandidate> generatePotentialPairings( List<ColumnIdentifier> inView, RequestContext requestContext) 
    						throws RelatedVisualizationException {
		
		List<RelatedVisualizationCandidate> candidates = new ArrayList<RelatedVisualizationCandidate>();
		if (!params.generatePairings) {
			return candidates;
		}
		
		generatePairingCombinationsWithTimeout(inView, candidates);
		tabulateCandidateScores(candidates, requestContext);
		logOutputCandidates("Related-Visualization pairing candidates:",candidates);
		return candidates;
	}
	
	private void logOutputCandidates(String desc, List<RelatedVisualizationCandidate> candidates) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(desc);
			LOGGER.debug(candidates.toString());
			LOGGER.debug("-------");
		}
	}
	
	private void logOutput(String desc, List<VisRecommendation> charts) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(desc);
			for (VisRecommendation chart : charts) {
				logOutputChart(chart);
			}
			LOGGER.debug("-------");
		}
	}
	
	private void logOutputChart(VisRecommendation chart) {
		StringBuilder str = new StringBuilder("{ ");
		for (VisColumn col : chart.getColumns()) {
			str.append(col.getFirst()+" - "+col.getSlot()+"  ");
		}
		str.append("} ");
		str.append(chart.getChartType()+" (score: "+chart.getScore()+" ruleBreaker: "+chart.isRuleBreaker()+")");
		LOGGER.debug(str.toString());
	}

	private List<RelatedVisualizationCandidate> generatePotentialTriplets(List<ColumnIdentifier> inView, RequestContext context) 
			throws RelatedVisualizationException {
		List<RelatedVisualizationCandidate> candidates = new ArrayList<RelatedVisualizationCandidate>();
		if (!params.generateTriplets || (emptyVisualizationEntireSmartsModule && getSkipVisRecommender())) {
			return candidates;
		}
		
		generateTripletCombinationsWithTimeout(inView, candidates);
		tabulateCandidateScores(candidates, context);
		logOutputCandidates("Related-Visualization triplet candidates:",candidates);
		return candidates;
	}
	
	private List<RelatedVisualizationCandidate> generatePotentialFoursomes(List<ColumnIdentifier> inView, RequestContext context) 
			throws RelatedVisualizationException {
		List<RelatedVisualizationCandidate> candidates = new ArrayList<RelatedVisualizationCandidate>();
		if (!params.generateFoursomes || (emptyVisualizationEntireSmartsModule && getSkipVisRecommender())) {
			return candidates;
		}
		
		generateFoursomeCombinationsWithTimeout(inView, candidates);
		tabulateCandidateScores(candidates, context);
		logOutputCandidates("Related-Visualization foursome candidates:",candidates);
		return candidates;
	}

	private void tabulateCandidateScores(List<RelatedVisualizationCandidate> candidates, RequestContext requestContext) {
		scoringRules.generateUserCommunityScore(candidates);
		scoringRules.calculateInterestingnessScore(candidates, this.interestingFieldsRule, inViewSet);
		if (getUserId(requestContext) != null) {
			scoringRules.generateUserPreferenceScore(candidates, getUserId(requestContext));
		}
		sort(candidates);
	}
	
	private String getUserId(RequestContext context) {
		
		if (context != null && context.getCredentials()!=null &&
				context.getCredentials().getUserId()!=null && !context.getCredentials().getUserId().isEmpty()) {
			return context.getCredentials().getUserId();
		}
		return null;
	}

	private void generatePairingCombinationsWithTimeout(List<ColumnIdentifier> inView,  List<RelatedVisualizationCandidate> candidates) 
			throws RelatedVisualizationException {
		
		long myStartTime = System.currentTimeMillis();
		for (int ii=0; ii<inView.size(); ++ii) {
			ColumnIdentifier columnIdentifier = inView.get(ii);
			if (combinationTimeout(myStartTime) || candidates.size() >= NUM_CANDIDATES_UPPER_BOUND ) {
				return;
			}
			
			ColumnInfo inViewCi = columnIdentifier.getColumnInfo();
			generatePotentialPairingsFromSlot(inViewCi, candidates);
			generatePotentialPairingsFromSimilarity(inViewCi, inView, candidates);
			generateShallowPairingsFromInterestingness(columnIdentifier, inView, candidates);
		}
	}
	
	private void generateShallowPairingsFromInterestingness(ColumnIdentifier columnToConsider, List<ColumnIdentifier> inView, List<RelatedVisualizationCandidate> candidates)
			throws RelatedVisualizationException {
		List<ColumnIdentifier> columnsToConsider = new ArrayList<ColumnIdentifier>();
		columnsToConsider.add(columnToConsider);
		generateShallowCandidates(columnsToConsider, inView, candidates);
	}

	private void generateShallowTripletsFromInterestingness(ColumnIdentifier columnToConsider1, ColumnIdentifier columnToConsider2, List<ColumnIdentifier> inView, List<RelatedVisualizationCandidate> candidates)
			throws RelatedVisualizationException {
		List<ColumnIdentifier> columnsToConsider = new ArrayList<ColumnIdentifier>();
		columnsToConsider.add(columnToConsider1);
		columnsToConsider.add(columnToConsider2);
		generateShallowCandidates(columnsToConsider, inView, candidates);
	}

	private void generateShallowFoursomesFromInterestingness(ColumnIdentifier columnToConsider1, ColumnIdentifier columnToConsider2,	ColumnIdentifier columnToConsider3,
																List<ColumnIdentifier> inView, List<RelatedVisualizationCandidate> candidates)
			throws RelatedVisualizationException {
		List<ColumnIdentifier> columnsToConsider = new ArrayList<ColumnIdentifier>();
		columnsToConsider.add(columnToConsider1);
		columnsToConsider.add(columnToConsider2);
		columnsToConsider.add(columnToConsider3);
		generateShallowCandidates(columnsToConsider, inView, candidates);
	}

	private void generateTripletCombinationsWithTimeout(List<ColumnIdentifier> inView, List<RelatedVisualizationCandidate> candidates) 
			throws RelatedVisualizationException {
		
		long myStartTime = System.currentTimeMillis();
		for (int ii=0; ii<inView.size(); ++ii) {
			if (combinationTimeout(myStartTime) || candidates.size() >= NUM_CANDIDATES_UPPER_BOUND ) {
				return;
			}
			
			ColumnIdentifier visColumn1 = inView.get(ii);
			ColumnInfo inViewCi1 = this.columnInfoMap.get(visColumn1.columnIdForExpression);
			
			for (int jj=ii+1; jj<inView.size(); ++jj) {
			
				ColumnIdentifier visColumn2 = inView.get(jj);
				ColumnInfo inViewCi2 = this.columnInfoMap.get( visColumn2.columnIdForExpression );
			
				generatePotentialTripletsFromSlot(inViewCi1, inViewCi2, candidates);
				if (combinationTimeout(myStartTime) || candidates.size() >= NUM_CANDIDATES_UPPER_BOUND ) {
					return;
				}
				generateShallowTripletsFromInterestingness(visColumn1, visColumn2, inView, candidates);
			}
		}
	}
	

	private void generateFoursomeCombinationsWithTimeout(List<ColumnIdentifier> inView, List<RelatedVisualizationCandidate> candidates) 
			throws RelatedVisualizationException {
		
		long myStartTime = System.currentTimeMillis();
		for (int ii=0; ii<inView.size(); ++ii) {
			if (combinationTimeout(myStartTime) || candidates.size() >= NUM_CANDIDATES_UPPER_BOUND ) {
				return;
			}
			
			ColumnIdentifier vc1 = inView.get(ii);
			ColumnInfo inViewCi1 = this.columnInfoMap.get( vc1.columnIdForExpression );
			
			for (int jj=ii+1; jj<inView.size(); ++jj) {
				
				if (combinationTimeout(myStartTime) || candidates.size() >= NUM_CANDIDATES_UPPER_BOUND ) {
					return;
				}
				
				ColumnIdentifier vc2 = inView.get(jj);
				ColumnInfo inViewCi2 = this.columnInfoMap.get( vc2.columnIdForExpression );
			
				for (int kk=jj+1; kk<inView.size(); ++kk) {
					
					ColumnIdentifier vc3 = inView.get(kk);
					ColumnInfo inViewCi3 = this.columnInfoMap.get( vc3.columnIdForExpression );
					
					generatePotentialFoursomesFromSlot(inViewCi1, inViewCi2, inViewCi3, candidates);
					generateShallowFoursomesFromInterestingness(vc1, vc2, vc3, inView, candidates);
					if (combinationTimeout(myStartTime) || candidates.size() >= NUM_CANDIDATES_UPPER_BOUND ) {
						return;
					}
				} 
			}
		}
	}
	
	private boolean combinationTimeout(long startTime) {
		// A phase limit of 0 means unlimited for that phase, but the overall request deadline
		// still applies.
		return (combinationTimeoutValue>0 && System.currentTimeMillis()-startTime > combinationTimeoutValue) || requestTimeout();
	}
	
	private boolean buildRelatedTimeout(long startTime) {
		return (buildRelatedTimeoutValue>0 && System.currentTimeMillis()-startTime > buildRelatedTimeoutValue) || requestTimeout();
	}
	
	private void sort(List<RelatedVisualizationCandidate> candidates) {
		// Candidates are sorted by total score in descending order.
		Collections.sort(candidates, (a,b) -> {
			Double valA = a.getTotalScore();
			Double valB = b.getTotalScore();
			return -1 * valA.compareTo(valB);
		});
	}
	
	private void sortCharts(List<VisRecommendation> related) {
		Collections.sort(related, (a,b) -> {
			// Clean charts get +10000 and rule breakers nothing. Undesirable charts carry −10000,
			// so the order is clean, then rule breaker, then undesirable, with the score breaking
			// ties inside each group.
			Double valA = a.getScore()+( (a.isRuleBreaker())?0:CLEAN_SOLUTION_BONUS);
			Double valB = b.getScore()+( (b.isRuleBreaker())?0:CLEAN_SOLUTION_BONUS);
			return -1 * valA.compareTo(valB);
		});
	}
	
	/**
	 * Generate new columns-out-of-view that are likely to pair with a particular column by looking at the bivariates
	 * of the other columns in the view.
	 * 
	 * @param catCi a column already in the view
	 * @param inView
	 * @param candidates 
	 * @throws RelatedVisualizationException 
	 */
	private void generatePotentialPairingsFromSimilarity(ColumnInfo catCi, List<ColumnIdentifier> inView, List<RelatedVisualizationCandidate> candidates) 
			throws RelatedVisualizationException {


		Map<ColumnIdentifier,BivariateStatistics> catCiBivariates = indexedSmartsModule.getBivariates(catCi);
		for (ColumnIdentifier inViewColumn : inView) {
			String inViewId = inViewColumn.columnIdForExpression;
			if (inViewId.equals(catCi.getIdForExpression())) {
				continue;
			}
			
			if (!indexedSmartsModule.hasBivariates(inViewColumn)) {
				continue;
			}
			
			Map<ColumnIdentifier,BivariateStatistics> bivariates = indexedSmartsModule.getBivariates(inViewColumn);
			
			for (Entry<ColumnIdentifier,BivariateStatistics> entry : bivariates.entrySet()) {
				
				BivariateStatistics biv = entry.getValue();
				String dataSetId = entry.getKey().datasetId;
				
				// getOtherId throws if the bivariate does not involve the in-view column. A
				// malformed bivariate map aborts the whole request.
				String otherId = getOtherId(inViewColumn.columnId, biv);
				String otherIdForExpression = indexedSmartsModule.getColumnIdentifier(dataSetId, otherId).columnIdForExpression;
				ColumnIdentifier otherColumnIdentifier = indexedSmartsModule.getColumnIdentifier(otherIdForExpression);
				
				// skip columns that already have a bivariate with catCi or are already a candidate
				if ((catCiBivariates!=null && catCiBivariates.containsKey(otherColumnIdentifier)) ||
						alreadyACandidate(catCi.getIdForExpression(), otherIdForExpression )) {
					continue;
				}
				
				accumulateBivariateForSimilarPair(catCi.getIdForExpression(),inViewId, biv, candidates);
			}
		}
		
		
	}
	
	/**
	 * Leverage some heuristics to generate useful combinations.
	 * 
	 * @param columnsToConsider
	 * @param allInView
	 * @param candidates
	 */
	private void generateShallowCandidates(List<ColumnIdentifier> columnsToConsider, List<ColumnIdentifier> allInView, List<RelatedVisualizationCandidate> candidates) {
		if(interestingFieldsRule==null) {
			return;
		}
		for(ColumnIdentifier columnToConsider : columnsToConsider) {
			// First, check if there are interestingness influencer candidates
			if(this.interestingFieldsRule.getInfluencersMap() != null && this.interestingFieldsRule.getInfluencersMap().containsKey(columnToConsider)) {
				// for each influencer of the column, create a candidate, prioritizing it over all others
				final Map<ColumnIdentifier, FieldRecommendationRecord> coInterestingFields = interestingFieldsRule.getInfluencersMap().get(columnToConsider);
				Iterator<Entry<ColumnIdentifier, FieldRecommendationRecord>> it = coInterestingFields.entrySet().iterator();
				while (it.hasNext()) {
			        Map.Entry<ColumnIdentifier, FieldRecommendationRecord> pair = it.next();
			        ColumnIdentifier interestingColumnIdentifier = pair.getKey();				
			        addCandidateForFieldRecommendation(columnsToConsider, interestingColumnIdentifier, allInView, pair.getValue(), candidates, true);
				}
			}
		}
		
		// Next, check if there are any matching globally interesting fields for any of the columns that the user viewed
		if (interestingFieldsRule.getModuleInterestingFields() != null) {
			final FieldsRecommendation fields = interestingFieldsRule.getModuleInterestingFields();
			final List<FieldRecommendationRecord> interestingFields = fields.getRecommendedFields();
			for (FieldRecommendationRecord f: interestingFields) {
				// Global-calculation fields are never added as globally interesting candidates.
				if (!"_global_calculations".equals(f.getTableID())) {
					ColumnIdentifier interestingColumnIdentifier = indexedSmartsModule.getColumnIdentifier(f.getFieldIDForExpression());
					addCandidateForFieldRecommendation(columnsToConsider, interestingColumnIdentifier, allInView, f, candidates, false);
				}
			}
		}
	}

	/**
	 * Add a new candidate for an interesting column that meets the criteria specified
	 * 
	 * @param existingColumns
	 * @param newCi
	 * @param allInView
	 * @param f
	 * @param candidates
	 * @param highPriority
	 */
	private void addCandidateForFieldRecommendation(List<ColumnIdentifier> existingColumns, ColumnIdentifier newCi, List<ColumnIdentifier> allInView, FieldRecommendationRecord f,
			List<RelatedVisualizationCandidate> candidates, boolean highPriority) {
		List<String> candidateIdsForExpression = new ArrayList<String>();
		for (ColumnIdentifier ci : existingColumns) {
			candidateIdsForExpression.add(ci.columnIdForExpression);
		}
		candidateIdsForExpression.add(newCi.columnIdForExpression);
		if(!alreadyInView(newCi, allInView) && !alreadyACandidate(candidateIdsForExpression) && isLikelyToJoin(newCi, existingColumns)) {
			RelatedVisualizationCandidate candidate = new RelatedVisualizationCandidate(candidateIdsForExpression);
			if (!highPriority) {
				// when they come from the global list they are not as good as those which
				// come from the interestingness influencers map
				candidate.setRuleBreaker(true);
			}
			// A candidate tried on an earlier page is dropped, and its key is not recorded.
			if (!continuationToken.previouslyAttempted(candidate)) {
				candidates.add(candidate);	
				updateCandidateMap(candidateIdsForExpression);
			}
		}
	}
	
	/**
	 * Do a quick heuristic check of the datasets involved, comparing their column names, data types and usages
	 * 
	 * @return true if the dataset of the new column is likely joinable with those of the existing columns
	 */
	private boolean isLikelyToJoin(ColumnIdentifier newCi, List<ColumnIdentifier> existingColumns) {
		for(ColumnIdentifier ci : existingColumns ) {
			// Same-dataset columns and the "_global_calculations" dataset never block a join. The
			// first dataset pair known or found not to join rejects the new column.
			if(ci.datasetId.equals(newCi.datasetId) || 
					ci.datasetId.equals("_global_calculations")) {
				continue;
			}
			Boolean isJoinable = isEstablishedToBeJoinable(ci.datasetId, newCi.datasetId);
			if(isJoinable==null) {
				// not known yet: analyze the two datasets and remember the outcome
				Set<String> datasetSet = new HashSet<String>();
				datasetSet.add(newCi.datasetId);
				datasetSet.add(ci.datasetId);
				if(!determineIfJoinable(ci.datasetId, newCi.datasetId)) {
					addLikelyJoinable(datasetSet, false);
					return false;
				}
				else
				{
					addLikelyJoinable(datasetSet, true);
				}
			}
			else if(!isJoinable) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Check if an arbitrary set of datasets has already been established as joinable or not. If no information is available on this point, return null.
	 * 
	 * @param datasetId1
	 * @param datasetId2
	 * @return
	 */
	private Boolean isEstablishedToBeJoinable(String datasetId1, String datasetId2) {
		if(likelyJoinableDatasets.containsKey(datasetId1) && likelyJoinableDatasets.get(datasetId1).containsKey(datasetId2)) {
			return likelyJoinableDatasets.get(datasetId1).get(datasetId2);
		}
		return null;
	}

	/**
	 * determine if a particular ColumnIdentifer is already in the list
	 * 
	 * @param ci
	 * @param allInView
	 * @return
	 */
	private boolean alreadyInView(ColumnIdentifier ci, List<ColumnIdentifier> allInView) {
		for(ColumnIdentifier inView : allInView) {
			if(inView.equals(ci)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A fast boolean joinability test that only looks at the column metadata of the indexedSmartsModule:
	 * two datasets are joinable if they share a column with the same name, data type and usage
	 * 
	 * @param datasetId1
	 * @param datasetId2
	 * @return
	 */
	private boolean determineIfJoinable(String datasetId1, String datasetId2) {
		if (datasetId1.equals(datasetId2)) {
			return true;
		}
		DatasetInfo ds1 = getDataset(datasetId1, indexedSmartsModule.getSmartsModule());
		DatasetInfo ds2 = getDataset(datasetId2, indexedSmartsModule.getSmartsModule());
		if (ds1==null || ds2==null) {
			return false;
		}
		List<ColumnInfo> columnInfos1 = SmartsModuleUtil.getFlattenedColumns(ds1);
		List<ColumnInfo> columnInfos2 = SmartsModuleUtil.getFlattenedColumns(ds2);
		for (ColumnInfo ci1 : columnInfos1) {
			for (ColumnInfo ci2 : columnInfos2) {
				// One shared column with equal name, data type and usage makes two datasets
				// joinable. The first column's null name, type or usage never matches.
				if (sameName(ci1, ci2) && sameDataType(ci1, ci2) && sameUsage(ci1, ci2)) {
					return true;
				}
			}
		}
		return false;
	}
	

	/**
	 * is it the same name
	 * 
	 * @param ci1
	 * @param ci2
	 * @return
	 */
	private boolean sameName(ColumnInfo ci1, ColumnInfo ci2) {
		return ci1.getName() != null && ci1.getName().equals(ci2.getName());
	}

	/**
	 * is it the same type
	 * 
	 * @param ci1
	 * @param ci2
	 * @return
	 */
	private boolean sameDataType(ColumnInfo ci1, ColumnInfo ci2) {
		return ci1.getDataType() != null && ci1.getDataType().equals(ci2.getDataType());
	}

	/**
	 * is it the same usage (measure or dimension)
	 * 
	 * @param ci1
	 * @param ci2
	 * @return
	 */
	private boolean sameUsage(ColumnInfo ci1, ColumnInfo ci2) {
		return ci1.getUsage() != null && ci1.getUsage().equals(ci2.getUsage());
	}
	

	/**
	 * Given an id, return the dataset INFO
	 * 
	 * @param tableId
	 * @param smartsModule
	 * @return
	 */
	private DatasetInfo getDataset(String tableId, SmartsModule smartsModule) {
		return smartsModule.getDatasets().stream()
				.filter(dataset -> tableId.equals(dataset.getId()))
				.findFirst()
				.orElse(null);
	}


	private void generatePotentialPairingsFromSlot(ColumnInfo inViewCi, List<RelatedVisualizationCandidate> candidates)
			throws RelatedVisualizationException {
		
		if (inViewCi==null) {
			return;
		}
		
		RelatedVizConcept isCategorical = scoringRules.isCategorical(inViewCi);
		if (indexedSmartsModule.hasBivariates(inViewCi)) {
			Map<ColumnIdentifier,BivariateStatistics> bivariates = indexedSmartsModule.getBivariates(inViewCi);
			for (Entry<ColumnIdentifier,BivariateStatistics> biv : bivariates.entrySet()) {
				String dataSetId = biv.getKey().datasetId;
				String biv1IdForExpression = indexedSmartsModule.getColumnIdentifier(dataSetId, biv.getValue().getColumn1()).columnIdForExpression;
				String biv2IdForExpression = indexedSmartsModule.getColumnIdentifier(dataSetId, biv.getValue().getColumn2()).columnIdForExpression;
				if (!alreadyACandidate(biv1IdForExpression, biv2IdForExpression)) {
					accumulateBivariateFor(biv.getValue(), inViewCi, isCategorical,  candidates);
				}
			}
		}
	}
	
	// for triplets and up, rather than calculate every permutation,
	// cross the bivariates of the columns in the view.  So for instance, if Category-A goes with 
	// Revenue and Sales and Category-B goes with Revenue, then this gives us the best candidates
	// but in some cases it will also generate odd solutions like {A,Sales,Revenue}
	
	private void generatePotentialTripletsFromSlot(
			ColumnInfo inViewCi1, ColumnInfo inViewCi2, List<RelatedVisualizationCandidate> candidates) {
		
		if (inViewCi1==null || inViewCi2==null) {
			return;
		}
	
		if (inViewCi1.getIdForExpression().equals(inViewCi2.getIdForExpression())) {
			return;
		}
		
		// ready to generate triplets
		Map<ColumnIdentifier,BivariateStatistics> bivariates1 = indexedSmartsModule.getBivariates(inViewCi1);
		Map<ColumnIdentifier,BivariateStatistics> bivariates2 = indexedSmartsModule.getBivariates(inViewCi2);
		accumulateAllTripletsForColumn(bivariates1,inViewCi1.getIdForExpression(), 
										bivariates2,inViewCi2.getIdForExpression(), candidates);
		
	}

	private void generatePotentialFoursomesFromSlot(
			ColumnInfo inViewCi1, ColumnInfo inViewCi2, ColumnInfo inViewCi3, List<RelatedVisualizationCandidate> candidates) {
		
		if (inViewCi1==null || inViewCi2==null || inViewCi3==null ) {
			return;
		}
	
		if (inViewCi1.getIdForExpression().equals(inViewCi2.getIdForExpression())) {
			return;
		}
		if (inViewCi1.getIdForExpression().equals(inViewCi3.getIdForExpression())) {
			return;
		}
		if (inViewCi2.getIdForExpression().equals(inViewCi3.getIdForExpression())) {
			return;
		}
		
		// ready to generate foursomes
		if (indexedSmartsModule.hasBivariates(inViewCi1)) {
			Map<ColumnIdentifier,BivariateStatistics> bivariates1 = indexedSmartsModule.getBivariates(inViewCi1);
			Map<ColumnIdentifier,BivariateStatistics> bivariates2 = indexedSmartsModule.getBivariates(inViewCi2);
			Map<ColumnIdentifier,BivariateStatistics> bivariates3 = indexedSmartsModule.getBivariates(inViewCi3);
			accumulateAllFoursomesForColumn(bivariates1,inViewCi1.getIdForExpression(), 
											bivariates2,inViewCi2.getIdForExpression(), 
											bivariates3,inViewCi3.getIdForExpression(), candidates);
		}
	}
	
	private void accumulateAllTripletsForColumn(Map<ColumnIdentifier,BivariateStatistics> bivariates1, String columnId1,
			Map<ColumnIdentifier,BivariateStatistics> bivariates2, String columnId2, List<RelatedVisualizationCandidate> candidates) {
	
		
		if (bivariates1==null && bivariates2==null) {
			return;
		}
		
		@SuppressWarnings("rawtypes")
		ImmutablePair pair = null;
		// pair holds the bivariate between the two in-view columns, if any. It is added to every
		// triplet built from this pair of columns.
		if (bivariates1!=null && bivariates1.containsKey(indexedSmartsModule.getColumnIdentifier(columnId2))) {
			BivariateStatistics biv12 = bivariates1.get( indexedSmartsModule.getColumnIdentifier(columnId2) );
			String datasetId = (indexedSmartsModule.getColumnIdentifier(columnId1)).datasetId;
			pair = new ImmutablePair(biv12,datasetId);
		}
		
		// over the bivariates of one of the columns, look for a third column out of the view
		
		Map<ColumnIdentifier,BivariateStatistics> bivariatesToScan = bivariates1;
		Map<ColumnIdentifier,BivariateStatistics> bivariatesToScan2 = bivariates2;
		// If the first column has no bivariates, the scan swaps to the second column's map. The
		// caller already returned when both maps are null, so bivariatesToScan is non-null here.
		if (bivariatesToScan==null) {
			bivariatesToScan = bivariates2;
			bivariatesToScan2 = bivariates1;
		}
		
		for (Entry<ColumnIdentifier,BivariateStatistics> entry : bivariatesToScan.entrySet()) {
			BivariateStatistics biv13 = entry.getValue();
			BivariateStatistics biv23 = null;
			String datasetId = entry.getKey().datasetId;
			ColumnIdentifier id3 = null;
			if (biv13 != null) {
				ColumnIdentifier biv13Col1Id = indexedSmartsModule.getColumnIdentifier(datasetId, biv13.getColumn1());
				ColumnIdentifier biv13Col2Id = indexedSmartsModule.getColumnIdentifier(datasetId, biv13.getColumn2());
				id3 = isOneOutOfView(biv13Col1Id,biv13Col2Id);
				if (id3 != null && bivariatesToScan2 != null && bivariatesToScan2.containsKey(id3)) {
					biv23 = bivariatesToScan2.get(id3);
				}
			}
			
			if (id3 == null ) {
				// the bivariate must pair a column in the view with one out of it
				continue;
			}
			
			// biv13 is always non-null once id3 is set, so this check never skips in practice.
			if (biv23 == null && biv13 == null && pair == null) {
				// triplet with no bivariates
				continue;
			}
			
			if ( id3.equals(indexedSmartsModule.getColumnIdentifier(columnId1))
					|| id3.equals(indexedSmartsModule.getColumnIdentifier(columnId2)) ) {
				// no repeats, the third column must be new information
				continue;
			}
			
			@SuppressWarnings("rawtypes")
			ImmutablePair pair1 = null, pair2 = null;
			if (biv13 != null) {
				pair1 = new ImmutablePair(biv13,datasetId);
			}
			if (biv23 != null) {
				pair2 = new ImmutablePair(biv23,datasetId);
			}
			
			List<Pair<BivariateStatistics,String>> bivs = new ArrayList<Pair<BivariateStatistics,String>>();
			if (pair != null) {
				bivs.add(pair);
			}
			if (pair1 != null) {
				bivs.add(pair1);
			}
			if (pair2 != null) {
				bivs.add(pair2);
			}
			
			List<String> columnIdsForExpression = new ArrayList<String>();
			columnIdsForExpression.add(indexedSmartsModule.getColumnIdentifier(columnId1).columnIdForExpression);
			columnIdsForExpression.add(indexedSmartsModule.getColumnIdentifier(columnId2).columnIdForExpression);
			columnIdsForExpression.add(id3.columnIdForExpression);
			if (!alreadyACandidate(columnIdsForExpression)) {
				accumulateBivariateFor(bivs,columnIdsForExpression, candidates);
			}
		}
	}

	private void accumulateAllFoursomesForColumn(Map<ColumnIdentifier,BivariateStatistics> bivariates1, String columnId1,
											Map<ColumnIdentifier,BivariateStatistics> bivariates2, String columnId2,
											Map<ColumnIdentifier,BivariateStatistics> bivariates3, String columnId3,
											List<RelatedVisualizationCandidate> candidates) {
		
		@SuppressWarnings("rawtypes")
		ImmutablePair pair = null, pair1 = null, pair2 = null;
		// Unlike the triplet path, bivariates1 is dereferenced without a null check. The caller
		// only reaches this method after hasBivariates on the first column.
		if (bivariates1.containsKey(indexedSmartsModule.getColumnIdentifier(columnId2))) {
			BivariateStatistics biv12 = bivariates1.get( indexedSmartsModule.getColumnIdentifier(columnId2) );
			String datasetId12 = indexedSmartsModule.getColumnIdentifier( columnId2 ).datasetId;
			pair = new ImmutablePair(biv12,datasetId12);
		}
		if (bivariates1.containsKey(indexedSmartsModule.getColumnIdentifier(columnId3))) {
			BivariateStatistics biv13 = bivariates1.get(indexedSmartsModule.getColumnIdentifier(columnId3));
			String datasetId13 = indexedSmartsModule.getColumnIdentifier(columnId3).datasetId;
			pair1 = new ImmutablePair(biv13,datasetId13);
		}
		if (bivariates2!=null && bivariates2.containsKey(indexedSmartsModule.getColumnIdentifier(columnId3))) {
			BivariateStatistics biv23 = bivariates2.get(indexedSmartsModule.getColumnIdentifier(columnId3));
			String datasetId23 = indexedSmartsModule.getColumnIdentifier(columnId3).datasetId;
			pair2 = new ImmutablePair(biv23,datasetId23);
		}
		
		// over the bivariates of the first column, look for a fourth column out of the view
		
		for (Entry<ColumnIdentifier,BivariateStatistics> entry : bivariates1.entrySet()) {
			BivariateStatistics biv14 = entry.getValue();
			String datasetId4 = entry.getKey().datasetId;
			@SuppressWarnings("rawtypes")
			ImmutablePair pair3 = new ImmutablePair(biv14,datasetId4);
			// pair4 and pair5 are rebuilt for every fourth-column entry. pair, pair1 and pair2
			// come from the three in-view columns and are shared by every foursome.
			ImmutablePair pair4 = null;
			ImmutablePair pair5 = null;
			String datasetId = entry.getKey().datasetId;
			ColumnIdentifier biv14Col1Id = indexedSmartsModule.getColumnIdentifier(datasetId, biv14.getColumn1());
			ColumnIdentifier biv14Col2Id = indexedSmartsModule.getColumnIdentifier(datasetId, biv14.getColumn2());
			ColumnIdentifier id4 = isOneOutOfView(biv14Col1Id,biv14Col2Id);
			if (id4 == null ) {
				// the bivariate must pair a column in the view with one out of it
				continue;
			}
			
			if ( id4.equals(indexedSmartsModule.getColumnIdentifier(columnId1))
					|| id4.equals(indexedSmartsModule.getColumnIdentifier(columnId2))
					|| id4.equals(indexedSmartsModule.getColumnIdentifier(columnId3)) ) {
				// no repeats, the fourth column must be new information
				continue;
			}
			
	
			if (id4 != null && bivariates2 != null && bivariates2.containsKey(id4)) {
				BivariateStatistics biv24 = bivariates2.get(id4);
				pair4 = new ImmutablePair(biv24,datasetId4);
			}
			
			if (id4 != null && bivariates3 != null && bivariates3.containsKey(id4)) {
				BivariateStatistics biv34 = bivariates3.get(id4);
				pair5 = new ImmutablePair(biv34,datasetId4);
			}
			
			List<Pair<BivariateStatistics,String>> bivs = new ArrayList<Pair<BivariateStatistics,String>>();
			if (pair != null) {
				bivs.add(pair);
			}
			if (pair1 != null) {
				bivs.add(pair1);
			}
			if (pair2 != null) {
				bivs.add(pair2);
			}
			if (pair3 != null) {
				bivs.add(pair3);
			}
			if (pair4 != null) {
				bivs.add(pair4);
			}
			if (pair5 != null) {
				bivs.add(pair5);
			}
			
			List<String> columnIds = new ArrayList<String>();
			columnIds.add(columnId1);
			columnIds.add(columnId2);
			columnIds.add(columnId3);
			columnIds.add(id4.columnIdForExpression);
			// columnId1..3 are used as given here, while the triplet code maps them through
			// getColumnIdentifier first. Keys and candidates therefore hold whatever form the
			// caller passed.
			if (!alreadyACandidate(columnIds)) {
				accumulateBivariateFor(bivs,columnIds, candidates);
			}
		}
	}
	
	private String getOtherId(String id, BivariateStatistics biv) throws RelatedVisualizationException {
		if (!biv.getColumn1().equals(id) && !biv.getColumn2().equals(id)) {
				throw new RelatedVisualizationException("invalid argument id passed to bivariate lookup."); 
		}
		String otherId = biv.getColumn1();
		if (otherId.equals(id)) {
			otherId = biv.getColumn2();
		}
		return otherId;
	}

	private void accumulateBivariateForSimilarPair(String columnAId, String columnBId, BivariateStatistics biv, List<RelatedVisualizationCandidate> candidates) 
			throws RelatedVisualizationException {
		
		String otherId = getOtherId( indexedSmartsModule.getColumnIdentifier(columnBId).columnId, biv );
		String datasetId =  indexedSmartsModule.getColumnIdentifier(columnBId).datasetId;
		ColumnIdentifier otherIdColumnIdentifier = indexedSmartsModule.getColumnIdentifier(datasetId,otherId);
		if (!outOfViewSet.contains(otherIdColumnIdentifier)) {
			return;
		}

		ColumnInfo outOfViewCi = otherIdColumnIdentifier.getColumnInfo();
		ColumnInfo inputColumnInfo = indexedSmartsModule.getColumnIdentifier(columnAId).getColumnInfo();
		boolean inIsCategorical = scoringRules.isCategorical(inputColumnInfo) == RelatedVizConcept.CATEGORICAL;
		boolean outIsCategorical = ( scoringRules.isCategorical(outOfViewCi) == RelatedVizConcept.CATEGORICAL );
		
		// Pairs of two categorical columns are never produced by similarity.
		if (inIsCategorical && outIsCategorical) {
			return;
		}
		
		// For similarity pairs, the in-view side is always treated as a measure when reading the
		// statistic.
		double d = scoringRules.extractStatistic( biv.getStatistics(), false, outIsCategorical);
		if (d>0) {
			RelatedVisualizationCandidate candidate = new RelatedVisualizationCandidate(columnAId, outOfViewCi.getIdForExpression(), d);
			// statistics outside this band mark the candidate as a rule breaker
			if (d<.03f  ||  d>.55f) {
				candidate.setRuleBreaker(true);
			}
			if (!continuationToken.previouslyAttempted(candidate)) {
				candidates.add(candidate);
				updateCandidateMap(columnAId, otherId);
			}
		}

	}

	// return true if the bivariate added to the scoring
	private boolean accumulateBivariateFor(
				BivariateStatistics biv, ColumnInfo inViewCi, RelatedVizConcept isCategorical, List<RelatedVisualizationCandidate> candidates) 
					throws RelatedVisualizationException {
		
		String otherId = getOtherId(inViewCi.getId(), biv);
		String dataSetId = indexedSmartsModule.getColumnIdentifier(inViewCi.getIdForExpression()).datasetId;
		ColumnIdentifier otherIdColumnIdentifier = indexedSmartsModule.getColumnIdentifier(dataSetId,otherId);
		if (!outOfViewSet.contains(otherIdColumnIdentifier)) {
			return false;
		}

		ColumnInfo outOfViewCi = this.columnInfoMap.get(otherIdColumnIdentifier.columnIdForExpression);
		RelatedVizConcept outIsCategorical = scoringRules.isCategorical(outOfViewCi);
		// Two categorical columns are allowed only when the vis recommender is skipped. A column
		// whose concept is NEITHER is never paired.
		if (outIsCategorical == RelatedVizConcept.CATEGORICAL && 
				isCategorical == RelatedVizConcept.CATEGORICAL && !getSkipVisRecommender() ) {
			// do not generate related pair fields for variables that are both categorical
			// unless the rules are being skipped
			return false;
		}
		
		if (outIsCategorical == RelatedVizConcept.NEITHER 
					|| isCategorical == RelatedVizConcept.NEITHER) {
			return false;
		}
		
		double d = scoringRules.extractStatistic( biv.getStatistics(), (isCategorical == RelatedVizConcept.CATEGORICAL), (outIsCategorical == RelatedVizConcept.CATEGORICAL));
		if (d>0) {
			RelatedVisualizationCandidate candidate = 
						new RelatedVisualizationCandidate(inViewCi.getIdForExpression(), otherIdColumnIdentifier.columnIdForExpression, d);
			// statistics outside this band mark the candidate as a rule breaker
			if (d<.03f  ||  d>.55f) {
				candidate.setRuleBreaker(true);
			}
			if (!continuationToken.previouslyAttempted(candidate)) {
				candidates.add(candidate);
				updateCandidateMap(inViewCi.getIdForExpression(), otherIdColumnIdentifier.columnIdForExpression);
			} else {
				return false;
			}
			
		} else {
			return false;
		}
		
		return true;
	}
	
	/** if the three or more columns mix categorical and measure columns and their bivariates
	 * fall within the accepted correlation bands, add them to the candidate pool with the average
	 * of those correlations as the correlation score.
	 * @param bivs
	 * @param columnIds
	 * @param candidates
	 */
	private void accumulateBivariateFor(List<Pair<BivariateStatistics, String>> bivs, List<String> columnIds, List<RelatedVisualizationCandidate> candidates) {
	
		RelatedVisualizationCandidate candidate = new RelatedVisualizationCandidate(columnIds);
		if (continuationToken.previouslyAttempted(candidate)) {
			return;
		}
		
		// when creating triplets and beyond, to capture a meaningful chart, there must be
		// at least one categorical variable and one measure variable
		boolean foundMetric = false;
		boolean foundCat = false;
		for (int ii=0; ii<columnIds.size(); ++ii) {
			RelatedVizConcept rvc = scoringRules.isCategorical(columnIds.get(ii));
			if (rvc == RelatedVizConcept.NEITHER) {
				return;
			}
			if (rvc == RelatedVizConcept.CATEGORICAL || rvc == RelatedVizConcept.BOTH) {
				foundCat = true;
			}
			if (rvc == RelatedVizConcept.MEASURE || rvc == RelatedVizConcept.BOTH) {
				foundMetric = true;
			}
		}
		
		if (!foundCat || !foundMetric) {
			// must have a categorical and a measure
			return;
		}
	
		double correlationScore = 0f;
		
		int mixedCount = 0;
		for (int ii=0; ii<bivs.size(); ++ii) {
			
			ColumnIdentifier bivCol1 = indexedSmartsModule.getColumnIdentifier( bivs.get(ii).getRight(), bivs.get(ii).getLeft().getColumn1() );
			ColumnIdentifier bivCol2 = indexedSmartsModule.getColumnIdentifier( bivs.get(ii).getRight(), bivs.get(ii).getLeft().getColumn2() );
			
			RelatedVizConcept isCat1 = scoringRules.isCategorical( bivCol1.columnIdForExpression );
			RelatedVizConcept isCat2 = scoringRules.isCategorical( bivCol2.columnIdForExpression );
			ColumnIdentifier id3 = isOneOutOfView(bivCol1, bivCol2);
			
			// The default band for a bivariate between two in-view columns, or two out-of-view
			// columns, is (0.01, 0.95) exclusive. A value outside the band is only skipped, unless
			// both columns are categorical, in which case the whole candidate is rejected.
			double lowerBar = .01f;
			double upperBar = .95f;
			if (id3 != null) {
				// a bivariate between a column in the view and one out of it uses a narrower band
				lowerBar = .03f;
				upperBar = .55f;
			}
			
			// The statistic is always read as categorical-vs-measure (true, false), whatever the
			// real kinds of the two columns are.
			double d = scoringRules.extractStatistic(bivs.get(ii).getLeft().getStatistics(), true, false);
			if (d>lowerBar && d<upperBar) {
				correlationScore += d;
				mixedCount++;
			} else { 
				if (isCat1 == RelatedVizConcept.CATEGORICAL && isCat2 == RelatedVizConcept.CATEGORICAL) {
					return;
				}
			}
		}
		
		if (mixedCount == 0 ) {
			return;
		}
		
		// The sum is divided by the larger of the accepted-bivariate count and the column count,
		// so sparse evidence is diluted. Example: a triplet with one accepted bivariate of 0.3
		// scores 0.3/3 = 0.1, not 0.3.
		correlationScore /= (double)Math.max(mixedCount, columnIds.size());
		candidate.setCorrelationScore(correlationScore);
		candidates.add(candidate);
		updateCandidateMap(columnIds);
	}
	
	/**
	 * helper to detect if one of the columns is in the view while the other is not
	 * @param id1
	 * @param id2
	 * @return the column that is out of the view, or null
	 */
	private ColumnIdentifier isOneOutOfView(ColumnIdentifier id1, ColumnIdentifier id2) {
		
		if (outOfViewSet.contains(id1) && inViewSet.contains(id2)) {
			return id1;
		} else if (inViewSet.contains(id1) && outOfViewSet.contains(id2)) {
			return id2;
		}
		return null;
	}
	
	// ---------------------------------------------------------
	//               caching previous solutions
	// ---------------------------------------------------------
	// make sure this exact combination of variables has not been attempted
	private boolean alreadyACandidate(String id1, String id2) throws RelatedVisualizationException {
		// Both ids must resolve to a column. An unknown id throws instead of reporting false.
		if (indexedSmartsModule.getColumnIdentifier(id1) == null || indexedSmartsModule.getColumnIdentifier(id2)==null) {
			throw new RelatedVisualizationException("improper id passed to method that checks for previous solutions.");
		}
		List<String> ids = new ArrayList<String>();
		ids.add(id1);
		ids.add(id2);
		return alreadyACandidate(ids);
	}
	
	private boolean alreadyACandidate(List<String> ids) {
		String key = candidateKey(ids);
		return candidateKeyMap.contains(key);
	}
	
	/**
	 * This sorts the caller's list in place. The key is order-independent: {b,a} and {a,b} both
	 * give "a|b|". Callers that need the original column order must not pass the same list they
	 * later use positionally.
	 */
	private String candidateKey(List<String> ids) {
		Collections.sort(ids);
		StringBuilder sb = new StringBuilder();
		for (int ii=0; ii<ids.size(); ++ii) {
			sb.append(ids.get(ii));
			sb.append("|");
		}
		return sb.toString();
	}
	
	private void updateCandidateMap(String id1, String id2) {
		List<String> ids = new ArrayList<String>();
		ids.add(id1);
		ids.add(id2);
		String key = candidateKey(ids);
		candidateKeyMap.add(key);
	}
	
	private void updateCandidateMap(List<String> ids) {
		String key = candidateKey(ids);
		candidateKeyMap.add(key);
	}
	
	// ---------------------------------------------------------
	//            Load the columns in the model/view
	// ---------------------------------------------------------
	
	/**
	 * initialization, populate cached input for the algorithm from the visualization input
	 * and smartsModule and return the columns used in the visualization (all columns if it is empty).
	 * @param visualization
	 * @return
	 * @throws RelatedVisualizationException 
	 */
	private List<ColumnIdentifier> getInView(RequestContext context, SmartsModule smartsModule, VisualizationPayload visualization, String token) throws RelatedVisualizationException {
		List<ColumnIdentifier> inViewColumns = null;
		
		// The interesting-fields rule is built before the view is loaded. Loading the view then
		// feeds it columns through addPotentiallyInterestingField.
		if (checkFlags(4) && interestingFieldsRecommender != null) {
			this.interestingFieldsRule = new RelatedFieldsRule(interestingFieldsRecommender, context, smartsModule, indexedSmartsModule, params.joinableTableIds, influencersTimeoutValue);
		}
		if (visualization == null || visualization.getColumns().isEmpty()) {
			this.emptyVisualizationEntireSmartsModule = true;
			inViewColumns = setDatasetFromEmptyVisualization( smartsModule, token );
		} else {
			inViewColumns =  setDatasetFromPopulatedVisualization(smartsModule, token, visualization.getColumns());
		}
		return inViewColumns;
	}
	
	private void getAllInterestingFields(SmartsModule smartsModule, int n) {
		if (this.interestingFieldsRule != null) {
			interestingFieldsRule.getTopInterestingFields(smartsModule, n);
		}
	}
	
	private void addPotentiallyInterestingField(String columnId) {
		if (this.interestingFieldsRule != null) {
			interestingFieldsRule.addPotentiallyInterestingField(columnId);
		}
	}

	private List<ColumnIdentifier> setDatasetFromEmptyVisualization(SmartsModule smartsModule, String token) {
		
		List<ColumnIdentifier> columns = new ArrayList<ColumnIdentifier>();
		setDataSetInfo(smartsModule, token);
		getAllInterestingFields(smartsModule, params.numResults);
		
		// there is no visualization specified, all columns must be tried
		for (DatasetInfo ds : smartsModule.getDatasets()) {
			List<ColumnInfo> columnInfos = SmartsModuleUtil.getFlattenedColumns(ds);
			for (ColumnInfo ci : columnInfos)  {
				String columnId = ci.getIdForExpression();
				ColumnIdentifier columnIdentifier = indexedSmartsModule.getColumnIdentifier(ci.getIdForExpression());
				columns.add(columnIdentifier);
				// add to the candidates now, if they should be recommended, we will know soon
				addPotentiallyInterestingField(columnId);
			}
		}
		
		return columns;
	}
	
	/**
	 *  keep a handle to the columnIdentifiers pointing to DatasetInfo objects *and* return a 
	 *  list of the actual columns used in the current visualization
	 * 
	 * @param smartsModule
	 * @param token 
	 * @param visColumns
	 * @return
	 * @throws RelatedVisualizationException 
	 */
	private List<ColumnIdentifier> setDatasetFromPopulatedVisualization(
			SmartsModule smartsModule, String token, List<VisColumn> visColumns) throws RelatedVisualizationException {
		List<ColumnIdentifier> columns = new ArrayList<ColumnIdentifier>();
		
		// keep track of the datasets used in the visualization, they are recorded as joinable with each other
		Set<String> datasetsOfUserChart = new HashSet<String>();
		
		for (VisColumn columnInVis : visColumns) {
			List<String> columnIds = columnInVis.getId();
			for (String columnId : columnIds) {
				boolean foundColumn = false;
				for (DatasetInfo ds : smartsModule.getDatasets()) {
					List<ColumnInfo> cis = SmartsModuleUtil.getFlattenedColumns(ds);
					if (cis.stream().anyMatch(c -> c.getIdForExpression().equals(columnId))) {
						columns.add(indexedSmartsModule.getColumnIdentifier(columnId));
						datasetsOfUserChart.add(ds.getId());
						// also do this for all the columns in the view
						addPotentiallyInterestingField(columnId);
						foundColumn = true;
						break;
					}
				}
				if (!foundColumn) {
					// A visualization column missing from every dataset aborts the request rather
					// than being ignored.
					throw new RelatedVisualizationException( new ColumnNotFoundException(columnId) );
				}
			}
		}
		
		setDataSetInfo(smartsModule, token);
		getAllInterestingFields(smartsModule, params.numResults);
		// All datasets used together in the user's chart are assumed joinable with one another.
		addLikelyJoinable(datasetsOfUserChart, true);

		return columns;
	}
	
	/**
	 * Record every pair of the given datasets as joinable or not.
	 * This method is intended to aid the comparison of tables to calculate if joins are possible, may 
	 * not be used in all scenarios where a table may be found to be joinable
	 * @param datasetsSet
	 * @param isJoinable 
	 */
	private void addLikelyJoinable(Set<String> datasetsSet, boolean isJoinable) {
		// Both directions are recorded, so lookups by either dataset id give the same answer. A
		// single dataset records nothing.
		if (datasetsSet.size()>1) {
			datasetsSet.forEach( ds1 -> {
				datasetsSet.forEach( ds2 -> {
						if (!ds1.equals(ds2)) {
							if (!likelyJoinableDatasets.containsKey(ds1)) {
								likelyJoinableDatasets.put(ds1, new HashMap<String, Boolean>());
							}
							likelyJoinableDatasets.get(ds1).put(ds2,isJoinable);
							if (!likelyJoinableDatasets.containsKey(ds2)) {
								likelyJoinableDatasets.put(ds2, new HashMap<String, Boolean>());
							}
							likelyJoinableDatasets.get(ds2).put(ds1,isJoinable);
						}
				});});
		}
	}
	
	private void setDataSetInfo(SmartsModule smartsModule, String token) {
		
		// in addition to the visualizations recommender, rules are implemented
		// to reject candidate solutions; each rule is created if its flag is set
		if (checkFlags(1) ) {
			this.hierarchyRule = new RelatedVisualizationHierarchyRule(columnInfoMap, indexedSmartsModule);
		}
		if (checkFlags(2)  ) {
			this.similarityRule = new RelatedVisualizationSimilarityRule(indexedSmartsModule.getAllBivariates(), scoringRules, indexedSmartsModule);
		}
		// see getInView above for init of the interestingnessRule

		List<ColumnInfo> dataSetsColumns = new ArrayList<ColumnInfo>();
		for (DatasetInfo datasetInfo : smartsModule.getDatasets()) {
			dataSetsColumns.addAll(SmartsModuleUtil.getFlattenedColumns(datasetInfo));
		}
		continuationToken = new ContinuationToken(dataSetsColumns, token);
	}

	private List<ColumnIdentifier> getOutOfView(SmartsModule smartsModule, List<ColumnIdentifier> inView) {
		
		List<ColumnIdentifier> columnsNotInView = new ArrayList<ColumnIdentifier>();
		if (inView != null && !inView.isEmpty() ) {
			inViewSet.addAll(inView);
		}

		// hang on to all columns encountered and place any column not in the view with more than one distinct value in columnsNotInView
		smartsModule.getDatasets().forEach(ds-> {
			List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(ds);
			columns.forEach(column ->  {
					ColumnIdentifier columnIdentifer = indexedSmartsModule.getColumnIdentifier(column.getIdForExpression());
					// A column already in the view is still kept as out-of-view once the view
					// holds at least half the columns of this dataset (integer division, so 3 of 7
					// columns already qualifies). The reason is that a large view would otherwise
					// leave almost nothing to pair with. Only columns with a known distinct count
					// above 1 are kept; constant columns and columns without that statistic are
					// dropped.
					if (!inViewSet.contains(columnIdentifer) || inViewSet.size() >= columns.size()/2) {
						Value domainSize = StatisticsUtil.getStatisticValue(column, StatisticType.DISTINCT_COUNT);
						if (domainSize != null && domainSize.intValue()>1 ) {
							columnsNotInView.add(columnIdentifer);
						}
					}
					storeColumnInfo( column );
			});
		});
		

		// An empty (but non-null) view is filled with every usable column, so in-view and
		// out-of-view become the same set. The candidate generators then cross the whole module
		// with itself. If no column is out of view, the view columns are reused so the out-of-view
		// set is never empty.
		if (inView!=null && inView.isEmpty()) {
			inView.addAll(columnsNotInView);
			inViewSet.addAll(columnsNotInView);
		} else if (columnsNotInView.isEmpty()) {
			columnsNotInView.addAll(inView);
		}
		outOfViewSet.addAll(columnsNotInView);
		
		return columnsNotInView;
	}

	private void storeColumnInfo(ColumnInfo ci) {
		columnInfoMap.put(ci.getIdForExpression(), ci);
	}

	// rule flags: 1 = hierarchy rule, 2 = similarity rule, 4 = interesting fields rule
	private boolean checkFlags(int flag) {
		return (flag & params.ruleFlags)!=0;
	}
	
	public void setFlags(int f) {
		params.ruleFlags = f;
	}

	public void enableFlag(int f) {
		params.ruleFlags = params.ruleFlags | f;
	}

	public void setGeneratePairings(boolean b) {
		params.generatePairings = b;
	}
	
	public void setGenerateTriplets(boolean b) {
		params.generateTriplets = b;
	}
	
	public void setGenerateFoursomes(boolean b) {
		params.generateFoursomes = b;
	}
	
	public void setAllowRuleBreakers(boolean b) {
		params.allowRuleBreakers = b;
	}
		
	private void setTimeouts(long t) {
		
		this.requestStartTime = System.currentTimeMillis();

		// A timeout of zero or less disables both phase limits. Vis-rec calls then get the
		// 10-second default, and influencers keep 6000 ms.
		if (t <= 0) {
			return;
		}
		
		// the combination generation gets 10% of the time
		combinationTimeoutValue = Math.max( t/10, 1);
		
		buildRelatedTimeoutValue = Math.max( t/6, 1);
		
		influencersTimeoutValue = Math.max( t/2, 1);
	}
	
	private long getRemainingTimeForVisRec() {
		if (params.timeout > 0) {
			// This can go negative once the request budget is spent. requestTimeout treats zero or
			// less as expired.
			return params.timeout - (System.currentTimeMillis()-requestStartTime);
		} else {
			return DEFAULT_VIS_REC_TIMEOUT;
		}
	}
	
	private boolean requestTimeout() {
		return getRemainingTimeForVisRec()<=0;
	}
	
	@SuppressWarnings("unused")
	private void show(List<VisColumn> cols) {
		StringBuilder str = new StringBuilder();
		str.append("{");
		for (VisColumn vsc : cols) {
			str.append(vsc.getFirst());
			str.append(" ");
		}
		str.append("}");
		System.out.println(str);
	}
	
	@SuppressWarnings("unused")
	private void displayOutput(VisRecommendation relatedCharts) {
		List<VisRecommendation> listy = new ArrayList<VisRecommendation>();
		listy.add(relatedCharts);
		displayOutput(listy);
	}
	
	@SuppressWarnings("unused")
	private void displayOutput(List<VisRecommendation> relatedCharts) {
		StringBuilder sb = new StringBuilder("{");
		for (VisRecommendation recommendation: relatedCharts) {
			for (VisColumn col : recommendation.getColumns()) {
				sb.append(col.getFirst()+",");
			}
			sb.append("}");
			System.out.println(sb.toString()+" "+recommendation.getChartType());
		}
	}

	@Override
	public String getContinuationToken() {
		if (this.continuationToken != null) {
			try {
				// Any failure while building the token yields an empty token, which is the same
				// result as when no token exists.
				return this.continuationToken.makeContinuationToken();
			} catch (Exception e) {
				// eat it
				return "";
			}
		}
		return "";
	}
	
	/**
	 * Related visualizations are only generated once the SmartsModule has progressed far enough:
	 * its analysis state is DONE, its analysis mode is SHALLOW, or every dataset with analysis
	 * phases has completed the expected task.
	 * @param smartsModule
	 * @param expectedCompletedTask 
	 * @return
	 */
	private boolean smartsModuleHasSufficientlyProgressed(SmartsModule smartsModule, String expectedCompletedTask) {
		
		// A DONE state or SHALLOW mode is enough on its own, whatever the per-dataset phases say.
		if (smartsModule.getAnalysisState() != null && smartsModule.getAnalysisState().equals(AnalysisStateType.DONE)) {
			return true;
		} 
		if (smartsModule.getAnalysisMode() != null && smartsModule.getAnalysisMode().equals(AnalysisModeType.SHALLOW)) {
			return true;
		}
		for (DatasetInfo ds : smartsModule.getDatasets()) {
			// Datasets without analysis phases do not block readiness. Each dataset that has
			// phases needs the expected task completed in at least one phase.
			if ( ds.getAnalysisPhases() != null && !ds.getAnalysisPhases().isEmpty() ) {
				boolean foundThatPredictFinished = false;
				for (AnalysisPhase analysisPhase : ds.getAnalysisPhases()) {
					foundThatPredictFinished =
						analysisPhase.getCompletedTasks().stream().anyMatch(
						(AnalysisTask completedTask)-> (completedTask.getId()!=null && completedTask.getId().equals(expectedCompletedTask)));
					if (foundThatPredictFinished) {
						break;
					}
				}
				if (!foundThatPredictFinished) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	
} // end class
