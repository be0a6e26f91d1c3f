/*
 * Runs a multi-pass feature-store search for one SemanticSearchContext and feeds each pass's hits
 * to NamedEntityRecognizer. The passes are the original question, a query expanded from the
 * interpretation units' phrases, tokens and lemmas, and one query per concept chosen from each
 * semantic annotation. When the context searches in data values, literal values and years found in
 * the question are recorded as matched values. Their concept labels then form one more query.
 * NamedEntityRecognizer.ensemble combines everything gathered, and the context is disposed once
 * the result is built.
 */
package com.ibm.smarts.semanticsearch.impl;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.qa.api.SemanticAnnotation;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DataClue;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.schema.TimeEntity;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.util.OntologyCommon;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;
import com.ibm.smarts.store.api.provider.IDataClueStore;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeepSemanticSearchHandler extends AbstractSemanticSearchHandler {
    private static final String DASH = "-";
    private static final String YEAR_CONCEPT = "Year";
    private static final String VALUE_FIELD = "value";
    private static final String ONTOLOGYID_FIELD = "ontologyID";
    /**
     * A concept must score strictly above 0.6 to drive a concept search; a confidence of exactly
     * 0.6 is rejected.
     */
    private static final float CONFIDENCE_THRESHOLD = 0.6f;
    private static final Logger LOGGER = LoggerFactory.getLogger(DeepSemanticSearchHandler.class);

    /**
     * A feature hit list of exactly this size triggers the extra asset-ref-filtered search in
     * appendQueryByAssetRefsHitsIfInDataValue.
     */
    private static final int MAX_SEARCH_RESULTS = 500;

    public DeepSemanticSearchHandler(IStoreProvider aStoreProvider) {
        super(aStoreProvider);
    }

    /**
     * The VALUE pass must come after annotateValueInQuestion, because valueQueryFeature builds its
     * query from the matched values that method records. It is skipped when no values were
     * matched.
     */
    public SemanticSearchResult search(SemanticSearchContext ssc) {
        IFeatureStore featureStore = storeProvider.getFeatureStore(ssc.getReqCtx());

        NamedEntityRecognizer.analyze(queryFeature(ssc, featureStore), ssc, SemanticQueryType.ORIG);
        NamedEntityRecognizer.analyze(expandedQueryFeature(ssc, featureStore), ssc, SemanticQueryType.EXPAND);
        expandSearchByLexicalClue(ssc, featureStore);

        if (ssc.isInDataValue()) {
            annotateValueInQuestion(ssc);

            if (!ssc.getMatchedValues().isEmpty()) {
                NamedEntityRecognizer.analyze(valueQueryFeature(ssc, featureStore), ssc, SemanticQueryType.VALUE);
            }
        }

        return getSearchResult(NamedEntityRecognizer.ensemble(ssc), ssc);
    }

    /**
     * Searches the data clue store with the question and keeps hits whose upper-cased value occurs
     * in the upper-cased question, excluding Boolean-concept clues. Each kept value whose span
     * lines up with token offsets is recorded as a matched value. Years from time entities are
     * then added.
     */
    void annotateValueInQuestion(SemanticSearchContext ssc) {
        IDataClueStore dataClueStore = storeProvider.getDataClueStore(ssc.getReqCtx());

        IStoreQuery query = buildValueQuery(dataClueStore, ssc.getQuestion());
        List<IRecordResult<DataClue>> hits = dataClueStore.executeSearch(query);

        if (LOGGER.isDebugEnabled()) {
           StringBuilder sbd = new StringBuilder(String.format("search in dataClue with query: [%s]", ssc.getQuestion()));
           for (IRecordResult<DataClue> h : hits) {
              sbd.append(String.format("\n[Score: %s | ID: %s]\n", h.getScore(), h.getRecord().getId()));
              sbd.append(CommonJAXBHelper.marshalToJSON(h.getRecord().getRecord(), true));
           }
           LOGGER.debug("\n" + sbd.toString());
        }

        // Upper-casing with the request locale makes the containment test below case-insensitive
        // in the user's language.
        String questionUC = ssc.getQuestion().toUpperCase(ssc.getReqCtx().locale);

        // Because of the containment filter, every remaining hit can be located in the question by
        // at least the upper-case search below.
        hits = hits.stream()
                .filter(h -> !h.getRecord().getRecord().getConceptID().equals("http://www.ibm.com/ontologies/waca/application#Boolean"))
                .filter(h -> questionUC.contains(h.getRecord().getRecord().getValueUC()))
                .collect(Collectors.toList());

        if(!hits.isEmpty()) {
            for(IRecordResult<DataClue> hit : hits) {
                // Tries an exact-case match first and falls back to upper-case. For example, with
                // question "sales in canada" and value "Canada", the exact search gives -1, the
                // upper-case search gives 9, and end is 9+6=15. The substring is therefore
                // "canada", keeping the question's own casing.
                int start = ssc.getQuestion().indexOf(hit.getRecord().getRecord().getValue());
                int end = -1;

                if(start < 0) {
                    start = questionUC.indexOf(hit.getRecord().getRecord().getValueUC());
                }
                end = start + hit.getRecord().getRecord().getValue().length();
                
                String value = ssc.getQuestion().substring(start, end);
                // Strips the common-domain ontology prefix to leave the short concept label; IDs
                // from other ontologies are kept whole.
                String conceptLabel = hit.getRecord().getRecord().getConceptID()
                                         .replace("http://www.ibm.com/ontologies/waca/domain/common#", "");

                // Rejects matches inside a word, such as a value "US" found within "BUSINESS",
                // because no token begins at that offset.
                if(isValidBoundary(start, end, ssc)) {
                    ssc.addMatchedValue(start, end, value, conceptLabel);
                }
            }
        }
        // Runs even when there were no data clue hits, so years can still be matched on their own.
        annotateTimeInQuestion(ssc);
        
        ssc.getMatchedValues().values().forEach(v -> {
            LOGGER.info(v.toString());
        });
    }
    
    /**
     * Check to see if valid range boundary
     * i.e. start is the begin offset of a token and end is the end offset of the same or a later token
     * 
     * @param start
     * @param end
     * @param ssc
     * @return true if both boundaries fall on token offsets
     */
    boolean isValidBoundary(int start, int end, SemanticSearchContext ssc) {
        int tokenBegin = -1;
        int tokenEnd = -1;
        List<TokenInfo> tokens = ssc.getTokens();
        // Scans tokens in order and accepts an end token only at or after the begin token. For
        // tokens "new"(0-3) and "york"(4-8), the span 0-8 gives begin 0 and end 1, so it is valid;
        // a span starting at 1 matches no token begin and fails.
        for(int i = 0; i < tokens.size(); i++) {
            if(tokens.get(i).getCharOffsetBegin() == start) {
                tokenBegin = i;
            }
            if(tokens.get(i).getCharOffsetEnd() == end) {
                if(tokenBegin >= 0 && i >= tokenBegin) {
                    tokenEnd = i;
                }
            }
            if(tokenBegin >= 0 && tokenEnd >= 0) {
                break;
            }
        }
        return tokenBegin >= 0 && tokenEnd >= 0;
    }
    
    /**
     * For each matched entity carrying a non-blank time value, takes the text before the first
     * dash as the year, so "2019-03-01" gives "2019". It then records the first token in the
     * entity's range with exactly that text under the Year concept. subList treats getTokenEnd as
     * an exclusive index.
     */
    private void annotateTimeInQuestion(SemanticSearchContext ssc) {
        ssc.getIUs().stream()
        .flatMap(iu -> iu.getPhraseInfo().getEntities().stream())
        .filter(me -> Objects.nonNull(me.getTimeEntity()))
        .forEach(me -> {
            TimeEntity te = me.getTimeEntity();
            if (StringUtils.isNotBlank(me.getTimeEntity().getValue())) {
               // A value without a dash yields a one-element array, so the whole value is used as
               // the year candidate.
               String[] values = te.getValue().split(DASH);
               String yearValue = values[0];
               ssc.getTokens().subList(me.getTokenBegin(), me.getTokenEnd()).stream()
               .filter(t -> t.getText().equals(yearValue))
               .findFirst()
               .ifPresent(t -> {
                  ssc.addMatchedValue(t.getCharOffsetBegin(), t.getCharOffsetEnd(), t.getText(), YEAR_CONCEPT);
               });
            }
        });
    }

    private IStoreQuery buildValueQuery(IDataClueStore dataClueStore, String question) {
        // Periods and commas become spaces before querying, so "sales, by U.S." is searched as
        // "sales  by U S ".
        question = question.replaceAll(PERIOD, SPACE).replaceAll(COMMA, SPACE);
        IStoreQueryBuilder queryBuilder = dataClueStore.getQueryBuilder().addQuery(VALUE_FIELD, question);
        // Restricts data clue hits to the common domain ontology ID.
        queryBuilder.addFilter(ONTOLOGYID_FIELD, new String[]{"http://www.ibm.com/ontologies/waca/domain/common"});

        return queryBuilder.build();
    }

    private SemanticSearchResult getSearchResult(List<MatchedEntity> entities, SemanticSearchContext ssc) {
        SemanticSearchResult result = new SemanticSearchResult();
        result.getMatchedEntity().addAll(entities);
        // The entities are copied into the result before disposing the context.
        ssc.dispose();

        return result;
    }

    private void expandSearchByLexicalClue(SemanticSearchContext ssc, IFeatureStore featureStore) {
        // The cache lives only for this call. Annotations that share a concept ID trigger one
        // store query, but each is still analyzed with its own phrase.
        Map<String, List<IRecordResult<Feature>>> conceptQueryCache = new HashMap<>();
        ssc.getInterpretation().getUnits().stream()
            .flatMap(iu -> iu.getSemanticAnnotations().stream())
            .forEach(sa -> {
                ConceptInfo concept = getAcceptableConcets(sa);
                if (null != concept ) {
                    List<IRecordResult<Feature>> featureHits = conceptQueryCache.get(concept.getConceptID());
                   if (featureHits == null) {
                      String conceptName = ConceptsUtil.getConceptName(concept);
                      IStoreQuery query = SemanticSearchHelper.buildQuery(ssc.getReqCtx(), featureStore, conceptName, ssc.getAssetTypes(), ssc.isInDataValue(), SemanticQueryType.CONCEPT, ssc.getAssetRefs());
                      featureHits = featureStore.executeSearch(query);
                      SemanticSearchHelper.debugRawFeatureHits(featureHits, LOGGER, String.format("querySearch by concept: [%s] tagged to token: [%s]", conceptName, sa.getPhraseInfo().getText()));
                      conceptQueryCache.put(concept.getConceptID(), featureHits);
                   }
                   if (featureHits != null) {
                      NamedEntityRecognizer.analyzeLexicalClueQueryResults(featureHits, concept, sa.getPhraseInfo(), ssc, SemanticQueryType.CONCEPT);
                   }
                }
            });
    }

    /**
     * Picks the highest-confidence concept that is outside the application ontology, above the
     * threshold, not in the unsearchable list, and not equal, ignoring case, to the phrase's first
     * token text or lemma. For example, a "year" token tagged Year is skipped. Returns null when
     * none qualify. The checks read token 0, so the phrase needs at least one token.
     */
    private ConceptInfo getAcceptableConcets(SemanticAnnotation sa) {
        if (!sa.getConcepts().isEmpty()) {
            Optional<ConceptInfo> concept = sa.getConcepts().stream()
            .filter(c -> !"http://www.ibm.com/ontologies/waca/application".equals(ConceptsUtil.getOntologyId(c)))
            .filter(c -> Float.compare(c.getConfidence(), CONFIDENCE_THRESHOLD) > 0)
            .filter(c -> !OntologyCommon.getUnsearcableConceptShortNames().contains(ConceptsUtil.getConceptName(c)))
            .filter(c -> !sa.getPhraseInfo().getTokens().get(0).getText().equalsIgnoreCase(ConceptsUtil.getConceptName(c)))
            .filter(c -> !sa.getPhraseInfo().getTokens().get(0).getLemma().equalsIgnoreCase(ConceptsUtil.getConceptName(c)))
            .sorted(Comparator.comparing(ConceptInfo::getConfidence).reversed())
            .findFirst();
            
            if (concept.isPresent()) {
                return concept.get();
            }
        }
        
        return null;
    }
    

    private List<IRecordResult<Feature>> queryFeature(SemanticSearchContext ssc, IFeatureStore featureStore) {
        IStoreQuery query = SemanticSearchHelper.buildQuery(ssc.getReqCtx(), featureStore, ssc.getQuestion(), ssc.getAssetTypes(), ssc.isInDataValue(), SemanticQueryType.ORIG, ssc.getAssetRefs());
        List<IRecordResult<Feature>> featureHits = featureStore.executeSearch(query);
        SemanticSearchHelper.debugRawFeatureHits(featureHits, LOGGER, String.format("querySearch with query: [%s]", ssc.getQuestion()));

        // The returned list may grow here when the data-value extra search adds hits.
        appendQueryByAssetRefsHitsIfInDataValue(featureHits, ssc, featureStore, ssc.getQuestion());

        return featureHits;
    }

    private List<IRecordResult<Feature>> valueQueryFeature(SemanticSearchContext ssc, IFeatureStore featureStore) {
        // Joins the distinct concept labels of the matched values. For example, Canada→Country,
        // 2019→Year and Mexico→Country give "Country Year".
        String question = ssc.getMatchedValues().values().stream()
                .map(SemanticSearchContext.MatchedValue::getConcept)
                .distinct()
                .collect(Collectors.joining(" "));
        LOGGER.info("value to question ==> " + question);

        // Returns early without querying the store when no concept labels were collected.
        if (StringUtils.isBlank(question)) {
            //no matched values
            return Collections.emptyList();
        }

        IStoreQuery query = SemanticSearchHelper.buildQuery(ssc.getReqCtx(), featureStore, question, ssc.getAssetTypes(), ssc.isInDataValue(), SemanticQueryType.VALUE, ssc.getAssetRefs());
        List<IRecordResult<Feature>> featureHits = featureStore.executeSearch(query);
        SemanticSearchHelper.debugRawFeatureHits(featureHits, LOGGER, String.format("querySearch with query: [%s]", ssc.getQuestion()));

        return featureHits;
    }

    private List<IRecordResult<Feature>> expandedQueryFeature(SemanticSearchContext ssc, IFeatureStore featureStore) {
        String queryString = expandQuery(ssc);
        LOGGER.info("Expanded query: " + queryString);

        // Skips the search when the expansion is blank or identical to the question, since the
        // ORIG pass already covered it.
        if (!StringUtils.isBlank(queryString) && !queryString.equals(ssc.getQuestion())) {
            IStoreQuery query = SemanticSearchHelper.buildQuery(ssc.getReqCtx(), featureStore, queryString, ssc.getAssetTypes(), ssc.isInDataValue(), SemanticQueryType.EXPAND, ssc.getAssetRefs());
            List<IRecordResult<Feature>> featureHits = featureStore.executeSearch(query);
            SemanticSearchHelper.debugRawFeatureHits(featureHits, LOGGER, String.format("expandedQuerySearch with query: [%s]", queryString));

            appendQueryByAssetRefsHitsIfInDataValue(featureHits, ssc, featureStore, queryString);

            return featureHits;
        } else {
            // An empty mutable list is returned, so NamedEntityRecognizer receives no hits for
            // this pass.
            return new ArrayList<>(0);
        }
    }

    // when the first search hit the result limit, re-run it filtered by the asset refs and add the hits not yet found
    protected void appendQueryByAssetRefsHitsIfInDataValue(List<IRecordResult<Feature>> featureHits, SemanticSearchContext ssc, IFeatureStore featureStore, String queryString) {
        // All three conditions must hold: data-value mode, a full page of exactly 500 hits, and at
        // least one asset ref.
        if (ssc.isInDataValue() && featureHits.size() == MAX_SEARCH_RESULTS && ArrayUtils.isNotEmpty(ssc.getAssetRefs())) {
            IStoreQueryBuilder queryBuilder = SemanticSearchHelper.featureQueryBuilder(ssc.getReqCtx(), featureStore, queryString, ssc.getAssetTypes());
            SemanticSearchHelper.applyAssetRefFilter(ssc.getAssetRefs(), queryBuilder);
            List<IRecordResult<Feature>> filteredFeatureHits = featureStore.executeSearch(queryBuilder.build());
            SemanticSearchHelper.debugRawFeatureHits(filteredFeatureHits, LOGGER, String.format("querySearch with query: [%s]", queryString));

            // Keeps only filtered hits whose record ID is not already among the original hits,
            // comparing each one against the whole original list. They are appended to that list
            // in place.
            List<IRecordResult<Feature>> uniqueHits = filteredFeatureHits.stream()
                                                                         .filter(filtered -> !featureHits.stream().anyMatch(unFiltered -> unFiltered.getRecord().getId().equals(filtered.getRecord().getId())))
                                                                         .collect(Collectors.toList());
            featureHits.addAll(uniqueHits);
        }
    }

    /**
     * For each interpretation unit, adds the phrase text, then tokens whose lower-cased text is
     * not inside the lower-cased phrase, then lemmas that differ from their token. For example,
     * "running stores" with lemmas run/store yields "running stores run store".
     */
    String expandQuery(SemanticSearchContext ssc) {
        List<String> words = new ArrayList<>();

        ssc.getIUs().stream().forEach(iu -> {
            PhraseInfo phrase = iu.getPhraseInfo();
            words.add(phrase.getText());
            String phraseTextLC = phrase.getText().toLowerCase(ssc.getReqCtx().locale);
            addTokensIfRequired(words, phraseTextLC, phrase, ssc.getReqCtx());
            addLemmaIfRquired(words, phrase);
        });

        // Reducing from "" leaves a leading space, which trim removes.
        return words.stream().reduce("", (s1, s2) -> String.join(" ", s1, s2)).trim();
    }

    private void addLemmaIfRquired(List<String> words, PhraseInfo phrase) {
        // Comparing text and lemma ignoring case avoids adding a lemma that differs only by
        // capitalization.
        phrase.getTokens().stream()
                .filter(t -> !t.getText().equalsIgnoreCase(t.getLemma()))
                .forEach(t -> words.add(t.getLemma()));
    }

    private void addTokensIfRequired(List<String> words, String phraseTextLC, PhraseInfo phrase, RequestContext reqCtx) {
        phrase.getTokens().stream()
                .filter(t -> !phraseTextLC.contains(t.getText().toLowerCase(reqCtx.locale)))
                .forEach(t -> words.add(t.getText()));
    }
}
