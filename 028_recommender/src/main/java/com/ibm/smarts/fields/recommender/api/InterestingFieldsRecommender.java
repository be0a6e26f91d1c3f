package com.ibm.smarts.fields.recommender.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.InfluencerTuningParams;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.WeightedKeyword;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Entry points of the fields recommender; every method may return null, and the caller then reads
 * the outcome from a RecommendationStatus rather than from an exception.
 */
public interface InterestingFieldsRecommender {
	/**
	 * This API provides the list of Interesting Fields for a SmartsModule. Here
	 * the Interestingness is primarily defined by the fields which are
	 * influencers of other fields or related to other fields based on the
	 * dataset that this SmartModule represents.
	 * 
	 * The result will be null if the request was invalid or internally an
	 * {@link Exception} was generated. For information on the status of the
	 * request refer to {@link RecommendationStatus}
	 * 
	 * @param rCtx
	 * @param smartsModule
	 * @param context
	 * @return
	 */
	@Nullable
	public abstract FieldsRecommendation recommendInterestingFields(@Nonnull RequestContext rCtx,
			@Nonnull SmartsModule smartsModule, @Nullable AnalysisScope context);

	/**
	 * Same as the three-argument form, but a non-null bivariatesMap is handed in as table ID to
	 * column-pair statistics, so they are reused instead of being rebuilt from each table.
	 */
	@Nullable
	public abstract FieldsRecommendation recommendInterestingFields(@Nonnull RequestContext rCtx,
			@Nonnull SmartsModule smartsModule, @Nullable AnalysisScope context, @Nullable Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap);

	/**
	 * Recommend potential fields for a given SmartsModule. Please note that
	 * this API does not correlate the influencers with a target field.
	 * Essentially this API identifies a bunch of intermediate results
	 * 
	 * a. Detect Ontological concepts b. Eliminate irrelevant and identifiers c.
	 * Categorize the identified fields i. Attributes ii. Measures iii.
	 * TimeDimesnions iv. LabelMeasures v. PredictionFeatures
	 * 
	 * @param rCtx
	 * @param smartsModule
	 * @param context
	 * @return
	 */
	@Nullable
	public abstract FieldsRecommendation recommendPotentialTargets(@Nonnull RequestContext rCtx,
			@Nonnull SmartsModule smartsModule, @Nullable AnalysisScope context);

	/**
	 * If an input {@link SmartsModule}
	 * is provided with more than one table then this API requires the
	 * 
	 * datatableID to find the {@link Column} as the fieldID is not globally
	 * unique in that {@link SmartsModule}
	 * 
	 * @param smartsModule
	 * @param targetFieldID
	 * @param datasetID     a {@link String} uniquely identifying a dataset in the effected
	 *                      smartsModule
	 * @return
	 */
	@Nullable
	@Deprecated
	public abstract FieldsRecommendation recommendInfluencers(@Nonnull RequestContext rCtx,
			@Nonnull SmartsModule smartsModule, @Nonnull String targetFieldID, @Nonnull String datasetID,
			@Nullable AnalysisScope context);
	/**
	 * This API provides the list of Influential Fields for a given FieldID. It
	 * triggers analysis to find the influencers by trying to find the relation
	 * in terms of certain Statistical Relevance indicative of Influence.
	 * 
	 * The result will be null if the request was invalid or internally an
	 * {@link Exception} was generated. For information on the status of the
	 * request refer to {@link RecommendationStatus}
	 * 
	 * @param smartsModule
	 * @param targetFieldID a {@link String} uniquely identifying a field within the effected
	 *                      smartsModule
	 * @return
	 */
	@Nullable
	public abstract FieldsRecommendation recommendInfluencers(@Nonnull RequestContext rCtx, @Nonnull SmartsModule smartsModule,
			@Nonnull String targetFieldID, @Nullable AnalysisScope context);

	/**
	 * Adds tuning parameters; passing null for tuningParams leaves the recommender's own defaults
	 * in place.
	 */
	@Nullable
	public abstract FieldsRecommendation recommendInfluencers(@Nonnull RequestContext rCtx, @Nonnull SmartsModule smartsModule,
			@Nonnull String targetFieldID, @Nullable AnalysisScope context,
			@Nullable InfluencerTuningParams tuningParams);

