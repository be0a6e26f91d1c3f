/*
 * Builds recommendations by chaining Consumer steps with andThen and running each chain over a
 * context object that every step reads and fills in turn. recommendIRs and recommendInstanceIRs
 * first compute interesting fields and index the smarts module. They then check that every given
 * topic column exists and fill in missing aggregation types, all before any pipeline runs.
 * recommendIRs takes one of three paths, depending on whether a primary topic and secondary topics
 * are given. recommendInstanceIRs selects a primary topic, then may run a secondary pipeline on a
 * derived context in which the first secondary topic becomes primary. Comparisons, explanations
 * and prescriptions each run a fixed chain over their own context type and return what that chain
 * collected.
 */
package com.ibm.smarts.content.recommender.internal;

import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.AnalysisType;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.ExplainScope;
import com.ibm.smarts.content.recommender.api.IContentRecommender;
import com.ibm.smarts.content.recommender.api.PrescribeScope;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.api.content.ComparisonScope;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.api.content.IRExplanation;
import com.ibm.smarts.content.recommender.api.content.IRPrescription;
import com.ibm.smarts.content.recommender.internal.context.ComparisonContext;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.content.recommender.internal.context.ExplainContext;
import com.ibm.smarts.content.recommender.internal.context.PrescribeContext;
import com.ibm.smarts.content.recommender.internal.pipeline.compare.AggregateComparisons;
import com.ibm.smarts.content.recommender.internal.pipeline.compare.InvertFilter;
import com.ibm.smarts.content.recommender.internal.pipeline.compare.RecommendFilter;
import com.ibm.smarts.content.recommender.internal.pipeline.compare.ReplaceMeasure;
import com.ibm.smarts.content.recommender.internal.pipeline.compare.ReplaceMeasureInTopBottomFilter;
import com.ibm.smarts.content.recommender.internal.pipeline.content.AnalysisScopeResolution;
import com.ibm.smarts.content.recommender.internal.pipeline.content.ContentResolutionFromDecisionTree;
import com.ibm.smarts.content.recommender.internal.pipeline.content.DecisionTreeRetrieval;
import com.ibm.smarts.content.recommender.internal.pipeline.content.GuidedContentStep;
import com.ibm.smarts.content.recommender.internal.pipeline.content.PredictiveContentResolution;
import com.ibm.smarts.content.recommender.internal.pipeline.content.PrimaryContentAggregation;
import com.ibm.smarts.content.recommender.internal.pipeline.content.PrimaryTopicSelection;
import com.ibm.smarts.content.recommender.internal.pipeline.content.RelatedContentAnalysis;
import com.ibm.smarts.content.recommender.internal.pipeline.content.RelatedFieldsStep;
import com.ibm.smarts.content.recommender.internal.pipeline.content.SecondaryContentAggregation;
import com.ibm.smarts.content.recommender.internal.pipeline.content.TopBottomContentResolution;
import com.ibm.smarts.content.recommender.internal.pipeline.content.TopicResolution;
import com.ibm.smarts.content.recommender.internal.pipeline.content.UpdateNonPermissibleCombinations;
import com.ibm.smarts.content.recommender.internal.pipeline.explain.DriverComparisonSelection;
import com.ibm.smarts.content.recommender.internal.pipeline.explain.KeyDifferencesStep;
import com.ibm.smarts.content.recommender.internal.pipeline.prescribe.InfluencersSelection;
import com.ibm.smarts.content.recommender.internal.pipeline.prescribe.PrescriptionAnalysis;
import com.ibm.smarts.content.recommender.internal.pipeline.prescribe.RectangleOfDataSelection;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.fields.recommender.core.InterestingFieldsRecommenderImpl;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentRecommender implements IContentRecommender {

	private static final Logger LOGGER = LoggerFactory.getLogger(ContentRecommender.class);

	/**
	 * Confidence threshold handed to ContentResolutionFromDecisionTree, together with the depth
	 * below, only when the analysis type is DETAILED.
	 */
	private static final double DEFAULT_MIN_DRIVER_CONFIDENCE = 0.10;

	private static final int DEFAULT_MAX_DRIVER_TREE_DEPTH = 2;

	/**
	 * Combination cap shared by PrimaryContentAggregation and SecondaryContentAggregation.
	 */
	private static final int DEFAULT_MAX_COMBINATIONS = 4;

	/**
	 * Used only to build the field recommender; stays null when the second constructor is used.
	 */
	private final KnowledgeDiscoveryService kds;

	/**
	 * May be null, in which case calculateInterestingFields returns an empty list; the same
	 * instance is handed to RelatedFieldsStep and to the explain and prescribe contexts.
	 */
	private final InterestingFieldsRecommender fieldRecommender;


	/*
	 * Method to build primary pipeline
	 */

	private Consumer<ContentsContext> buildPrimaryPipeline(AnalysisScope scope) {

		// Steps run in andThen order, and each later step sees the context as the earlier ones
		// left it. Example: a DETAILED scope with a primary topic and no predictive flag runs
		// AnalysisScopeResolution, DecisionTreeRetrieval, ContentResolutionFromDecisionTree,
		// RelatedContentAnalysis, then PrimaryContentAggregation.
		Consumer<ContentsContext> pipeline = new AnalysisScopeResolution();

		// If no primary topic is given, select one and add its related fields
		if (!scope.getPrimaryTopic().isPresent()) {
			// andThen returns a new composed consumer, so the result must be reassigned or the
			// added steps are lost.
			pipeline = pipeline
					.andThen(new PrimaryTopicSelection())
					.andThen(new RelatedFieldsStep(fieldRecommender));
		}

		// If predictive flag is enabled
		if (scope.isIncludePredictiveCombinations()) {
			pipeline = pipeline.andThen(new PredictiveContentResolution());
		}
		
		// If detailed analysis is requested
		if (scope.getAnalysisType().equals(AnalysisType.DETAILED)) {
			// equals is called on the scope's analysis type, so that type must be non-null here.
			pipeline = pipeline.andThen(new DecisionTreeRetrieval())
					.andThen(new ContentResolutionFromDecisionTree(DEFAULT_MIN_DRIVER_CONFIDENCE, DEFAULT_MAX_DRIVER_TREE_DEPTH));
		}	 
		
		// Related content analysis and primary aggregation end every primary pipeline, whatever
		// the flags above.
		return pipeline.andThen(new RelatedContentAnalysis())
					   .andThen(new PrimaryContentAggregation(true, DEFAULT_MAX_COMBINATIONS, true));
	}


	/*
	 * Method is Secondary Step Needed
	 */

	private boolean isSecondaryStepNeeded(ContentsContext context) {

		// Sanity check
		if (context == null) {
			// A missing context or scope throws instead of returning false, so
			// recommendInstanceIRs aborts with that status.
			throw new ContentException(SmartsStatus.MISSING_CONTEXT);
		}

		if (context.getScope() == null) {
			throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
		}

		// Verify that we have a primary topic
		if (!context.getScope().getPrimaryTopic().isPresent()) {
			return false;
		}

		// If the caller provided primary topic has no filter, there is no secondary step

		TopicScope primary = context.getScope().getPrimaryTopic().get();
		// True needs all of these: a primary filter with a by-column, a queryable asset id and at
		// least one secondary topic, since buildSecondaryContext promotes the first secondary
		// topic.
		if (primary.getFilter() == null || primary.getFilter().getByColumn() == null
				|| context.getScope().getQueryableAssetId() == null
				|| context.getScope().getSecondaryTopics().isEmpty()) {
			return false;
		}

		return true;
	}


	/*
	 * Method to build secondary pipeline
	 */

	private Consumer<ContentsContext> buildSecondaryPipeline(AnalysisScope scope) {

		// Reads the primary topic of the scope passed in, which must be present or get() throws;
		// that same original topic goes to both the first and the last step, while the context the
		// pipeline runs on has the promoted secondary as its primary.
		Consumer<ContentsContext> pipeline = new TopBottomContentResolution(scope.getPrimaryTopic().get());
		return pipeline.andThen(new RelatedFieldsStep(fieldRecommender))
					   .andThen(new RelatedContentAnalysis())
					   .andThen(new SecondaryContentAggregation(DEFAULT_MAX_COMBINATIONS, scope.getPrimaryTopic().get()));
	}


	/*
	 * Builds the secondary context.
	 */

	private ContentsContext buildSecondaryContext(ContentsContext context) {

		// Create the new context

		TopicScope secondaryTopicToBecomePrimary = context.getScope().getSecondaryTopics().get(0);
		// isSecondaryStepNeeded has already ensured the list is non-empty, so get(0) cannot fail.
		// subList is a view of the original list, not a copy. Example: secondaries [A, B, C] give
		// A as the new primary and [B, C] as the new secondaries.
		List<TopicScope> newSecondaries = context.getScope().getSecondaryTopics().subList(1, context.getScope().getSecondaryTopics().size());
		AnalysisScope secondaryFocusedScope = new AnalysisScope(context.getScope().getSmartsModule(),
				context.getScope().getSourceType(), context.getScope().getLocale(), newSecondaries);
		secondaryFocusedScope.setPrimaryTopic(secondaryTopicToBecomePrimary);
		// The remaining settings are carried over so the secondary run uses the same intents, size
		// limit, asset, joins and filters as the caller's scope.
		secondaryFocusedScope.setIntents(context.getScope().getIntents());
		secondaryFocusedScope.setMaxCombinationSize(context.getScope().getMaxCombinationSize());
		secondaryFocusedScope.setQueryableAssetId(context.getScope().getQueryableAssetId());
		secondaryFocusedScope.setJoinableColumnMap(context.getScope().getJoinableColumnMap());
		secondaryFocusedScope.setFilters(context.getScope().getFilters());

		// Interesting fields and the indexed module are reused rather than recomputed.
		ContentsContext secondaryContext = new ContentsContext(secondaryFocusedScope, context.getRequestContext(),
				context.getInterestingFields(), context.getIndexedSM());
		return secondaryContext;
	}


	/**
	 * A null service leaves the field recommender null, so no interesting fields are computed.
	 */
	public ContentRecommender(KnowledgeDiscoveryService kds) {
		this.kds = kds;

		if (kds != null) {
			fieldRecommender = new InterestingFieldsRecommenderImpl(this.kds);
		} else {
			fieldRecommender = null;
		}
	}

	/**
	 * The given recommender is used directly and no discovery service is kept.
	 */
	public ContentRecommender(InterestingFieldsRecommender intFieldsRec) {
		this.kds = null;
		fieldRecommender = intFieldsRec;
	}


	/* 
	 * FLOW 1: recommendIRs (Primary/Secondary) 
	 * To create intermediate representation of content from a smart data object
	 */

	@Override
	public List<IRContent> recommendIRs(AnalysisScope scope, RequestContext requestContext) {

		// Computed once and shared by every inner context created below.
		List<FieldRecommendationRecord> interestingFields = calculateInterestingFields(scope, requestContext);
		QuickAccessSmartsModule indexedSM = new QuickAccessSmartsModule(scope.getSmartsModule());
		
		ContentsContext context = new ContentsContext(scope, requestContext, interestingFields, indexedSM);
		// Runs before any pipeline: an unknown topic id aborts the whole call, and default
		// aggregations are written into the topic objects in place.
		validateAndUpdateAggregationInTopicScope(context);

		// Path with no topics at all: TopicResolution prepares candidate scopes, each runs its own
		// primary pipeline in a fresh context, and the results are gathered into the outer
		// context.
		if (!scope.getPrimaryTopic().isPresent() && scope.getSecondaryTopics().isEmpty()) {
			TopicResolution step1 = new TopicResolution();
			List<AnalysisScope> preparedScopes = step1.prepare(context);
			List<SmartsStatus> contentExceptionSmartsStatus = new ArrayList<>();
			for (AnalysisScope innerScope : preparedScopes) {
				Consumer<ContentsContext> pipeline = buildPrimaryPipeline(innerScope);

				ContentsContext innerContext = new ContentsContext(innerScope, requestContext, interestingFields, indexedSM);
				
				// A ContentException from one scope is recorded and the loop goes on; any other
				// exception type propagates at once.
				try {
					pipeline.accept(innerContext);
					context.getIRContents().addAll(innerContext.getIRContents());
				} catch(ContentException e) {
					contentExceptionSmartsStatus.add(e.getSmartsStatus());
				}
			}
			
			// Example: failures [NO_RELATED_COMBINATIONS, NO_RELATED_COMBINATIONS] give one
			// distinct status, so NO_RELATED_COMBINATIONS is thrown; [NO_RELATED_COMBINATIONS,
			// ERROR] or no failures at all (distinct count 0, so get(0) is never reached) give
			// GENERAL_NO_COMBINATIONS.
			if (context.getIRContents().isEmpty()) {
				if (contentExceptionSmartsStatus.stream().distinct().count() == 1 && contentExceptionSmartsStatus.get(0) == SmartsStatus.NO_RELATED_COMBINATIONS) {
					throw new ContentException(SmartsStatus.NO_RELATED_COMBINATIONS);
				} else {
					throw new ContentException(SmartsStatus.GENERAL_NO_COMBINATIONS);
				}
			}
		} else if (!scope.getSecondaryTopics().isEmpty() && !scope.getPrimaryTopic().isPresent()) {
			// Path with secondaries but no primary: the best-ranked topics take turns as primary
			// of the shared scope, and every pass writes into the same context, so IR contents
			// accumulate. selectBestTopics returns a new list, so removing from the secondaries
			// inside the loop does not disturb the iteration.
			List<TopicScope> topics = selectBestTopics(scope.getSecondaryTopics(), scope.getMaxTopics(), interestingFields);
			for (TopicScope topicScope : topics) {
				context.getScope().setAnalysisType(AnalysisType.GUIDED);  //needs to be done for each pass through
				context.getScope().setPrimaryTopic(topicScope);
				context.getScope().getSecondaryTopics().remove(topicScope);
				// With a primary topic now present and the type GUIDED, this chain skips primary
				// topic selection and the decision-tree steps.
				Consumer<ContentsContext> pipeline = buildPrimaryPipeline(context.getScope());
				pipeline = pipeline
						.andThen(new GuidedContentStep())
						.andThen(new UpdateNonPermissibleCombinations());
				pipeline.accept(context);
				// Re-adding at the end reorders the secondaries for later passes: [A, B, C] with A
				// chosen becomes [B, C, A].
				context.getScope().getSecondaryTopics().add(topicScope);
			}
			putGuidedAsTopCombo(context.getIRContents(), context.getGuidedCombinations());
		} else {
			// Path with a primary topic, with or without secondaries; the guided step is added
			// only for a guided dashboard.
			Consumer<ContentsContext> pipeline = buildPrimaryPipeline(scope);
			if (scope.getGuidedDashboard()) {
				pipeline = pipeline.andThen(new GuidedContentStep());
			}
			pipeline.accept(context);
			putGuidedAsTopCombo(context.getIRContents(), context.getGuidedCombinations());
		}

		return context.getIRContents();
	}

	/**
	 * Sorts the given list in place, then returns a new list of at most maxNumTopics. Topics with
	 * a matching interesting-field record come first, ordered by higher confidence; ties and
	 * unmatched topics are ordered by ascending id. Example: A with confidence 0.4, B with 0.9,
	 * and C unmatched sort as [B, A, C]; a maximum of 2 returns [B, A].
	 */
	List<TopicScope> selectBestTopics(List<TopicScope> topics, int maxNumTopics, List<FieldRecommendationRecord> interestingFields) {
		Collections.sort(topics, (TopicScope topic1, TopicScope topic2) -> {
			// Only the first record whose expression field id equals the topic id counts, so
			// duplicate records for a topic are ignored.
			Optional<FieldRecommendationRecord> fieldRec1 = interestingFields
					.stream()
					.filter(f -> f.getFieldIDForExpression()
							.equals(topic1.getId()))
					.findFirst();
			Optional<FieldRecommendationRecord> fieldRec2 = interestingFields
					.stream()
					.filter(f -> f.getFieldIDForExpression()
							.equals(topic2.getId()))
					.findFirst();
			if (fieldRec1.isPresent() && !fieldRec2.isPresent()) {
				return -1;
			} else if (fieldRec2.isPresent() && !fieldRec1.isPresent()) {
				return 1;
			} else if (fieldRec1.isPresent() && fieldRec2.isPresent() && Float.compare(fieldRec1.get().getConfidence(), fieldRec2.get().getConfidence()) != 0) {
				// The comparison is negated so that higher confidence sorts earlier.
				return -1 * Float.compare(fieldRec1.get().getConfidence(), fieldRec2.get().getConfidence());
			} else {
				return topic1.getId().compareTo(topic2.getId());
			}
		});
		return topics.stream().limit(maxNumTopics).collect(Collectors.toList());
	}


	/*
	 * FLOW 2: recommendInstanceIRs (Secondary)
	 * To create instance based IR
	 */

	@Override
	public List<IRContent> recommendInstanceIRs(AnalysisScope scope, RequestContext requestContext) {

		// Step 1 - initialize the context
		List<FieldRecommendationRecord> interestingFields = calculateInterestingFields(scope, requestContext);
		QuickAccessSmartsModule indexedSM = new QuickAccessSmartsModule(scope.getSmartsModule());

		ContentsContext context = new ContentsContext(scope, requestContext, interestingFields, indexedSM);
		validateAndUpdateAggregationInTopicScope(context);


		// Step 2 - resolve the scope and select the primary topic
		Consumer<ContentsContext> selectPrimaryTopic = new AnalysisScopeResolution().andThen(new PrimaryTopicSelection());
		// Runs on the outer context before the check below, which reads that context's scope.
		selectPrimaryTopic.accept(context);


		// Step 3 - run the secondary pipeline when needed
		if (isSecondaryStepNeeded(context)) {
			Consumer<ContentsContext> secondaryPipeline = buildSecondaryPipeline(scope);

			ContentsContext secondaryContext = buildSecondaryContext(context);
			secondaryPipeline.accept(secondaryContext);
			// Secondary results are appended after anything already in the outer context.
			context.getIRContents().addAll(secondaryContext.getIRContents());
		}

		return context.getIRContents();
	}


	/*
	 * FLOW 3: recommendComparisons (Tertiary)
	 * To create comparison combinations
	 */

	@Override
	public Map<String, List<IRContent>> recommendComparisons(ComparisonScope scope, RequestContext requestContext) {
		// One indexed module serves every IR, while each IR gets its own context and chain.
		// Results are keyed by IR id, so a repeated id replaces the earlier entry.
		QuickAccessSmartsModule indexedSM = new QuickAccessSmartsModule(scope.getSmartsModule());

		Map<String, List<IRContent>> result = new HashMap<String, List<IRContent>>();

		scope.getIrContents().forEach(irContent -> {
			ComparisonContext context = new ComparisonContext(irContent, scope, requestContext, indexedSM);

			Consumer<ComparisonContext> pipeline = buildComparisonPipeline(context, requestContext);
			pipeline.accept(context);

			result.put(irContent.getId(), context.getResult());
		});

		return result;
	}

	/**
	 * Built per context because AggregateComparisons takes that context's maximum comparisons per
	 * IR.
	 */
	private Consumer<ComparisonContext> buildComparisonPipeline(ComparisonContext context, RequestContext requestContext) {
		return new InvertFilter()
				.andThen(new ReplaceMeasureInTopBottomFilter(requestContext))
				.andThen(new ReplaceMeasure(requestContext))
				.andThen(new RecommendFilter(requestContext))
				.andThen(new AggregateComparisons(context.getMaxComparisonsPerIR()));

	}


	/*
	 * Used by recommendIRs and recommendInstanceIRs
	 */

	public List<FieldRecommendationRecord> calculateInterestingFields(AnalysisScope scope, RequestContext rc) {
		// Calculate interesting fields
		if (fieldRecommender != null) {
			// The schema-level analysis scope is always passed as null, so the recommender sees
			// only the request context and the smarts module.
			com.ibm.smarts.schema.AnalysisScope interestingFieldsAnalysisScope = null;
			FieldsRecommendation rec = fieldRecommender.recommendInterestingFields(rc, scope.getSmartsModule(), interestingFieldsAnalysisScope);
			if (rec != null) {
				return rec.getRecommendedFields();
			}
		}

		// Returned when there is no recommender or it returns null. This list is immutable, so
		// callers must not add to it.
		return Collections.emptyList();
	}

	/**
	 * Only the first guided combination and the first IR are touched. A combination already in the
	 * list is moved to index 0; otherwise it is inserted and the last entry is dropped, so the
	 * size is kept. Example: [X, Y, Z] with guided Y gives [Y, X, Z]; with guided G it gives [G,
	 * X, Y].
	 */
	private void putGuidedAsTopCombo(List<IRContent> irContents, List<IRCombination> guidedCombinations) {
		if (!irContents.isEmpty() && !guidedCombinations.isEmpty()) {
			List<IRCombination> firstIrCombinations = irContents.get(0).getCombinations();
			boolean isRemoved = firstIrCombinations.remove(guidedCombinations.get(0));
			firstIrCombinations.add(0, guidedCombinations.get(0));
			if (!isRemoved) {
				// removed the last combination to accommodate the guided combo at the top
				firstIrCombinations.remove(firstIrCombinations.size() - 1);
			}
		}
	}

	private void validateAndUpdateAggregationInTopicScope(ContentsContext context) {

		// The primary and every secondary topic are checked the same way: missing column info
		// throws, and a null aggregation takes the column's default. The change is made on the
		// TopicScope objects themselves, so it persists in the caller's scope.
		Optional<TopicScope> primaryTopic = context.getScope().getPrimaryTopic();
		if (primaryTopic.isPresent()) {
			ColumnInfo primaryColumnInfo = context.getIndexedSM().getColumnInfo(primaryTopic.get().getId());

			if (primaryColumnInfo == null) {
				// column id must exist in smartsModule
				throw new ContentException(SmartsStatus.MISSING_INDEXED_COLUMN_INFO);
			}

			if (primaryTopic.get().getAggregationType() == null) {
				primaryTopic.get().setAggregationType(primaryColumnInfo.getDefaultAggregation(), false);
			}
		}

		if (!context.getScope().getSecondaryTopics().isEmpty()) {
			// A single unknown secondary id aborts the request, even after earlier topics were
			// updated.
			for (TopicScope topicScope : context.getScope().getSecondaryTopics()) {
				ColumnInfo secondaryColumnInfo = context.getIndexedSM().getColumnInfo(topicScope.getId());

				if (secondaryColumnInfo == null) {
					// column id must exist in smartsModule
					throw new ContentException(SmartsStatus.MISSING_INDEXED_COLUMN_INFO);
				}

				if (topicScope.getAggregationType() == null) {
					topicScope.setAggregationType(secondaryColumnInfo.getDefaultAggregation(), false);
				}
			}
		}
	}



	/*
	 * FLOW 4: recommend Explanation
	 * To create explanations
	 */

	@Override
	public List<IRExplanation> recommendExplanationComparison(ExplainScope explainScope, 
			RequestContext requestContext) {

		// The field recommender, possibly null, goes into the context; DriverComparisonSelection
		// runs before KeyDifferencesStep.
		ExplainContext context = new ExplainContext(requestContext, explainScope, fieldRecommender);
		Consumer<ExplainContext> pipeline = buildExplainPipeline();
		pipeline.accept(context);

		return context.getComparisons();
	}


	private Consumer<ExplainContext> buildExplainPipeline() {
		return new DriverComparisonSelection()
				.andThen(new KeyDifferencesStep());
	}
	

	/*
	 * FLOW 5: recommendPrescriptions (Quaternary) 
	 */

	@Override
	public List<IRPrescription> recommendPrescriptions(PrescribeScope prescribeScope,RequestContext requestContext) {
			// Influencer selection, data-rectangle selection and prescription analysis run in that
			// order, and the result is whatever prescriptions the context holds afterwards.
			PrescribeContext context = new PrescribeContext(requestContext, prescribeScope, fieldRecommender);
			Consumer<PrescribeContext> pipeline = buildPrescribePipeline();
			pipeline.accept(context);
			
			return context.getPrescriptions();
	}



	private Consumer<PrescribeContext> buildPrescribePipeline() {
		return new InfluencersSelection() 
				.andThen(new RectangleOfDataSelection())
				.andThen(new PrescriptionAnalysis());
	}

}
