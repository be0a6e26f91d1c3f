/*
 * Converts the raw lexical and lemma hits cached on an entity context into matched features, after
 * moving aside hits that match the NLU phrase only as a partial concept. Those moved hits go to
 * the context's concept cache, so the concept aggregator scores them if it runs after this step.
 * Kept hits get a match reason, the store score, and a confidence of 1 for a full match or the
 * normalized score otherwise, and are appended to the context's matched features.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;
import com.ibm.smarts.store.api.query.IRecordResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggregateLexicalAndLemmaResults implements IAnnotator {
    private static final Logger LOGGER = LoggerFactory.getLogger(AggregateLexicalAndLemmaResults.class);
    private SearchContext searchContext;

    public AggregateLexicalAndLemmaResults(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    @Override
    public void accept(NLUEntityContext entityContext) {

        List<IRecordResult<Feature>> featureHits = new ArrayList<>(entityContext.getRawResultCache().values());

        if (featureHits.isEmpty()) 
            return;

        // The map step has a side effect: each PARTIAL_CONCEPT hit is cached for concepts and
        // mapped to null, which the filter then removes.
        List<IRecordResult<Feature>> prunedHits = featureHits.stream()
            .map(hit -> {
                MatchedFeature aMatch = SemanticSearchHelper.convertToMatchedFeature(hit);
                MatchReason matchReason = SemanticSearchHelper.evaluateMatchReason(entityContext.getNluPhraseInfo(), aMatch.getFeature());
                if(matchReason == MatchReason.PARTIAL_CONCEPT )
                {
                    entityContext.cacheRawSearchResultForConcepts(hit);
                    return null;
                }else
                {
                    return hit;
                }  
            }).filter(Objects::nonNull)
            .collect(Collectors.toList());

        List<MatchedFeature> allMatchedFeatures = new ArrayList<>();
        for (int i = 0; i < prunedHits.size(); i++) {
            // Each kept hit is converted and its reason evaluated a second time, since the first
            // pass keeps only the raw hit.
            MatchedFeature aMatch = SemanticSearchHelper.convertToMatchedFeature(prunedHits.get(i));
            MatchReason matchReason = SemanticSearchHelper.evaluateMatchReason(entityContext.getNluPhraseInfo(), aMatch.getFeature());
            aMatch.setMatchReason(matchReason);
            aMatch.setScore(prunedHits.get(i).getScore());
            // A FULL match gets confidence 1 regardless of its store score.
            if (matchReason == MatchReason.FULL) 
            {
                aMatch.setConfidence(1f);
            } else {
                aMatch.setConfidence(SemanticSearchHelper.normalize(aMatch.getScore()));
            }
            allMatchedFeatures.add(aMatch);
        }
        entityContext.getMatchedFeatures().addAll(allMatchedFeatures);        
    }
}
