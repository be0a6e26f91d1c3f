package com.ibm.smarts.semanticsearch.impl;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.store.api.query.IRecordResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the search state for one NLU entity: the entity itself, its phrase info, its candidate
 * concepts and matched features, a map of highest scores, and two caches of feature hits. The
 * collections are returned directly from the getters, so callers read and change them in place.
 * Every cache method keys by the hit's record ID, so a later hit with the same ID replaces the
 * earlier one.
 */
public class NLUEntityContext {
    private Entity nluEntity;
    private List<MatchedFeature> matchedFeatures = new ArrayList<>();
    private PhraseInfo nluPhraseInfo;
    private List<ConceptInfo> concepts = new ArrayList<>();

    /**
     * Starts empty and is filled by callers through the getter.
     */
    private Map<String, Float> highestConceptScoreMap = new HashMap<>();

    private Map<String, IRecordResult<Feature>> rawResultCache = new HashMap<>();

    /**
     * Kept apart from rawResultCache, so hits cached here do not affect isNewHit.
     */
    private Map<String, IRecordResult<Feature>> rawResultCacheForConcepts = new HashMap<>();
    
    public NLUEntityContext(Entity nluEntity) {
        this.nluEntity = nluEntity;
    }

    public Map<String, IRecordResult<Feature>> getRawResultCacheForConcepts() {
        return rawResultCacheForConcepts;
    }

    public void setConcepts(List<ConceptInfo> concepts) {
        this.concepts = concepts;
    }

    public List<ConceptInfo> getConcepts() {
        return concepts;
    }

    public Entity getNluEntity() {
        return nluEntity;
    }

    public void setNluEntity(Entity nluEntity) {
        this.nluEntity = nluEntity;
    }

    public List<MatchedFeature> getMatchedFeatures() {
        return matchedFeatures;
    }

    public void setMatchedFeatures(List<MatchedFeature> matchedFeatures) {
        this.matchedFeatures = matchedFeatures;
    }

    public PhraseInfo getNluPhraseInfo() {
        return nluPhraseInfo;
    }

    public void setNluPhraseInfo(PhraseInfo nluPhraseInfo) {
        this.nluPhraseInfo = nluPhraseInfo;
    }
    
    public Map<String, Float> getHighestConceptScoreMap() {
        return highestConceptScoreMap;
    }

    public Map<String, IRecordResult<Feature>> getRawResultCache() {
        return rawResultCache;
    }

    /**
     * A hit counts as new only if its record ID is absent from the general cache; the concept
     * cache is not consulted.
     */
    public boolean isNewHit(IRecordResult<Feature> hit) {
        return rawResultCache.get(hit.getRecord().getId()) == null;
    }

    public void cacheRawSearchResult(IRecordResult<Feature> featureHit) {
        rawResultCache.put(featureHit.getRecord().getId(), featureHit);
    }

    public void cacheMultipleRawSearchResults(List<IRecordResult<Feature>> featureHits) {
        featureHits.forEach(hit -> rawResultCache.put(hit.getRecord().getId(), hit));
    }

    /**
     * Removes by record ID and does nothing when the ID is not cached.
     */
    public void removeCacheRawSearchResults(IRecordResult<Feature> featureHit) {
        String key = featureHit.getRecord().getId();
        if (rawResultCache.containsKey(key)) {
            rawResultCache.remove(featureHit.getRecord().getId());
        }
    }

    /**
     * Writes only to the concept cache, and duplicate IDs in the list keep the last hit.
     */
    public void cacheMultipleRawSearchResultsForConcepts(List<IRecordResult<Feature>> featureHits) {
        featureHits.forEach(hit -> rawResultCacheForConcepts.put(hit.getRecord().getId(), hit));
    }

    public void cacheRawSearchResultForConcepts(IRecordResult<Feature> featureHit) {
        rawResultCacheForConcepts.put(featureHit.getRecord().getId(), featureHit);
    }
}
