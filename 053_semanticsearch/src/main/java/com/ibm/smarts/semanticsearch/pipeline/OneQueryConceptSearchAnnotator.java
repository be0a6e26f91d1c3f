/*
 * Joins the acceptable concepts detected for an entity into one space-separated string and runs a
 * single CONCEPT query for it against the feature store. Hits the entity context reports as new
 * are cached twice, in the general raw cache and in the concept cache, so both aggregators see
 * them. Nothing is searched when no concept passes the acceptability filter.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;
import com.ibm.smarts.semanticsearch.impl.SemanticQueryType;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses the concepts detected in the text (ex: "Location") and perform a search
 * to find all features tagged with that concept.
 */
@SuppressWarnings("unused")
public class OneQueryConceptSearchAnnotator implements IAnnotator {
    private static final Logger LOGGER = LoggerFactory.getLogger(OneQueryConceptSearchAnnotator.class);
    private static final String SPACE = " ";

    private SearchContext searchContext;

    public OneQueryConceptSearchAnnotator(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    @Override
    public void accept(NLUEntityContext nluContext) {
        List<ConceptInfo> concepts = nluContext.getConcepts();
        PhraseInfo phraseInfo = nluContext.getNluPhraseInfo();
        IFeatureStore featureStore = searchContext.getStoreProvider().getFeatureStore(searchContext.getReqCtx());

        // The concept list set by the concept annotator is filtered by the helper; an empty result
        // skips the search entirely.
        List<ConceptInfo> conceptsList =  SemanticSearchHelper.getAcceptableConcepts(concepts);
        
        if (!conceptsList.isEmpty())
        {
            List<String> conceptsNameList = conceptsList.stream().map(ConceptsUtil::getConceptName).collect(Collectors.toList());
            // All concept names go into one query string, so Location and Year give the query
            // Location Year rather than two searches.
            String conceptsName = String.join(SPACE, conceptsNameList);

            IStoreQuery query = SemanticSearchHelper.buildQuery(  
                    searchContext.getReqCtx(), 
                    featureStore, 
                    conceptsName,
                    searchContext.getAssetTypes(),
                    searchContext.isInDataValue(),
                    SemanticQueryType.CONCEPT,
                    searchContext.getAssetRefs());
            
            List<IRecordResult<Feature>> featureHits = featureStore.executeSearch(query);
            // Building this message reads the phrase text, so the NLU phrase must be set before
            // this step runs.
            SemanticSearchHelper.debugRawFeatureHits(featureHits, LOGGER,
                    String.format("querySearch by concept: [%s] tagged to token: [%s]", conceptsName,
                            phraseInfo.getText()));

            if (featureHits != null && !featureHits.isEmpty()) {
                //Only keep the hits the context considers new
                List<IRecordResult<Feature>> newfeatureHits = featureHits.stream().filter(nluContext::isNewHit).collect(Collectors.toList());
                // The same filtered list goes to both caches; the concept cache is the one the
                // concept aggregator scores with concept-based match reasons.
                nluContext.cacheMultipleRawSearchResults(newfeatureHits);
                nluContext.cacheMultipleRawSearchResultsForConcepts(newfeatureHits);
            }
        }
    }
}
