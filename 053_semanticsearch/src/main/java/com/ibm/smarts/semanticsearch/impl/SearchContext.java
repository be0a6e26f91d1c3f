/*
 * Holds the per-request state of a semantic search over NLU entities: the request, the asset
 * filters, the injected NLP, knowledge-discovery and store services, and one NLUEntityContext per
 * entity. The constructor builds the entity-to-context map and the match-reason ranking. The
 * services are then set, and the matched features in each entity's context are filled.
 * getSemanticSearchResult turns the entities into MatchedEntity objects with their features
 * sorted.
 */
package com.ibm.smarts.semanticsearch.impl;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SearchContext {

  // <!--
  // =============================================================================
  // ===================================== Instance Fields
  // =============================================================================
  // -->
  private IStoreProvider storeProvider;
  private SmartNLP nlp;
  private KnowledgeDiscoveryService knowledgeDiscoveryService;
  private RequestContext reqCtx;
  private String[] assetRefs;
  private String assetTypes;

  private List<Entity> nluEntities = new ArrayList<>();
  /**
   * Filled once in the constructor from the initial entity list. getSemanticSearchResult
   * dereferences the lookup for every entity in nluEntities, so any entity given later through
   * setNluEntities must also get a context here.
   */
  private Map<Entity, NLUEntityContext> entityContextMap = new HashMap<>();
  private boolean inDataValue;
  /**
   * Lower number means a stronger match reason; getSemanticSearchResult uses it as the primary
   * sort key.
   */
  private Map<MatchReason, Integer> matchReasonRanking =  new EnumMap<>(MatchReason.class);
  
  // <!--
  // =============================================================================
  // ===================================== Constructors
  // =============================================================================
  // -->
  public SearchContext(RequestContext req, List<Entity> nluEntities, String assetTypes, String[] assetRefs) {
    this.reqCtx = req;
    this.nluEntities = nluEntities;
    this.assetRefs = assetRefs;
    this.assetTypes = assetTypes;
    
    // Data value mode is switched on through a request attribute
	Object attr = req.getAttribute("inDataValue");
	// The attribute is cast to String, and only a case-insensitive "true" turns the mode on.
	// Without the attribute, inDataValue keeps its default of false.
	if (attr != null) {
		this.setInDataValue(Boolean.parseBoolean((String)attr));
	}
    
	// Runs after the field initializers, so the map and ranking already exist when they are
	// filled.
	this.initializeEntityContextMap(this.nluEntities);
	this.initializeMatchReasonRanking(this.matchReasonRanking);
  }

  // <!--
  // =============================================================================
  // ===================================== Getters and Setters
  // =============================================================================
  // -->

  public void setNlp(SmartNLP nlp) {
    this.nlp = nlp;
  }

  public void setKnowledgeDiscoveryService(KnowledgeDiscoveryService knowledgeDiscoveryService) {
    this.knowledgeDiscoveryService = knowledgeDiscoveryService;
  }

  public List<Entity> getNluEntities() {
    return this.nluEntities;
  }
  
  public void setNluEntities(List<Entity> nluEntities) {
	  this.nluEntities = nluEntities;
  }

  public RequestContext getReqCtx() {
    return this.reqCtx;
  }

  public String getAssetTypes() {
    return assetTypes;
  }

  public String[] getAssetRefs() {
    return assetRefs;
  }

  public SmartNLP getNlp() {
	  return nlp;
  }

  public KnowledgeDiscoveryService getKnowledgeDiscoveryService() {
    return knowledgeDiscoveryService;
  }
  
  public boolean isInDataValue() {
	  return inDataValue;
  }

  public void setInDataValue(boolean inDataValue) {
	  this.inDataValue = inDataValue;
  }


  public Map<Entity, NLUEntityContext> getEntityContextMap() {
	return entityContextMap;
}

public void setEntityContextMap(Map<Entity, NLUEntityContext> entityContextMap) {
	this.entityContextMap = entityContextMap;
}

public IStoreProvider getStoreProvider() {
	  return storeProvider;
  }

  
  public void setStoreProvider(IStoreProvider storeProvider) {
	  this.storeProvider = storeProvider;
  }

  public SemanticSearchResult getSemanticSearchResult() {
	SemanticSearchResult result = new SemanticSearchResult();
	List<MatchedEntity> matchedEntities = new ArrayList<>();
	this.nluEntities.forEach(nluEntity -> {
		MatchedEntity entity = new MatchedEntity();
		entity.setCharOffsetBegin((int)nluEntity.getStart());
		entity.setCharOffsetEnd((int)nluEntity.getEnd());
		entity.setCoveredText(nluEntity.getText());
		List<MatchedFeature> features = this.entityContextMap.get(nluEntity).getMatchedFeatures();
		// The final reversed() flips the whole chain. The ranking therefore ends up ascending,
		// with FULL first and NOT_MATCH last, while every tie-breaker ends up descending: higher
		// confidence, higher score, then descending key, newer dates, id (null read as "N/A") and
		// assetRef. For example, a FULL feature with confidence 0.5 comes before a PARTIAL_NAME
		// feature with 0.9, and two FULL features with 0.9 and 0.5 come in that order.
		List<MatchedFeature> sortedFeatures = features.stream()
												.sorted(Comparator.comparing((MatchedFeature f) -> this.matchReasonRanking.get(f.getMatchReason())).reversed()
												  .thenComparing(f -> f.getConfidence())
												  .thenComparing(f -> f.getScore())
												  .thenComparing(f -> f.getFeature().getFeatureKey())
												  .thenComparing(f -> f.getFeature().getCreationDate())
												  .thenComparing(f -> f.getFeature().getLastModifiedDate())
												  .thenComparing(f -> f.getFeature().getIdForExpression() == null ? "N/A" : f.getFeature().getIdForExpression())
												  .thenComparing(f -> f.getFeature().getAssetRef()).reversed()
												).collect(Collectors.toList());
		entity.getMatchedFeatures().addAll(sortedFeatures);
		matchedEntities.add(entity);
	});
	// The result has one MatchedEntity for each NLU entity, in list order, even when the entity
	// has no features.
	result.getMatchedEntity().addAll(matchedEntities);
	return result;
  }


  // <!--
  // =============================================================================
  // ===================================== Private Methods
  // =============================================================================
  // -->
  private void initializeEntityContextMap(List<Entity> nluEntities) {
	  nluEntities.forEach(entity -> {
		// For equal entities, the later put replaces the earlier context. The returned previous
		// value is not used.
		NLUEntityContext context = this.entityContextMap.put(entity, new NLUEntityContext(entity));
	  });
  }
  
  /**
   * The numbers only order the reasons: FULL is 1 and NOT_MATCH is 8, and a smaller value sorts
   * earlier in getSemanticSearchResult.
   */
  private void initializeMatchReasonRanking(Map<MatchReason, Integer> matchReasonRanking) {
	  matchReasonRanking.put(MatchReason.FULL, 1);
	  matchReasonRanking.put(MatchReason.PARTIAL_NAME, 2);
	  matchReasonRanking.put(MatchReason.PARTIAL_LEMMA, 3);
	  matchReasonRanking.put(MatchReason.FULL_MULTIPLE_CONCEPT, 4);
	  matchReasonRanking.put(MatchReason.SINGLE_CONCEPT, 5);
	  matchReasonRanking.put(MatchReason.PARTIAL_CONCEPT, 6);
	  matchReasonRanking.put(MatchReason.DATA_VALUE, 7);
	  matchReasonRanking.put(MatchReason.NOT_MATCH, 8);
  }
}
