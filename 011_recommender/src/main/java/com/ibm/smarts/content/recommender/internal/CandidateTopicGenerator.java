package com.ibm.smarts.content.recommender.internal;

import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks topic columns from field recommendations, preferring ones that add a new common-domain
 * concept and are not strongly correlated with columns already picked.
 */
public class CandidateTopicGenerator {

	private final QuickAccessSmartsModule quickAccess;

	private final float OBVIOUS_CORRELATION = 0.5f;

	final String UNINTERESTING_ENTITY = "Entity";

	final String UNINTERESTING_ROWIDENTIFIER = "RowIdentifier";
	final String UNINTERESTING_IDENTIFIER = "Identifier";
	final String UNINTERESTING_MEASURE = "Measure";
	final String UNINTERESTING_QUANTITY = "Quantity";
	/**
	 * Instance field built from the static Latitude and Longitude constants, which are already set
	 * when this initializer runs, so their later position in the file is harmless.
	 */
	Set<String> UNINTERESTING_SET = new HashSet<>(Arrays.asList(UNINTERESTING_ENTITY, UNINTERESTING_ROWIDENTIFIER,
			UNINTERESTING_IDENTIFIER, UNINTERESTING_MEASURE, UNINTERESTING_QUANTITY, UNINTERESTING_LATITUDE,
			UNINTERESTING_LONGITUDE));

	static final String UNINTERESTING_LATITUDE = "Latitude";
	static final String UNINTERESTING_LONGITUDE = "Longitude";

	/**
	 * Concepts that disqualify a column as a topic at all, checked by isPermissibleTopic, unlike
	 * UNINTERESTING_SET which only stops a concept from counting as new.
	 */
	static Set<String> NONPERMISSABLE_SET = new HashSet<>(
			Arrays.asList(UNINTERESTING_LATITUDE, UNINTERESTING_LONGITUDE));

	public CandidateTopicGenerator(QuickAccessSmartsModule sm) {
		quickAccess = sm;

	}

	/**
	 * Throws ContentException on null or empty recs; otherwise returns at most maxTopicNum
	 * columns, first-pass picks ahead of fallback picks, in recs order.
	 */
	public List<com.ibm.smarts.schema.ColumnInfo> getInterestingCandidates(List<FieldRecommendationRecord> recs,
			int maxTopicNum) {
		if (recs == null || recs.isEmpty()) {
			throw new ContentException(SmartsStatus.FIELD_RECOMMENDATION_IS_EMPTY);
		}

		List<ColumnInfo> topTier = new ArrayList<>();
		for (FieldRecommendationRecord x : recs) {
			ColumnIdentifier id = quickAccess.getColumnIdentifier(x.getFieldIDForExpression());
			// Filter out top attributes if the dataset has
			// only one column, which is 1st tier of defense. We need a more
			// formal way to check if top attribute has data for 2nd tier of
			// defense
			if (!inSingleColumnTable(id)) {
				// Filter out top attributes whose default
				// aggregation is null or NONE, which is 1st tier of defense. We
				// need a more formal way to check if top attribute has data for
				// 2nd tier of defense
				if (id.getColumnInfo().getDefaultAggregation() != null
						&& !id.getColumnInfo().getDefaultAggregation().equals(AggregationType.NONE)) {
					topTier.add(id.getColumnInfo());
				}
			}
		}

		// search tier 1 first, pick interesting fields only
		List<ColumnInfo> candidates = findInterestingTopics(topTier, maxTopicNum, true);
		// Fallback pass fills the remaining slots, e.g. maxTopicNum 3 with one first-pass pick
		// asks the second pass for 2 more from the columns not yet taken.
		if (candidates.size() < maxTopicNum) {
			// if no candidate fields are obvious and interesting, fall back to
			// tier 2 to get obvious but not interesting candidate fields
			topTier.removeAll(candidates);
			candidates.addAll(findInterestingTopics(topTier, maxTopicNum - candidates.size(), false));
		}

		return candidates;
	} // getInterestingCandidates( )

	private boolean inSingleColumnTable(ColumnIdentifier ci) {
		DatasetInfo ds = quickAccess.getDatasetInfo(ci.columnIdForExpression);
		List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(ds);
		return columns.size() <= 1;
	} // inSingleColumnTable

