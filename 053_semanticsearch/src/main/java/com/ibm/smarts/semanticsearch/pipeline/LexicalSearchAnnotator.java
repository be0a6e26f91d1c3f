/*
 * Searches the feature store with the entity's raw text as an ORIG query, scoped by the search
 * context's asset types, data-value flag and asset refs. The resulting hits, with any asset-ref
 * hits, are cached on the entity context's raw result cache, which the lexical and lemma
 * aggregator reads.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;
import com.ibm.smarts.semanticsearch.impl.SemanticQueryType;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Search feature store for a feature based on the entity text (i.e. user mentions).
 */
public class LexicalSearchAnnotator implements IAnnotator {
    private static final Logger LOGGER = LoggerFactory.getLogger(LexicalSearchAnnotator.class);
    private SearchContext searchContext;

    public LexicalSearchAnnotator(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    @Override
    public void accept(NLUEntityContext entityContext) {
        IFeatureStore featureStore = searchContext.getStoreProvider()
                .getFeatureStore(searchContext.getReqCtx());
        
        // The query text is the entity text as written, with no phrase, token or lemma expansion.
        IStoreQuery query = SemanticSearchHelper.buildQuery(searchContext.getReqCtx(), 
                featureStore, 
                entityContext.getNluEntity().getText(),
                searchContext.getAssetTypes(),
                searchContext.isInDataValue(),
                SemanticQueryType.ORIG,
                searchContext.getAssetRefs());
        
        List<IRecordResult<Feature>> featureHits = featureStore.executeSearch(query);
        SemanticSearchHelper.debugRawFeatureHits(featureHits, LOGGER,
            String.format("querySearch with query: [%s]", entityContext.getNluEntity().getText()));
        
        // when searching in data values, add the hits found via the asset refs
        SemanticSearchHelper.appendQueryByAssetRefsHitsIfInDataValue(featureHits, searchContext, featureStore,
                entityContext.getNluEntity().getText());
        
        // The list is cached even when empty, and no blank-text check guards this step.
        entityContext.cacheMultipleRawSearchResults(featureHits);
    }
}
