/*
 * Matches question phrases against a feature store and reports, for each matched span, the
 * features found with their scores and confidences. There are two paths. searchWithNluEntities
 * runs each column, filter or item entity through a fixed chain of annotators that share one
 * SearchContext. search takes an Interpretation, runs one lexical query per non-stop-word unit,
 * then concept queries for units with no full match, and sorts the collected hits into a
 * SemanticSearchResult. The second path keeps its working state in IntrimSearchResult, whose
 * per-unit entries are filled by searchByLexical, extended by searchByConcept and then read by
 * organizeSearchResult, in that order.
 */
package com.ibm.smarts.semanticsearch.impl;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.qa.api.Interpretation;
import com.ibm.smarts.qa.api.InterpretationUnit;
import com.ibm.smarts.qa.api.SemanticAnnotation;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.semanticsearch.pipeline.AggregateConceptResults;
import com.ibm.smarts.semanticsearch.pipeline.AggregateLexicalAndLemmaResults;
import com.ibm.smarts.semanticsearch.pipeline.ConceptAnnotator;
import com.ibm.smarts.semanticsearch.pipeline.DataValueAnnotator;
import com.ibm.smarts.semanticsearch.pipeline.LemmaSearchAnnotator;
import com.ibm.smarts.semanticsearch.pipeline.LexicalSearchAnnotator;
import com.ibm.smarts.semanticsearch.pipeline.NlpAnnotator;
import com.ibm.smarts.semanticsearch.pipeline.OneQueryConceptSearchAnnotator;
import com.ibm.smarts.semanticsearch.pipeline.TimeAnnotator;
import com.ibm.smarts.semanticsearch.pipeline.ValueQuerySearchAnnotator;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class expects QuestionAnalyzer for each question/phrase to get a list of tokens, phrases and concepts.
 * Each token or phrase is searched against feature index by lexical/lemma match first, then per if:
 * - not matched
 * - or matched half-way and it's phrase has a concept, then search by concept for index feature.
 */
