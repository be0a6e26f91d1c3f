/*
 * Scores related-visualization candidates three separate ways: interestingness from field-pair
 * confidences, a per-user dislike score, and a community score from stats stored under the
 * "GlobalUser" id. Action stats for a candidate come from a VisualizationAction built over its
 * fields' ColumnInfo objects, whose concept-key and lemma-key stats are looked up and summed, then
 * cached per call under the joined field names. Dislike and community scores map each candidate
 * through a logistic curve centred on the median of the collected scores. Helpers also choose
 * between a top pair and a top triple, pick a correlation statistic, and classify a column by its
 * ontology concepts and their ancestors.
 */
package com.ibm.smarts.relatedvisualizations.util;

import com.ibm.smarts.model.QuickAccessSmartsModule;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.relatedvisualizations.rules.RelatedFieldsRule;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.store.api.provider.IUserActionStore;
import com.ibm.smarts.store.api.provider.UserActionStorable;
import com.ibm.smarts.useractions.actions.VisualizationAction;
import com.ibm.smarts.useractions.consumers.RelatedVisualizationConsumer;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class RelatedVisualizationScoring {
	/**
	 * These float literals widen to double, so each constant holds the nearest float value,
	 * slightly off the written decimal, not the exact decimal.
	 */
	public static final double TOO_GOOD_TO_BE_TRUE_SCORE = 0.95f;
	public static final double TOO_GOOD_TO_BE_TRUE_SCORE_NEW_FIELDS = 0.55f;
	public static final double TOO_BAD_TO_BE_TRUE_SCORE = 0.01f;
	public static final double TOO_BAD_TO_BE_TRUE_SCORE_NEW_FIELDS = 0.03f;
	public static final double TARGET_CORRELATION = 0.5; 
	
	private static final double NEUTRAL_SCORE = 0.2f; // score for combinations that have never been seen before
	/**
	 * Sets the slope of both logistic curves: a score 20 above the median gives 1 / (1 + e^-1),
	 * about 0.73.
	 */
	private static final double LEARNING_RATE_K = 0.05f;
	private static final double MAX_COMMUNITY_SCORE = 1.0;
	
	/**
	 * Turns a VisualizationAction into the concept and lemma keys under which the user action
	 * store is queried.
	 */
	RelatedVisualizationConsumer keyGenerator = new RelatedVisualizationConsumer(); 
	private Map<String, ColumnInfo> columnInfoMap = new HashMap<String, ColumnInfo>();

	public static final double SINGLE_FIELD_INFLATION = 2.0;
	
	public static final double TOO_SIMILAR = 0.5;
	private IUserActionStore userActionStore = null;
	/**
	 * Resolves expression ids to ColumnIdentifier values so they can be tested against the set of
	 * fields already in view.
	 */
	private QuickAccessSmartsModule columnIdentifierMap =null;
	public enum MergeRelatedResult {
		TWO_VAR, THREE_PLUS_VAR, NEITHER
	}

	public enum RelatedVizConcept {
		CATEGORICAL, MEASURE, BOTH, NEITHER
	};

	public RelatedVisualizationScoring(IUserActionStore userActionStore, Map<String, ColumnInfo> columnInfoMap, QuickAccessSmartsModule columnIdentifierMap) {
		super();
		this.userActionStore = userActionStore;
		this.columnInfoMap = columnInfoMap; 
		this.columnIdentifierMap = columnIdentifierMap;
	}

	/**
	 * Writes the result into each candidate in place; a null relatedFieldsData returns per
	 * candidate without setting any score.
	 */
	public void calculateInterestingnessScore(List<RelatedVisualizationCandidate> candidates, RelatedFieldsRule relatedFieldsData, Set<ColumnIdentifier> inViewSet) {
		if (candidates.isEmpty()) {
			return; // nothing to calculate without candidates
		}
		for (RelatedVisualizationCandidate candidate : candidates) {
			calculateInterestingness(candidate, relatedFieldsData, inViewSet);
		}
	}
	
	private void calculateInterestingness(RelatedVisualizationCandidate candidate, RelatedFieldsRule relatedFieldsData, Set<ColumnIdentifier> inViewSet) {
		
		if (relatedFieldsData == null) {
			return; // no data to answer with yet.
		}
		
		// Each of the six field pairings adds at most one confidence; a pair is skipped when
		// either field is null or both fields are already in view.
		List<Double> interestingnessScores = new ArrayList<Double>();
		
		getInterestingnessIfNewRelation(interestingnessScores, candidate.getField1(), candidate.getField2(), relatedFieldsData, inViewSet);
		getInterestingnessIfNewRelation(interestingnessScores, candidate.getField1(), candidate.getField3(), relatedFieldsData, inViewSet);
		getInterestingnessIfNewRelation(interestingnessScores, candidate.getField1(), candidate.getField4(), relatedFieldsData, inViewSet);
		getInterestingnessIfNewRelation(interestingnessScores, candidate.getField2(), candidate.getField3(), relatedFieldsData, inViewSet);
		getInterestingnessIfNewRelation(interestingnessScores, candidate.getField2(), candidate.getField4(), relatedFieldsData, inViewSet);
		getInterestingnessIfNewRelation(interestingnessScores, candidate.getField3(), candidate.getField4(), relatedFieldsData, inViewSet);
		
		if (interestingnessScores.isEmpty()) {
			candidate.setInterestingnessScore(0.0);
			return;
		}
		
		// For example confidences 0.4 and 0.2 sum to 0.6 and average 0.3, which goes to the setter
		// together with TOO_SIMILAR (0.5); a sum at or below zero yields 0.0 instead.
		double sum = interestingnessScores.stream().mapToDouble(val -> val).sum();
		
		if (sum <= 0) {
			candidate.setInterestingnessScore(0.0);
			return;
		}
		
		int num = interestingnessScores.size();
		
		double percent = sum / num;
		
		candidate.setInterestingnessScore(percent, TOO_SIMILAR);
	}

	private ColumnIdentifier getColumnIdentifier(String idForExpression) {
		// A null or empty id becomes null without a lookup, so the in-view test then checks the
		// set for null.
		return (idForExpression == null || idForExpression.isEmpty()) 
		   ? null 
		   : columnIdentifierMap.getColumnIdentifier(idForExpression);
	}
	
	private void getInterestingnessIfNewRelation(List<Double> interestingnessScores, String field1, String field2,
			RelatedFieldsRule relatedFieldsData, Set<ColumnIdentifier> inViewSet) {
		// only pairs where at least one of the fields is not already in view count as a new relation
		if (field1 == null || 
		    field2 == null ||
			((inViewSet.contains(getColumnIdentifier(field1)) && 
			  inViewSet.contains(getColumnIdentifier(field2))))) {
			return;
		}
		interestingnessScores.add(relatedFieldsData.getInterestingnessConfidence(field1, field2));
	}

	/**
	 * First pass gives each candidate with a non-negative stored score a dislike score of 0 and
	 * collects the negative scores; only those candidates are scored again against the median of
	 * the negatives.
	 */
	public void generateUserPreferenceScore(List<RelatedVisualizationCandidate> candidates, String userId) {
		if (userActionStore == null || candidates.isEmpty()) {
			return; // nothing to calculate without candidates or a user action store
		}
		
		HashMap<String, UserActionStorable> statsMap = new HashMap<String, UserActionStorable>();
		List<Integer> allScores = new ArrayList<Integer>();
		List<RelatedVisualizationCandidate> unscoredCandidates = new ArrayList<RelatedVisualizationCandidate>();
		for (RelatedVisualizationCandidate candidate : candidates) {
			UserActionStorable stats = this.getUserActionScore(candidate, statsMap, userId);
			if (stats.getScore() < 0) {
				allScores.add(stats.getScore());
				unscoredCandidates.add(candidate);
				continue;
			} else {
				candidate.setDislikeScore(0.0);
			}
		}
		
		if (allScores.isEmpty()) {
			return; // no negative feedback for any results. no point in continuing to calculate.
		}
		
		Collections.sort(allScores);
		// Takes the upper middle element: sorted scores [-9, -4, -2, -1] have size 4, so index 2
		// gives a median of -2.
		double median = allScores.get(allScores.size() / 2); 
		for (RelatedVisualizationCandidate candidate : unscoredCandidates) {
			// This lookup is answered from statsMap, so the store is not queried a second time for
			// the same fields.
			UserActionStorable stats = this.getUserActionScore(candidate, statsMap, userId);
			// Subtracting 1 puts the dislike score in (-1, 0): a score equal to the median gives
			// 0.5 - 1 = -0.5, and lower scores come closer to -1.
			candidate.setDislikeScore(this.getSigmoidScore(stats, median) - 1.0);
		}
		
	}

	public void generateUserCommunityScore(List<RelatedVisualizationCandidate> candidates) {
		if (userActionStore == null || candidates.isEmpty()) {
			return; // nothing to calculate without candidates or a user action store
		}
		
		HashMap<String, UserActionStorable> statsMap = new HashMap<String, UserActionStorable>();
		List<Double> allScores = new ArrayList<Double>();
		boolean circulatingScores = false;
		for (RelatedVisualizationCandidate candidate : candidates) {
			UserActionStorable stats = this.getUserActionScore(candidate, statsMap, "GlobalUser");
			// As soon as any candidate's score differs from its hit count, the scores gathered so
			// far in plain mode are dropped and every candidate is rescored in circulating mode
			// below.
			if (stats.getHits() != stats.getScore()) {
				circulatingScores = true;
				// start over and score everything in circulating mode
				statsMap.clear();
				allScores.clear();
				break;
			}
			allScores.add(this.getAdjustedScore(stats, circulatingScores));

		}
		if (circulatingScores) {
			for (RelatedVisualizationCandidate candidate : candidates) {
				UserActionStorable stats = this.getUserActionScore(candidate, statsMap, "GlobalUser");
				allScores.add(this.getAdjustedScore(stats, circulatingScores));
			}
		}

		Collections.sort(allScores);
		// candidates is non-empty here and each candidate adds one score, so the list has at least
		// one element.
		double median = allScores.get(allScores.size() / 2); 
		for (RelatedVisualizationCandidate candidate : candidates) {
			UserActionStorable stats = this.getUserActionScore(candidate, statsMap, "GlobalUser");
			// The community score always falls in (0, 1), exactly 0.5 for a candidate whose
			// adjusted score equals the median.
			candidate.setCommunityScore(this.getAdjustedSigmoidScore(stats, median, circulatingScores));
		}
		
	}
	
	public MergeRelatedResult chooseTop(VisRecommendation topPair, VisRecommendation topTriple, int pairsIdx, int triplesIdx, int numResults, int numRequired) {
		if (topPair == null && topTriple == null) {
			return MergeRelatedResult.NEITHER;
		}
		if (topPair != null && topTriple == null) {
			return MergeRelatedResult.TWO_VAR;
		}
		if (topPair == null && topTriple != null) {
			return MergeRelatedResult.THREE_PLUS_VAR;
		}
		
		// if both exist and we are about to hit the limit
		
		if (pairsIdx >= (numResults - numRequired) && triplesIdx < numRequired) {
			// Forces a triple when pairs already fill their share: with numResults 5 and
			// numRequired 1, pairsIdx 4 and triplesIdx 0 gives THREE_PLUS_VAR; the next check is
			// the mirror case for pairs.
			return MergeRelatedResult.THREE_PLUS_VAR;
		}

		if (triplesIdx >= (numResults - numRequired) && pairsIdx < numRequired) {
			return MergeRelatedResult.TWO_VAR;
		}
		
		// Only reached when both recommendations exist and neither limit case applied.
		if (topPair.isRuleBreaker() && !topTriple.isRuleBreaker()) { // prefer the one that is not a rule breaker
			return MergeRelatedResult.THREE_PLUS_VAR;
		}
		
		if (!topPair.isRuleBreaker() && topTriple.isRuleBreaker()) { // prefer the one that is not a rule breaker
			return MergeRelatedResult.TWO_VAR;
		}
		
		// either both or neither are rule-breaker(s). choose a winner based on scores.
		if (topPair.getScore() > topTriple.getScore()) {
			return MergeRelatedResult.TWO_VAR;
		} else {
			return MergeRelatedResult.THREE_PLUS_VAR; // score-to-score, take the triple if there is a tie
		}
	}
	
	// looks up the stats for a candidate's fields, cached in statsMap by field key
	private UserActionStorable getUserActionScore(RelatedVisualizationCandidate candidate, HashMap<String, UserActionStorable> statsMap, String userId) {
		
		// Fields "a", "b", null, "d" give the key "a|b|d"; a null first or second field is joined
		// as the text "null".
		String key1 = candidate.getField1();
		String key2 = candidate.getField2();
		// The cache key uses all four fields, matching the fields used in the lookup.
		String key = key1 + "|" + key2;
		if (candidate.getField3() != null) {
			key += "|" + candidate.getField3();
		}
		if (candidate.getField4() != null) {
			key += "|" + candidate.getField4();
		}
		if (statsMap.containsKey(key)) {
			return statsMap.get(key);
		}

		// Fields absent from columnInfoMap are left out, so the action can cover fewer columns
		// than the candidate has fields.
		List<ColumnInfo> ciList = new ArrayList<ColumnInfo>();
		ColumnInfo ci = this.columnInfoMap.get(key1);
		if (ci != null) {
			ciList.add(ci);
		}
		ci = this.columnInfoMap.get(key2);
		if (ci != null) {
			ciList.add(ci);
		}
		if (candidate.getField3() != null) {
			ci = this.columnInfoMap.get(candidate.getField3());
			if (ci != null) {
				ciList.add(ci);
			}
		}
		if (candidate.getField4() != null) {
			ci = this.columnInfoMap.get(candidate.getField4());
			if (ci != null) {
				ciList.add(ci);
			} 
		} 

		UserActionStorable stats = this.generateUserCommunityScoreByColumnInfos(ciList, userId);

		// statsMap is created inside each public scoring method, so this cache lasts for a single
		// call only.
		statsMap.put(key, stats);
		
		return stats;
		
	}

	public double getAdjustedSigmoidScore(UserActionStorable stats, double median, boolean circulatingScores) { // logistic curve centred on the median
		double adjScore = this.getAdjustedScore(stats, circulatingScores);
		double distanceFromMedian = adjScore - median;
		return (1.0 / (1.0 + Math.exp((-1.0 * LEARNING_RATE_K) * distanceFromMedian)));
	}
	
	public double getSigmoidScore(UserActionStorable stats, double median) { // logistic curve centred on the median
		// Uses the raw stored score, not getAdjustedScore; only the dislike path calls this.
		double adjScore = stats.getScore();
		double distanceFromMedian = adjScore - median;
		return (1.0 / (1.0 + Math.exp(-1.0 * LEARNING_RATE_K * distanceFromMedian)));
	}
	
	/**
	 * The zero-hit check runs first in both modes; in circulating mode hits 10 with score 0 gives
	 * -10, score 10 of 10 gives 1.01, score 3 of 10 gives 0.3, and a score above the hit count is
	 * returned as is.
	 */
	private double getAdjustedScore(UserActionStorable stats, boolean circulatingScores) {
		if (stats.getHits() == 0) { // never seen before
			return NEUTRAL_SCORE;
		}
		if (!circulatingScores) {
			return stats.getScore();
		}
		if (stats.getScore() == 0) { // never chosen before
			return -1.0 * stats.getHits();
		}
		if (stats.getScore() == stats.getHits()) { // always chosen before (so far)
			return MAX_COMMUNITY_SCORE + (stats.getHits() / 1000.0);
		}
		if (stats.getScore() > stats.getHits()) {
			return stats.getScore();
		}
		return (double)stats.getScore() / (double)stats.getHits(); // seen and sometimes chosen
	}
	
	/**
	 * Concept-level and lemma-level stats for the same action are added together, hits with hits
	 * and score with score.
	 */
	private UserActionStorable generateUserCommunityScoreByColumnInfos(List<ColumnInfo> ciList, String userId) {
		VisualizationAction action = new VisualizationAction(null, ciList);
		String conceptKey = keyGenerator.getConceptKey(action);
		String lemmaKey = keyGenerator.getLemmaKey(action);
		
		UserActionStorable conceptStats = userActionStore.getStats(userId, conceptKey);
		UserActionStorable lemmaStats = userActionStore.getStats(userId, lemmaKey);
		UserActionStorable stats = this.plus(conceptStats, lemmaStats);
		return stats;
	}
	

	private UserActionStorable plus(UserActionStorable first, UserActionStorable second) {
		// Returns a new object, leaving both inputs unchanged.
		UserActionStorable result = new UserActionStorable();
		result.setHits(first.getHits() + second.getHits());
		result.setScore(first.getScore() + second.getScore());
		return result;		
	}

	/**
	 * Cramér's V is tried first only when both sides are categorical, otherwise Pearson; the first
	 * value that exists, is non-null, not an error, OK, not NaN and at least
	 * TOO_BAD_TO_BE_TRUE_SCORE is returned, else 0.0. For example a Pearson of 0.005 is skipped
	 * and Cramér's V is tried next.
	 */
	public double extractStatistic(List<Statistic> stats, boolean isCategorical, boolean outIsCategorical) { 
		StatisticType[] preferredOrder1 = { StatisticType.CRAMERS_V, StatisticType.PEARSON, StatisticType.ETA };
		StatisticType[] preferredOrder2 = { StatisticType.PEARSON, StatisticType.CRAMERS_V, StatisticType.ETA };
		StatisticType[] preferredOrder = preferredOrder2;
		if (outIsCategorical && isCategorical) { // Y and X are categorical
			preferredOrder = preferredOrder1;
		}
		Value v = null;
		for (int idx = 0; idx < 3; idx++) {
			v = this.getStatisticValue(stats, preferredOrder[idx]);
			if (v == null) { // does not exist
				continue;
			}
			if (v.isNull()) { // does exist and is explicitly null
				continue;
			}
            if (v.isError()) { // does exist and is explicitly an error
            	continue;
            }
            if (!v.isOK()) { // does exist and is explicitly not OK
            	continue;
            }
            if (Double.isNaN(v.doubleValue())) {
				continue;
			}
			if (v.doubleValue() < TOO_BAD_TO_BE_TRUE_SCORE) { // too small to be worth considering
				continue;
			}
			return v.doubleValue(); 
		}
		return 0.0;
	}
	
	private Value getStatisticValue(List<Statistic> list, StatisticType statType) {
		// Only the first statistic of the requested type counts; later ones of the same type are
		// ignored.
		Statistic stat = list
				.stream()
				.filter(val -> val.getType() == statType)
				.findFirst().orElse(null);
		if (stat != null) {
			return stat.getValue();
		}
		return null;
	}
	
	public RelatedVizConcept isCategorical(String id) {
		// An id missing from the map gives a null ColumnInfo and so NEITHER.
		ColumnInfo columnInfo = columnInfoMap.get(id);
		return isCategorical(columnInfo);
	}
	
	public RelatedVizConcept isCategorical(ColumnInfo columnInfo) {
		
		if (columnInfo == null) {
			return RelatedVizConcept.NEITHER; 
		}
		
		SemanticInfo si = columnInfo.getSemanticInfo();
		
		if (si == null) {
			return RelatedVizConcept.NEITHER; // no semantic data about it.
		}
		
		// Concept ids from the semantic info are resolved through the registry singleton and
		// expanded with their ancestors, so a column whose concept only descends from "Measure"
		// still counts as a measure.
		List<Concept> allConcepts = this.getFlattenedConceptsList(ConceptsRegistry.instance().getConcepts(si.getConcepts().stream().map(ConceptInfo::getConceptID).collect(Collectors.toList())));
		
		boolean isCategorical = false;
		boolean isMeasure = false;
		for (Concept concept : allConcepts) {
			// Names must match "Categorical" or "Measure" exactly, including case.
			if (concept.getName().equals("Categorical")) {
				isCategorical = true;
			} else if (concept.getName().equals("Measure")) {
				isMeasure = true;
			}
		}
		if (isCategorical && isMeasure) {
			return RelatedVizConcept.BOTH;
		} else if (isCategorical) {
			return RelatedVizConcept.CATEGORICAL;
		} else if (isMeasure) {
			return RelatedVizConcept.MEASURE;
		} 
		return RelatedVizConcept.NEITHER;
	}
	
	// the concepts together with all their ancestors
	private List<Concept> getFlattenedConceptsList(List<Concept> concepts) {
		if (concepts.isEmpty()) {
			return Collections.emptyList();
		}
		List<Concept> conceptsList = new ArrayList<Concept>();
		for (Concept concept : concepts) {
			conceptsList.add(concept);
			// A concept with no parents is added alone; others are followed by their ancestors, so
			// a shared ancestor can appear more than once, which the name check above tolerates.
			if (concept.getParents().isEmpty()) {
				continue;
			}
			conceptsList.addAll(concept.getAncestors());
		}
		return conceptsList;
	}
}
