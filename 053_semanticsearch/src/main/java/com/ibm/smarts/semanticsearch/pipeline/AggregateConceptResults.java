/*
 * Turns the raw hits cached for concept searches on one entity context into scored matched
 * features and appends them to that context's matched-feature list. Each hit keeps its store
 * score, gets a match reason judged against the entity's concepts, and gets a confidence derived
 * by normalizing that score.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;
import com.ibm.smarts.store.api.query.IRecordResult;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aggregates results from Concept-based search.
 */
@SuppressWarnings({ "unused" })
public class AggregateConceptResults implements IAnnotator {
    private static final Logger LOGGER = LoggerFactory.getLogger(AggregateConceptResults.class);
    private SearchContext searchContext;

    public AggregateConceptResults(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    @Override
    public void accept(NLUEntityContext entityContext) {

        // Copies the concept cache values into a list; an entity with no concept hits adds nothing
        // and returns here.
        List<IRecordResult<Feature>> featureHits = new ArrayList<>(entityContext.getRawResultCacheForConcepts().values());
        if (featureHits.isEmpty()) 
            return;

        List<MatchedFeature> allMatchedFeatures = new ArrayList<>();
        for (int i = 0; i < featureHits.size(); i++) {
            MatchedFeature aMatch = SemanticSearchHelper.convertToMatchedFeature(featureHits.get(i));
            aMatch.setMatchReason(SemanticSearchHelper.evaluateConceptMatchReason(entityContext.getConcepts(), aMatch.getFeature()));
            aMatch.setScore(featureHits.get(i).getScore());
            // Unlike the lexical aggregator, no hit here is pinned to full confidence; confidence
            // comes from the normalized score for every hit.
            aMatch.setConfidence(SemanticSearchHelper.normalize(aMatch.getScore()));
            allMatchedFeatures.add(aMatch);
        }

        entityContext.getMatchedFeatures().addAll(allMatchedFeatures);
    }
}