public class SemanticSearchHandler extends AbstractSemanticSearchHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SemanticSearchHandler.class);
    private static final String ITEM = "item";

    public SemanticSearchHandler(IStoreProvider storeProvider) {
        super(storeProvider);
    }

    //search for column, filter and item entities
    public SemanticSearchResult searchWithNluEntities(SearchContext searchContext) {
        // The store provider is put on the context before the pipeline is built, because every
        // annotator is constructed with this same context.
        searchContext.setStoreProvider(this.storeProvider);

        // Only entities whose id is exactly column, filter or item go on, and the match is
        // case-sensitive; all other entities are skipped and add nothing to the result.
        List<Entity> filteredEntities = searchContext.getNluEntities()
                .stream()
                .filter(entity -> entity.getId().equals("column")
                        || entity.getId().equals("filter")
                        || entity.getId().equals(ITEM))
                .collect(Collectors.toList());

        // The chain is built once and reused for every entity.
        Consumer<NLUEntityContext> pipeline = buildPipeline(searchContext);

        filteredEntities.forEach(nluEntity -> {
            // Each entity's own NLUEntityContext is looked up in the context's map, keyed by the
            // entity object itself.
            NLUEntityContext entityContext = searchContext.getEntityContextMap().get(nluEntity);
            pipeline.accept(entityContext);
        });

        // The pipeline returns nothing, so the result is read back from the shared searchContext
        // after all entities have passed through.
        return searchContext.getSemanticSearchResult();
    }

    /**
     * Consumer.andThen runs the annotators in the listed order for each entity context: lexical
     * search, lemma search and their aggregation come before concept annotation and concept
     * search, and the data value, time and value query steps run last.
     */
    private Consumer<NLUEntityContext> buildPipeline(SearchContext searchContext) {
        return new NlpAnnotator(searchContext)
                .andThen(new LexicalSearchAnnotator(searchContext))
                .andThen(new LemmaSearchAnnotator(searchContext))
                .andThen(new AggregateLexicalAndLemmaResults(searchContext))
                .andThen(new ConceptAnnotator(searchContext))
                .andThen(new OneQueryConceptSearchAnnotator(searchContext))
                .andThen(new AggregateConceptResults(searchContext))
                .andThen(new DataValueAnnotator(searchContext))
                .andThen(new TimeAnnotator(searchContext))
                .andThen(new ValueQuerySearchAnnotator(searchContext));
    }

    /**
     * Interpretation-based path. Lexical search builds one entry per unit, concept search may
     * append more entries, and organizing turns all entries into matched entities; the feature
     * store is fetched once per call and used by both searches.
     */
    @Deprecated
    public SemanticSearchResult search(RequestContext req, Interpretation interpretation, String assetTypes, String... assetRefs) {
        IFeatureStore featureStore = storeProvider.getFeatureStore(req);

        IntrimSearchResult intrimResult = searchByLexical(req, interpretation, featureStore, assetTypes, assetRefs);

        searchByConcept(req, intrimResult, featureStore, assetTypes, assetRefs);

        return organizeSearchResult(intrimResult);
    }

    /**
     * Produces one MatchedEntity per entry, in order: lexical entries first in unit order, then
     * any concept sub-entries. Stop words and entries without hits still yield an entity, just
     * with no matched features.
     */
    private SemanticSearchResult organizeSearchResult(IntrimSearchResult intrimResult) {
        SemanticSearchResult result = new SemanticSearchResult();
        intrimResult.getIuResults().forEach(iiu -> {
            // Concept sub-entries carry their own single-token phrase, so their span comes from
            // that token rather than from the whole unit.
            MatchedEntity entity = iiu.hasSubPhrase() ? constructMatchedEntity(iiu) : constructMatchedEntity(iiu.getInterpretationUnit());
            if (!iiu.isStopWord() && iiu.hasMatchedFeatures()) {
                // Sort order is score descending, then feature key ascending, then newest creation
                // date, then newest last-modified date. For example, two hits at 0.9 with keys
                // amount and price put amount first; if the keys are also equal, the later
                // creation date comes first.
                List<MatchedFeature> mfs = iiu.getMatchedFeatures().stream().sorted((f1, f2) -> {
                    int r = Float.compare(f2.getScore(), f1.getScore());
                    if (r == 0) {
                        Feature ff1 = f1.getFeature();
                        Feature ff2 = f2.getFeature();
                        r = ff1.getFeatureKey().compareTo(ff2.getFeatureKey());
                        if (r == 0) {
                            r = Long.compare(ff2.getCreationDate(), ff1.getCreationDate());
                            if (r == 0) {
                                r = Long.compare(ff2.getLastModifiedDate(), ff1.getLastModifiedDate());
                            }
                        }
                    }
                    return r;
                }).collect(Collectors.toList());
                entity.getMatchedFeatures().addAll(mfs);
            }
            result.getMatchedEntity().add(entity);
        });
        return result;
    }

    /**
     * Every unit gets an entry, stop words included, though stop words are never queried; this
     * keeps exactly one entry per unit, in the interpretation's order.
     */
    private IntrimSearchResult searchByLexical(RequestContext req, Interpretation interpretation,
                                               IFeatureStore featureStore, String assetTypes, String... assetRefs) {
        IntrimSearchResult result = new IntrimSearchResult();
        interpretation.getUnits().forEach(unit -> {
            IntrimSearchResultPerIU iiu = new IntrimSearchResultPerIU(unit);
            if (!unit.isStopWord()) {
                String queryString = expandQuery(unit.getPhraseInfo(), req);
                // Built with false and SemanticQueryType.ORIG, whereas searchByConcept passes true
                // and CONCEPT.
                IStoreQuery query = SemanticSearchHelper.buildQuery(req, featureStore, queryString, assetTypes, false, SemanticQueryType.ORIG, assetRefs);
                List<IRecordResult<Feature>> featureHits = featureStore.executeSearch(query);
                SemanticSearchHelper.debugRawFeatureHits(featureHits, LOGGER, String.format("searchByLexical with query: [%s]", queryString));
                featureHits.forEach(hit -> {
                    MatchedFeature aMatch = convertToMatchedFeature(hit);
                    // The reason is judged against the unit's phrase, not the expanded query. It
                    // must be set before adjustScore runs, because adjustScore branches on it.
                    aMatch.setMatchReason(evaluateMatchReason(unit.getPhraseInfo(), aMatch.getFeature()));
                    iiu.addMatchedFeature(adjustScore(aMatch, queryString, req.locale));
                });
            }
            result.addIntrimSearchResultPerIU(iiu);
        });
        return result;
    }

    /**
     * Sets a confidence from the raw score, or exactly 1 for a full match, and may first scale the
     * score. The same object is changed in place and then returned.
     */
    private MatchedFeature adjustScore(MatchedFeature aMatch, String queryString, Locale locale) {
        if (aMatch.getMatchReason() == MatchReason.FULL) {
            aMatch.setConfidence(1f);
        } else {
            if (MatchReason.PARTIAL_CONCEPT == aMatch.getMatchReason() && FeatureType.COLUMN_NAME == aMatch.getFeatureType()) {
                // Only the first concept of the column whose lowercased name occurs as a substring
                // of the lowercased query scales the score, multiplying it by that concept's
                // confidence. For example, score 2.0 with concept confidence 0.5 becomes 1.0.
                String query = queryString.toLowerCase(locale);
                try {
                    ColumnInfo col = JAXBHelper.unmarshalFromJSON(ColumnInfo.class, aMatch.getFeature().getColumnInfo());
                    col.getSemanticInfo().getConcepts().stream()
                            .filter(c -> query.contains(ConceptsUtil.getConceptName(c).toLowerCase(locale)))
                            .findFirst()
                            .ifPresent(c -> aMatch.setScore(aMatch.getScore() * c.getConfidence()));
                } catch (Exception e) {
                    // When unmarshalling fails, the score stays unscaled and the confidence below
                    // is still computed.
                    LOGGER.error("unable to unmarshal columnInfo for {}", aMatch.getFeature().getFeatureKey());
                }
            }
            // Maps the score through 1 - e^-score: score 0 gives 0, score 1.0 gives about 0.632
            // and score 2.0 about 0.865. The confidence rises toward 1 as the score grows, while
            // the full-match branch sets exactly 1.
            aMatch.setConfidence((float) (1 - Math.exp(-aMatch.getScore())));
        }
        return aMatch;
    }

    /**
     * Keeps the raw store score; the callers set the match reason and confidence afterwards.
     */
    private MatchedFeature convertToMatchedFeature(IRecordResult<Feature> hit) {
        MatchedFeature aMatch = new MatchedFeature();
        aMatch.setFeature(hit.getRecord().getRecord());
        aMatch.setFeatureType(aMatch.getFeature().getFeatureType());
        aMatch.setScore(hit.getScore());
        return aMatch;
    }

    /**
     * Runs only for entries that have no full match and that have a searchable concept. Each
     * searchable annotation with a non-blank query string becomes one query, and each query that
     * returns hits becomes a new entry bound to that annotation's phrase.
     */
    private IntrimSearchResult searchByConcept(RequestContext req, IntrimSearchResult intrimResult,
                                               IFeatureStore featureStore, String assetTypes, String... assetRefs) {
        // New entries are gathered here and appended only after the stream ends, because adding to
        // iuResults while it is being streamed would break that iteration.
        List<IntrimSearchResultPerIU> additional = new ArrayList<>();
        intrimResult.getIuResults().stream()
                .filter(iiu -> iiu.requireSearchByConcept())
                .forEach(iiu -> {
                    List<SemanticAnnotation> saList = SemanticSearchHelper.getSearchableSemanticAnnotations(iiu.getInterpretationUnit());
                    saList.forEach(sa -> {
                        String queryString = SemanticSearchHelper.toSearchableQuery(sa);
                        if (StringUtils.isNotBlank(queryString)) {
                            IStoreQuery query = SemanticSearchHelper.buildQuery(req, featureStore, queryString, assetTypes, true, SemanticQueryType.CONCEPT, assetRefs);
                            List<IRecordResult<Feature>> featureHits = featureStore.executeSearch(query);
                            if (!featureHits.isEmpty()) {
                                SemanticSearchHelper.debugRawFeatureHits(featureHits, LOGGER, String.format("searchByConcept with query: [%s]", queryString));
                                IntrimSearchResultPerIU subIiu = new IntrimSearchResultPerIU(iiu.getInterpretationUnit(), sa.getPhraseInfo());
                                featureHits.forEach(hit -> {
                                    MatchedFeature aMatch = convertToMatchedFeature(hit);
                                    // Every concept hit is marked PARTIAL_CONCEPT without calling
                                    // evaluateMatchReason, so adjustScore applies its column
                                    // concept scaling to any column-name features.
                                    aMatch.setMatchReason(MatchReason.PARTIAL_CONCEPT);
                                    subIiu.addMatchedFeature(adjustScore(aMatch, queryString, req.locale));
                                });
                                additional.add(subIiu);
                            }
                        }
                    });
                });
        if (!additional.isEmpty()) {
            intrimResult.addAllIntrimSearchResultPerIU(additional);
        }

        return intrimResult;
    }

    /**
     * Ordered list of per-unit entries shared by the three stages of search; it is mutable and
     * returned directly by getIuResults.
     */
    private class IntrimSearchResult {
        private List<IntrimSearchResultPerIU> iuResults = new ArrayList<>();

        IntrimSearchResult() {
        }

        void addIntrimSearchResultPerIU(IntrimSearchResultPerIU iiu) {
            iuResults.add(iiu);
        }

        void addAllIntrimSearchResultPerIU(List<IntrimSearchResultPerIU> iius) {
            iuResults.addAll(iius);
        }

        List<IntrimSearchResultPerIU> getIuResults() {
            return iuResults;
        }
    }

    /**
     * Holds the hits for one interpretation unit or, when a phrase is given, for one concept
     * annotation within that unit. The hit list stays null until the first hit is added.
     */
    private class IntrimSearchResultPerIU {
        private InterpretationUnit iu;
        private PhraseInfo singleTokenPhrase;
        private List<MatchedFeature> matchedFeatures;

        IntrimSearchResultPerIU(InterpretationUnit iu) {
            this.iu = iu;
        }

        public IntrimSearchResultPerIU(InterpretationUnit iu, PhraseInfo phrase) {
            this.iu = iu;
            this.singleTokenPhrase = phrase;
        }

        InterpretationUnit getInterpretationUnit() {
            return iu;
        }

        List<MatchedFeature> getMatchedFeatures() {
            return matchedFeatures;
        }

        boolean hasSubPhrase() {
            return null != this.singleTokenPhrase;
        }

        boolean isStopWord() {
            return iu.isStopWord();
        }

        boolean hasMatchedFeatures() {
            return null != matchedFeatures && !matchedFeatures.isEmpty();
        }

        /**
         * True when nothing matched or no hit is FULL, and only if the unit also has a searchable
         * concept; a unit with any full match is never concept-searched.
         */
        boolean requireSearchByConcept() {
            return (!hasMatchedFeatures() //need search by concept if matched nothing
                    || (hasMatchedFeatures() && matchedFeatures.stream().noneMatch(m -> MatchReason.FULL == m.getMatchReason()))) //nor matched fully
                    && SemanticSearchHelper.hasSearchableConcept(iu);
        }

        void addMatchedFeature(MatchedFeature f) {
            if (null == matchedFeatures) {
                matchedFeatures = new ArrayList<>();
            }
            matchedFeatures.add(f);
        }

        PhraseInfo getSingleTokenPhrase() {
            return this.singleTokenPhrase;
        }
    }

    /**
     * Builds the lexical query text: first the phrase text, then all token texts if some token is
     * not found in the phrase text, then each lemma that differs from its token ignoring case. For
     * the phrase sales revenues with lemmas sale and revenue, the query is sales revenues sale
     * revenue.
     */
    String expandQuery(PhraseInfo phrase, RequestContext req) {
        String query = phrase.getText();
        if (!sameTokenizedToConveredText(phrase, req)) {
            query = String
                    .join(" ", query, phrase.getTokens().stream().map(t -> t.getText()).collect(Collectors.joining(" ")));
        }
        return phrase.getTokens()
                .stream()
                .filter(t -> !t.getText().equalsIgnoreCase(t.getLemma()))
                .map(t -> t.getLemma())
                .reduce(query, (s1, s2) -> String.join(" ", s1, s2))
                .trim();
    }

    /**
     * Checks each token as a case-insensitive substring of the phrase text under the request
     * locale; a phrase with no tokens gives true.
     */
    private boolean sameTokenizedToConveredText(PhraseInfo phrase, RequestContext req) {
        String phraseTextLC = phrase.getText().toLowerCase(req.locale);
        return phrase.getTokens()
                .stream()
                .allMatch(t -> phraseTextLC.contains(t.getText().toLowerCase(req.locale)));
    }

    /**
     * Checks run from strongest to weakest and the first that holds wins: whole-text equality with
     * the feature key ignoring case, then a match on any token name, then on any lemma, then on
     * any concept, and otherwise NOT_MATCH.
     */
    MatchReason evaluateMatchReason(PhraseInfo phraseInfo, Feature feature) {
        if (!StringUtils.isBlank(phraseInfo.getText()) && phraseInfo.getText().equalsIgnoreCase(feature.getFeatureKey())) {
            return MatchReason.FULL;
        } else if (phraseInfo.getTokens().stream().anyMatch(t -> SemanticSearchHelper.hasMatchedByToken(feature, t.getText()))) {
            return MatchReason.PARTIAL_NAME;
        } else if (phraseInfo.getTokens().stream().anyMatch(t -> SemanticSearchHelper.hasMatchedByLemma(feature, t.getLemma()))) {
            return MatchReason.PARTIAL_LEMMA;
        } else if (phraseInfo.getTokens().stream().anyMatch(t -> SemanticSearchHelper.hasMatchedByConcept(feature, t))) {
            return MatchReason.PARTIAL_CONCEPT;
        } else {
            return MatchReason.NOT_MATCH;
        }
    }

    //@TODO: MatchedEntity->covered_text is better if get from request question
    private MatchedEntity constructMatchedEntity(IntrimSearchResultPerIU iiu) {
        // Begin and end token are both the first token's position in its phrase, and the char
        // offsets are that token's own, so the phrase needs at least one token.
        MatchedEntity matchedEntity = new MatchedEntity();
        matchedEntity.setCoveredText(iiu.getSingleTokenPhrase().getText());
        TokenInfo token = iiu.getSingleTokenPhrase().getTokens().get(0);
        int position = token.getPositionInPhrase();
        matchedEntity.setTokenBegin(position);
        matchedEntity.setTokenEnd(position);
        matchedEntity.setCharOffsetBegin(token.getCharOffsetBegin());
        matchedEntity.setCharOffsetEnd(token.getCharOffsetEnd());
        return matchedEntity;
    }

    //@TODO: MatchedEntity->covered_text is better if get from request question
    private MatchedEntity constructMatchedEntity(InterpretationUnit unit) {
        // The span and offsets come straight from the unit's own indexes and offsets.
        MatchedEntity matchedEntity = new MatchedEntity();
        matchedEntity.setCoveredText(unit.getText());
        matchedEntity.setTokenBegin(unit.getStartIndex());
        matchedEntity.setTokenEnd(unit.getEndIndex());
        matchedEntity.setCharOffsetBegin(unit.getCharOffsetBegin());
        matchedEntity.setCharOffsetEnd(unit.getCharOffsetEnd());
        return matchedEntity;
    }

}
