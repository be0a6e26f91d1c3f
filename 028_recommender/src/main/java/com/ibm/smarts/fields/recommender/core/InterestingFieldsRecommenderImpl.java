package com.ibm.smarts.fields.recommender.core;

import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.fields.recommender.core.autosuggest.FieldsDiscoverer;
import com.ibm.smarts.fields.recommender.core.influencers.InfluencersAnalysisContext;
import com.ibm.smarts.fields.recommender.core.influencers.InfluencersDiscoverer;
import com.ibm.smarts.fields.recommender.core.keywords.WeightedKeywordsDiscoverer;
import com.ibm.smarts.fields.recommender.core.targets.TargetsAnalysisContext;
import com.ibm.smarts.fields.recommender.core.targets.TargetsDiscoverer;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.FieldsRecommendationType;
import com.ibm.smarts.schema.InfluencerTuningParams;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.WeightedKeyword;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade over the discoverers: interesting fields and targets both go to TargetsDiscoverer,
 * influencers to InfluencersDiscoverer, keywords and all-fields to their own discoverers.
 */
public class InterestingFieldsRecommenderImpl
    implements InterestingFieldsRecommender, IComponentLifecycle, IManagedLifecycle {
  private final LifecycleManager clh;
  private final KnowledgeDiscoveryService knowledgeDiscoveryService;
  private final InfluencersDiscoverer influencersDiscoverer;
  private final TargetsDiscoverer targetsDiscoverer;
  private final WeightedKeywordsDiscoverer weightedKeywordsDiscover;
  private final FieldsDiscoverer fieldsDiscover;

  private static final Logger LOGGER = LoggerFactory.getLogger(InterestingFieldsRecommenderImpl.class);

  public InterestingFieldsRecommenderImpl(KnowledgeDiscoveryService kds) {
    this.knowledgeDiscoveryService = kds;
    // Registered with an empty operations array, so the lifecycle manager drives only this
    // component's own initialize and shutDown.
    this.clh = new LifecycleManager(this, new IComponentLifecycleOperations[0]);
    // Only the influencers discoverer needs the knowledge discovery service; the others are built
    // without arguments.
    this.influencersDiscoverer = new InfluencersDiscoverer(knowledgeDiscoveryService);
    this.targetsDiscoverer = new TargetsDiscoverer();
    this.weightedKeywordsDiscover = new WeightedKeywordsDiscoverer();
    this.fieldsDiscover = new FieldsDiscoverer();
  }


  /**
   * This method is used to get a list ranked interesting fields and its related metadata the smartsModule
   *
   * @param requestContext
   * @param smartsModule
   * @param scope
   * @return FieldRecommendation Structure in which the Fields are recommended as interesting
   */
  @Override
  public FieldsRecommendation recommendInterestingFields(RequestContext requestContext, SmartsModule smartsModule, AnalysisScope scope) {
    // Passing null bivariates leaves the targets discoverer to work without precomputed bivariate
    // statistics.
    return recommendInterestingFields(requestContext, smartsModule, scope, null);
  }

  /**
   * This method is used to get a list ranked interesting fields and its related metadata the smartsModule
   *
   * @param requestContext
   * @param smartsModule
   * @param scope
   * @param bivariatesMap
   * @return FieldRecommendation Structure in which the Fields are recommended as interesting
   */
  @Override
  public FieldsRecommendation recommendInterestingFields(RequestContext requestContext, SmartsModule smartsModule,
      AnalysisScope scope,
      Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap) {
    Instant before = Instant.now();
    // Uses the same discoverer as recommendPotentialTargets; the INTERESTING type set afterwards
    // is what tells the two results apart.
    FieldsRecommendation fieldsRecommendation = targetsDiscoverer
        .recommend(new TargetsAnalysisContext(requestContext, smartsModule, scope, bivariatesMap));
    fieldsRecommendation.setType(FieldsRecommendationType.INTERESTING);
    // Timing is logged at warn level, so it appears even where info logging is turned off.
    LOGGER.warn(String.format(" Recommending InterestingFields for [%s] took [%s]ms ", smartsModule.getName(),
        Duration.between(before, Instant.now()).toMillis()));
    return fieldsRecommendation;
  }

  /**
   * This method is used to get a list of potential targets and its related metadata the smartsModule
   *
   * @param requestContext
   * @param smartsModule
   * @param scope
   * @return FieldRecommendation Structure in which the Fields are recommended as target
   */
  @Override
  public FieldsRecommendation recommendPotentialTargets(RequestContext requestContext, SmartsModule smartsModule,
      AnalysisScope scope) {
    // The result keeps whatever type the targets discoverer assigned; unlike
    // recommendInterestingFields it is not relabeled and not timed.
    return targetsDiscoverer.recommend(new TargetsAnalysisContext(requestContext, smartsModule, scope, null));
  }

  /**
   * This method is used to get a list ranked influencer fields indicating what are the fields influencing the target fields
   * and also the strength of that influence and its related metadata the smartsModule
   *
   * @param requestContext
   * @param smartsModule
   * @param targetFieldID
   * @param targetFieldTableID
   * @param scope
   * @return FieldRecommendation Structure in which the Fields are recommended as interesting
   */
  @Override
  public FieldsRecommendation recommendInfluencers(RequestContext requestContext, SmartsModule smartsModule,
      String targetFieldID, String targetFieldTableID, AnalysisScope scope) {
    Instant before = Instant.now();
    // Uses the constructor taking a separate table ID for the target field, unlike the
    // expression-based overloads below.
    FieldsRecommendation fieldsRecommendation = influencersDiscoverer
        .recommend(new InfluencersAnalysisContext(requestContext, smartsModule, targetFieldID, targetFieldTableID, scope));

    LOGGER.warn(String.format("Recommending Influencers of [%s] in [%s] took [%s]ms ", targetFieldID, smartsModule.getName(),
        Duration.between(before, Instant.now()).toMillis()));
    return fieldsRecommendation;
  }

  /**
   * This method is used to get a list ranked influencer fields indicating what are the fields influencing the target fields
   * and also the strength of that influence and its related metadata the smartsModule
   *
   * @param requestContext
   * @param smartsModule
   * @param targetFieldIDForExpression
   * @param scope
   * @return FieldRecommendation Structure in which the Fields are recommended as interesting
   */
  @Override
  public FieldsRecommendation recommendInfluencers(RequestContext requestContext, SmartsModule smartsModule,
      String targetFieldIDForExpression, AnalysisScope scope) {
    // The cast picks the related-fields List constructor over the joinable-table Set one, which a
    // bare null would make ambiguous.
    return influencersDiscoverer
        .recommend(new InfluencersAnalysisContext(requestContext, smartsModule, targetFieldIDForExpression, scope, null,
            (List<String>) null, null));
  }

  /**
   * This method is used to get a list ranked influencer fields indicating what are the fields influencing the target fields
   * and also the strength of that influence and its related metadata the smartsModule
   *
   * @param requestContext             Request_Context
   * @param smartsModule               smartsModule
   * @param targetFieldIDForExpression Target Field id
   * @param scope                      Analysis scope
   * @param tuningParams               influencer customer configurations
   * @return fieldRecommendation Structure in which the Fields are recommended as interesting
   */
  @Override
  public FieldsRecommendation recommendInfluencers(RequestContext requestContext, SmartsModule smartsModule,
      String targetFieldIDForExpression, AnalysisScope scope, InfluencerTuningParams tuningParams) {
    // The List cast routes this call to the related-fields overload instead of the joinable-table
    // Set overload.
    return recommendInfluencers(requestContext, smartsModule, targetFieldIDForExpression, scope, tuningParams, (List<String>) null);
  }

  /**
   * This method is used to get a list ranked influencer fields indicating what are the fields influencing the target fields
   * and also the strength of that influence and its related metadata the smartsModule
   *
   * @param requestContext             request_context
   * @param smartsModule               SmartsModule
   * @param targetFieldIDForExpression Target Field id
   * @param scope                      Analysis scope
   * @param tuningParams               influencer customer configurations
   * @param joinableTableIdList        Table IDs which will be considered while influencers discovery
   * @return fieldRecommendation Structure in which the Fields are recommended as interesting
   */
  @Override
  public FieldsRecommendation recommendInfluencers(RequestContext requestContext, SmartsModule smartsModule,
      String targetFieldIDForExpression, AnalysisScope scope, InfluencerTuningParams tuningParams, Set<String> joinableTableIdList) {
    // Joinable table IDs go through the Set constructor with no bivariates, and the call is not
    // timed.
    return influencersDiscoverer.recommend(new InfluencersAnalysisContext(requestContext, smartsModule, targetFieldIDForExpression,
        scope, tuningParams, joinableTableIdList, null));
  }
  
  /**
   * This method is used to get a list ranked influencer fields indicating what are the fields influencing the target fields
   * and also the strength of that influence and its related metadata the smartsModule
   *
   * @param requestContext             request_context
   * @param smartsModule               SmartsModule
   * @param targetFieldIDForExpression Target Field id
   * @param scope                      Analysis scope
   * @param tuningParams               influencer customer configurations
   * @param relatedFields              Field IDs which will be considered while influencers discovery
   * @return fieldRecommendation Structure in which the Fields are recommended as interesting
   */
  @Nullable
  @Override
  public FieldsRecommendation recommendInfluencers(@Nonnull RequestContext requestContext, @Nonnull SmartsModule smartsModule,
                                                   @Nonnull String targetFieldIDForExpression, @Nullable AnalysisScope scope,
                                                   @Nullable InfluencerTuningParams tuningParams, @Nullable List<String> relatedFields) {
    // Related field IDs go through the List constructor with no bivariates.
    return influencersDiscoverer.recommend(new InfluencersAnalysisContext(requestContext, smartsModule, targetFieldIDForExpression,
                                                                          scope, tuningParams, relatedFields, null));
  }

  /**
   * This method is used to get a list of ranked influencer fields related to bivariate statistics of the columns
   * indicating what are the fields influencing the target fields and also the strength of that influence and its
   * related metadata the smartsModule
   *
   * @param requestContext             request_context
   * @param smartsModule               SmartsModule
   * @param targetFieldIDForExpression Target Field id
   * @param scope                      Analysis scope
   * @param tuningParams               influencer customer configurations
   * @param joinableTableIdList        Table IDs which will be considered while influencers discovery
   * @param bivariatesMap              HashMap with table name and bivariate map for each column pair
   * @return fieldRecommendation Structure in which the Fields are recommended as interesting
   */
  @Override
  public FieldsRecommendation recommendInfluencers(RequestContext requestContext, SmartsModule smartsModule,
      String targetFieldIDForExpression, AnalysisScope scope, InfluencerTuningParams tuningParams,
      Set<String> joinableTableIdList, Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap) {
    Instant before = Instant.now();
    // Only this Set-based overload that takes bivariates logs its duration; the List-based
    // bivariate overload below does not.
    FieldsRecommendation fieldsRecommendation = influencersDiscoverer.recommend(new InfluencersAnalysisContext(requestContext,
        smartsModule, targetFieldIDForExpression, scope, tuningParams, joinableTableIdList, bivariatesMap));
    LOGGER.warn(String.format(" Recommending Influencers of [%s] in [%s] took [%s]ms ", targetFieldIDForExpression, smartsModule.getName(),
        Duration.between(before, Instant.now()).toMillis()));
    return fieldsRecommendation;
  }


  /**
   * This method is used to get a list ranked influencer fields indicating what are the fields influencing the target fields
   * and also the strength of that influence and its related metadata the smartsModule
   *
   * @param requestContext             request_context
   * @param smartsModule               SmartsModule
   * @param targetFieldIDForExpression Target Field id
   * @param scope                      Analysis scope
   * @param tuningParams               influencer customer configurations
   * @param relatedFields              Field IDs which will be considered while influencers discovery
   * @param bivariatesMap              HashMap with table name and bivariate map for each column pair
   * @return fieldRecommendation Structure in which the Fields are recommended as interesting
   */
  @Override
  public FieldsRecommendation recommendInfluencers(@Nonnull RequestContext requestContext, @Nonnull SmartsModule smartsModule,
                                                   @Nonnull String targetFieldIDForExpression, @Nullable AnalysisScope scope,
                                                   @Nullable InfluencerTuningParams tuningParams, @Nullable List<String> relatedFields,
                                                   @Nullable Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap) {
    // Same as the related-fields overload above, with bivariates passed through; a null map
    // behaves like that overload.
    return influencersDiscoverer.recommend(new InfluencersAnalysisContext(requestContext, smartsModule, targetFieldIDForExpression,
            scope, tuningParams, relatedFields, bivariatesMap));
  }

  /**
   * This method is used to get a list of weighted keywords with structure and datasets
   *
   * @param requestContext
   * @param smartsModule
   * @return List of WeightedKeyword structure
   */
  @Override
  public List<WeightedKeyword> recommendWeightedKeywords(RequestContext requestContext, SmartsModule smartsModule) {
    // Keywords are derived from the interesting fields of the whole module, since the scope passed
    // is null and so no scope validation applies.
    FieldsRecommendation interestingFields = recommendInterestingFields(requestContext, smartsModule, null);
    return weightedKeywordsDiscover.recommend(requestContext, smartsModule, interestingFields);
  }

  /**
   * this method gives the list of all fields in all the tables along with the type of it
   *
   * @param requestContext The request context.
   * @param smartsModule   The {@code SmartsModule}.
   * @return The list of all the fields from the schema
   */
  @Override
  public FieldsRecommendation getAllFields(RequestContext requestContext, SmartsModule smartsModule) {
    return fieldsDiscover.recommend(requestContext, smartsModule);
  }

  /**
   * This method provides a handle to lifecycle manager related to the base component
   *
   * @return lifecycle manager
   */
  public ILifecycleManager getLifecycleManager() {
    return clh;
  }

  /**
   * Only logs; this component holds no resources to set up.
   */
  public void initialize(RequestContext rc) {
    LOGGER.info("<TCL> Component initialize InterestingFieldsRecommender");

  }

  /**
   * Only logs; there is nothing to release.
   */
  public void shutDown(RequestContext rc) {
    LOGGER.info("<TCL> Component shutdown InterestingFieldsRecommender");
  }

  @Override
  public KnowledgeDiscoveryService getKnowledgeDiscoveryService() {
    return knowledgeDiscoveryService;
  }
}