	private List<ColumnInfo> findInterestingTopics(List<ColumnInfo> allInterestingFields, int maxTopicNum,
			boolean firstPass) {
		List<ColumnInfo> result = new ArrayList<>();

		Set<String> domainConceptsObserved = new HashSet<>();

		for (ColumnInfo ci : allInterestingFields) {
			// The first column of the first pass is always accepted unchecked, so a non-empty
			// input never yields an empty first pass.
			if (!firstPass || !result.isEmpty()) {
				// second pass should return candidates regardless of how
				// domain-informative they are, and just try to avoid self-corr
				//
				// first pass should only be obvious and interesting, but return
				// first candidate if necessary to make sure we return
				// something, even if it is not interesting or not obvious
				if (firstPass && !hasNewDomainConcept(ci, domainConceptsObserved)
						|| isHighlyCorrelatedWith(ci, result)) {
					continue; // try the next candidate
				}
			}

			result.add(ci);

			// Stopping here skips recording this column's concepts, which no later candidate would
			// need.
			if (result.size() == maxTopicNum) {
				break;
			}

			// update the observed concepts
			if (ci.getSemanticInfo() != null) {
				addAllDomainConcepts(ci.getSemanticInfo().getConcepts(), domainConceptsObserved);
			} // getSemanticInfo( ) != null
		} // iterating over candidate fields

		return result;
	} // findInterestingTopics( )

	private boolean hasNewDomainConcept(ColumnInfo col, Set<String> domainConceptsObserved) {
		// check whether domain concepts of this column are new
		boolean passedDomainCheck = false;

		// A column without semantic info has no concepts and so does not pass.
		if (col.getSemanticInfo() == null) {
			return false;
		}
		List<ConceptInfo> concepts = col.getSemanticInfo().getConcepts();
		// True only for an unseen concept from the common domain ontology that is not in
		// UNINTERESTING_SET; a column with no concepts never passes.
		for (ConceptInfo concept : concepts) {
			String conceptName = ConceptsUtil.getConceptName(concept);
			if (ConceptsUtil.getOntologyId(concept).equals("http://www.ibm.com/ontologies/waca/domain/common")
					&& !isUninteresting(conceptName) && !domainConceptsObserved.contains(conceptName)) {
				passedDomainCheck = true;
				break;
			}
		}
		return passedDomainCheck;
	} // hasNewDomainConcept( )

	private boolean isHighlyCorrelatedWith(ColumnInfo col, List<ColumnInfo> columns) {
		// False for an empty list, so the first candidate of the second pass is never rejected as
		// correlated.
		return columns.stream().anyMatch((c) -> isHighlyCorrelated(col, c));
	} // isHighlyCorrelatedWith( )

	private boolean isUninteresting(String conceptName) {
		return UNINTERESTING_SET.contains(conceptName);
	} // isUninteresting( )

	private boolean isHighlyCorrelated(ColumnInfo ci1, ColumnInfo ci2) {
		ColumnIdentifier ci1Identifier = quickAccess.getColumnIdentifier(ci1.getIdForExpression());
		// Missing bivariates for ci1 count as correlated, while a missing entry for ci2 counts as
		// uncorrelated.
		Map<ColumnIdentifier, BivariateStatistics> bivs = quickAccess.getBivariates(ci1Identifier);
		if (bivs != null) {
			ColumnIdentifier ci2Identifier = quickAccess.getColumnIdentifier(ci2.getIdForExpression());
			if (bivs.containsKey(ci2Identifier)) {
				BivariateStatistics biv = bivs.get(ci2Identifier);
				if (isObvious(biv)) {
					return true;
				}
			} // found biv stat
			// not found bi-var stat is equivalent to not correlated
			return false;
		} // bivs != null
		// without any bivariate statistics the columns are treated as correlated
		return true;
	} // isHighlyCorrelated( )

	private boolean isObvious(BivariateStatistics biv) {
		for (Statistic stat : biv.getStatistics()) {
			// Any single statistic strictly above 0.5 is enough; exactly 0.5 does not count as
			// obvious.
			if (stat.getValue().floatValue() > OBVIOUS_CORRELATION) {
				return true;
			}
		}
		return false;
	} // isObvious( )

	private void addAllDomainConcepts(List<ConceptInfo> concepts, Set<String> domainConceptsObserved) {
		for (ConceptInfo concept : concepts) {
			String conceptName = ConceptsUtil.getConceptName(concept);
			// Records the same concepts hasNewDomainConcept tests, so a later column repeating
			// them is skipped in the first pass.
			if (ConceptsUtil.getOntologyId(concept).equals("http://www.ibm.com/ontologies/waca/domain/common")
					&& !isUninteresting(conceptName)) {
				domainConceptsObserved.add(conceptName);
			}
		}
	}

	/**
	 * Null columns are rejected; columns without semantic info are allowed.
	 */
	public static boolean isPermissibleTopic(ColumnInfo ci) {
		if (ci == null)
			return false;

		if (ci.getSemanticInfo() != null) {
			for (ConceptInfo concept : ci.getSemanticInfo().getConcepts()) {
				if (NONPERMISSABLE_SET.contains(ConceptsUtil.getConceptName(concept))) {
					return false;
				}
			} // loop over all concepts
		} // getSemanticInfo( ) != null

		return true;
	}

}
