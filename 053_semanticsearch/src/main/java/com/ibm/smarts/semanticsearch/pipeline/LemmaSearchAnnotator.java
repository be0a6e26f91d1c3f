/*
 * Builds an expanded query from an entity's NLU phrase out of the phrase text, its token texts and
 * any differing lemmas, and searches the feature store with it as an EXPAND query. Hits, including
 * asset-ref hits when searching in data values, go into the entity context's raw result cache, the
 * same cache the lexical search fills. The search is skipped when the expansion is blank or
 * identical to the entity text.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;
import com.ibm.smarts.semanticsearch.impl.SemanticQueryType;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LemmaSearchAnnotator implements IAnnotator {
    private static final Logger LOGGER = LoggerFactory.getLogger(LemmaSearchAnnotator.class);
    private static final String SPACE = " ";

    private SearchContext searchContext;

    public LemmaSearchAnnotator(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    @Override
    public void accept(NLUEntityContext entityContext) {

        String queryString = expandQuery(entityContext);
        LOGGER.info("Expanded query: " + queryString);
        // The comparison is case-sensitive; an entity without an NLU phrase yields an empty
        // expansion and stops here.
        if (StringUtils.isBlank(queryString) || queryString.equals(entityContext.getNluEntity().getText())) {
            return;
        } 

        IFeatureStore featureStore = searchContext.getStoreProvider()
                .getFeatureStore(searchContext.getReqCtx());

        IStoreQuery query = SemanticSearchHelper.buildQuery(searchContext.getReqCtx(),
                featureStore,
                queryString,
                searchContext.getAssetTypes(),
                searchContext.isInDataValue(),
                SemanticQueryType.EXPAND,
                searchContext.getAssetRefs());

        List<IRecordResult<Feature>> featureHits = featureStore.executeSearch(query);
        SemanticSearchHelper.debugRawFeatureHits(featureHits,
                LOGGER,
                String.format("querySearch with query: [%s]", entityContext.getNluEntity().getText()));
        
        // when searching in data values, add the hits found via the asset refs
        SemanticSearchHelper.appendQueryByAssetRefsHitsIfInDataValue(featureHits, searchContext, featureStore, queryString);

        // An empty result leaves the cache untouched, unlike the lexical annotator, which caches
        // its list even when empty.
        if (featureHits.isEmpty()) {
            return;
        }

        entityContext.cacheMultipleRawSearchResults(featureHits);
    }

    private String expandQuery(NLUEntityContext entityContext) {
        PhraseInfo phrase = entityContext.getNluPhraseInfo();
        if (phrase == null) {
            return "";
        }
        // Both texts are lowercased with the request locale, so the phrase text is added only when
        // it differs from the entity text beyond letter case.
        String phraseTextLC = phrase.getText().toLowerCase(searchContext.getReqCtx().locale);
        String entityTextLC = entityContext.getNluEntity().getText().toLowerCase(searchContext.getReqCtx().locale);

        List<String> words = new ArrayList<>();

        if (!phraseTextLC.equals(entityTextLC)) {
            words.add(phrase.getText());
        }

        addTokens(words, phrase);

        addLemmaIfRequired(words, phrase);

        // Joining from an empty seed puts a space before the first word, which trim removes; for
        // tokens running and shoes with lemmas run and shoe, the result is running shoes run shoe.
        return words
                .stream()
                .reduce("", (s1, s2) -> String.join(SPACE, s1, s2))
                .trim();
    }

    private void addLemmaIfRequired(List<String> words, PhraseInfo phrase) {
        // A lemma is added only when it differs from its token text ignoring case, and repeated
        // words across tokens are kept.
        phrase.getTokens().stream()
                .filter(t -> !t.getText().equalsIgnoreCase(t.getLemma()))
                .forEach(t -> words.add(t.getLemma()));
    }

    private void addTokens(List<String> words, PhraseInfo phrase) {
        phrase.getTokens().forEach(t -> words.add(t.getText()));
    }
}