	/**
	 * This API provides the list of Influential Fields for a given FieldID. It
	 * triggers analysis to find the influencers by trying to find the relation
	 * in terms of certain Statistical Relevance indicative of Influence.
	 * 
	 * The result will be null if the request was invalid or internally an
	 * {@link Exception} was generated. For information on the status of the
	 * request refer to {@link RecommendationStatus}
	 * 
	 * @param smartsModule
	 * @param targetFieldID a {@link String} uniquely identifying a field within the effected
	 *                      smartsModule
	 * @param tuningParams  value representing the expectation of
	 *                      {@link InfluencerTuningParams} from the recommender
	 * @param fieldIDs set of scoped fieldIDs
	 * @return
	 */
	@Nullable
	@Deprecated
	public abstract FieldsRecommendation recommendInfluencers(@Nonnull RequestContext rCtx,
			@Nonnull SmartsModule smartsModule,
			@Nonnull String targetFieldID, @Nullable AnalysisScope targetScop,
			@Nullable InfluencerTuningParams tuningParams, @Nullable Set<String> fieldIDs);

	/**
	 * List form of the scoped fieldIDs overload; the Set form is deprecated, so new callers should
	 * pass a List, which keeps the order given.
	 */
	@Nullable
	public abstract FieldsRecommendation recommendInfluencers(@Nonnull RequestContext rCtx,
			@Nonnull SmartsModule smartsModule,
			@Nonnull String targetFieldID, @Nullable AnalysisScope targetScop,
			@Nullable InfluencerTuningParams tuningParams, @Nullable List<String> fieldIDs);

		/**
		 * Deprecated Set form; prefer the List form with the same bivariatesMap argument.
		 */
		@Nullable
		@Deprecated
		public abstract FieldsRecommendation recommendInfluencers(@Nonnull RequestContext rCtx, @Nonnull SmartsModule smartsModule,
				@Nonnull String targetFieldID, @Nullable AnalysisScope targetScope, @Nullable InfluencerTuningParams tuningParams,
				@Nullable Set<String> fieldIDs, @Nullable Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap);

	/**
	 * Fullest overload: target field, scope, tuning, scoped field IDs and precomputed bivariate
	 * statistics keyed by table ID, any of which but the target may be null.
	 */
	@Nullable
	public abstract FieldsRecommendation recommendInfluencers(@Nonnull RequestContext rCtx, @Nonnull SmartsModule smartsModule,
			@Nonnull String targetFieldID, @Nullable AnalysisScope targetScope, @Nullable InfluencerTuningParams tuningParams,
			@Nullable List<String> fieldIDs, @Nullable Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap);

	/**
	 * This API returns the list of all fields. The result must be used with
	 * care, especially when caching is enabled.
	 * 
	 * 
	 * The result will be null if the request was invalid or internally an
	 * {@link Exception} was generated. For information on the status of the
	 * request refer to {@link RecommendationStatus}
	 * 
	 * @param smartsModule
	 * @return
	 */
	@Nullable
	public abstract FieldsRecommendation getAllFields(@Nonnull RequestContext requestContext, @Nonnull SmartsModule smartsModule);

	/**
	 * Provides a list of weighted keywords from the underlying SmartsModule
	 * that may be used for search style data discovery. Uniqueness is decided
	 * by
	 * 
	 * <li>synonym (case-insensitive)</li>
	 * <li>conceptID (case-insensitive)</li>
	 * <li>If user defined fieldID and datasetID</li>
	 * 
	 * @param smartsModule
	 * @return a {@link List} of {@link WeightedKeyword} if successful
	 */
	@Nullable
	public abstract List<WeightedKeyword> recommendWeightedKeywords(@Nonnull RequestContext requestContext,
			@Nonnull SmartsModule smartsModule);
	
	/**
	 * Exposes the discovery service the recommender works with, so callers can share it rather
	 * than build another.
	 */
	public abstract KnowledgeDiscoveryService getKnowledgeDiscoveryService();
}
