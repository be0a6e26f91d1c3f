/*
 * Turns feature search hits for a question into scored match candidates held in the shared
 * SemanticSearchContext, then merges them into ranked MatchedEntity results. Original hits first
 * try an exact substring match that must line up with token boundaries; if that fails, they go
 * through a token match matrix scored by a position-weighted cosine similarity. Expanded hits skip
 * the exact step, value hits are tied to matched data values through concepts, and lexical-clue
 * hits are bound to a whole phrase with a discounted score. Every path writes into the context's
 * candidate map, so all analysis must happen before ensemble. ensemble turns scores into
 * confidences, folds overlapping candidate entries together, builds one entity per remaining
 * entry, ranks the entities and appends repeated occurrences of each entity's text.
 */
package com.ibm.smarts.semanticsearch.impl;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.nlp.api.grammar.PartOfSpeech;
import com.ibm.smarts.nlp.api.grammar.SimplePartOfSpeech;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.util.OntologyCommon;
import com.ibm.smarts.semanticsearch.impl.SemanticSearchContext.MatchedEntityCandidate;
import com.ibm.smarts.semanticsearch.util.SemanticHelper;
import com.ibm.smarts.store.api.query.IRecordResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>This class implements the Named Entity Recognition (NER) algorithm.
 * It builds a Lexical matrix based on the feature query results and
 * furthermore, it calls an ensemble method to build the {@link com.ibm.smarts.schema.MatchedEntity}s
 *</p> 
 * */
public class NamedEntityRecognizer
{
    /**
     * Small constant that keeps computeSimilarity defined when the dot product, a magnitude or the
     * matched distance would otherwise be zero.
     */
    private static final float EPSILON = 0.0001f;
    private static final float LOW_HIT_THRESHOLD = 0.01f;
    // A discount factor for lexical clues that are bound to concepts
    // A value of 0.4 means that we will shrink the similarity score of lexical clues
    // to 40%.
    private  static final float CONCEPT_QUERY_FACTOR = 0.4f;
    // Minimum z-score of a feature hit compared to the gaussian distribution over all feature hits
    private static final double ALPHA = -1.5;
    /**
     * Appended to a feature token's text for the plural fallback in buildMatchMatrix.
     */
    private static final String PLURAL_S = "s";

    // The only locales that we need to get the original index correct
    // upon join the tokens back is when the locale is zh_ or ja_.
    private static final List<String> NON_WHITESPACE_BOUND_LOCALES = Arrays.asList("zh", "ja");

    // Stopword in the sense of POS
    private static final List<String> STOP_WORD_POS = Arrays.asList(PartOfSpeech.CD.name(), PartOfSpeech.CC.name());
    /**
     * POS tags, compared with a token's getPOS, that a longer entry may add after a shorter
     * entry's tokens and still be dropped in favour of the shorter one.
     */
    private static final List<String> TRIVIAL_TOKEN = Arrays.asList(SimplePartOfSpeech.punctuation.name());

    private static final Logger LOGGER = LoggerFactory.getLogger(NamedEntityRecognizer.class);

    /**
     * Holds only static methods, so no instances are made.
     */
    private NamedEntityRecognizer() { }

    // Entry point to build matrix based on different SemanticQueryType
    static void analyze(List<IRecordResult<Feature>> featureHits, SemanticSearchContext ssc, SemanticQueryType queryType) {
        // Each query type goes to its own analyzer and any other value throws; a null type makes
        // the enum switch throw NullPointerException.
        switch(queryType) {
            case ORIG:
                analyzeQueryResults(featureHits, ssc);
                break;
            case EXPAND:
                analyzeExpandedQueryResults(featureHits, ssc);
                break;
            case VALUE:
                analyzeValueQueryResults(featureHits, ssc);
                break;
            default:
                throw new RuntimeException("Unknown SemanticQueryType");
        }
    }

    /**
     * Binds every hit the context has not yet seen to the whole phrase pi, with score = concept
     * confidence × 0.4 × hit score; for example, confidence 0.8 and hit score 0.5 give 0.16, which
     * also becomes the candidate's similarity. pi must hold at least one token and its offsets
     * must lie inside the question, or get(0) or substring throws. Each processed hit is then put
     * in the context's raw-result cache.
     */
    static void
    analyzeLexicalClueQueryResults(List<IRecordResult<Feature>> featureHits, ConceptInfo concept, PhraseInfo pi, SemanticSearchContext ssc, SemanticQueryType queryType)
    {
        featureHits.stream().filter(hit -> ssc.isNewHit(hit)).forEach(hit -> {
            MatchedFeature aMatch = convertToMatchedFeature(hit);
            aMatch.setScore(concept.getConfidence() * CONCEPT_QUERY_FACTOR * aMatch.getScore());
            aMatch.setMatchReason(MatchReason.PARTIAL_CONCEPT);
            MatchedEntityCandidate candidate = new MatchedEntityCandidate();
            candidate.getMatchedFeatures().add(aMatch);
            candidate.setSimilarityScore(aMatch.getScore());
            // use the phrase as the basis for matching
            candidate.setCharOffsetBegin(pi.getTokens().get(0).getCharOffsetBegin());
            candidate.setCharOffsetEnd(pi.getTokens().get(pi.getTokens().size() - 1).getCharOffsetEnd());
            candidate.setCoveredText(ssc.getQuestion().substring(candidate.getCharOffsetBegin(), candidate.getCharOffsetEnd()));
            List<TokenInfo> tokens = ssc.getTokens();
            // Both token bounds are set to the first question token that begins at the phrase
            // start; if no token begins there, the bounds keep whatever the new candidate already
            // held.
            for (int i = 0; i < tokens.size(); i++) {
                if (tokens.get(i).getCharOffsetBegin() == candidate.getCharOffsetBegin()) {
                    candidate.setTokenBegin(i);
                    candidate.setTokenEnd(i);
                    break;
                }
            }
            //lexical clue must result in single token
            ssc.addMatchedEntityCandiate(candidate);
            ssc.cacheRawSearchResult(hit);
            LOGGER.info("set to concept match of column [{}] by concept [{}] with clue [{}]", aMatch.getFeature().getFeatureKey(), ConceptsUtil.getConceptName(concept), pi.getText());
        });
    }

    /**
     * Pairs every hit with every matched data value, so n hits and m values give up to n×m
     * candidates. A candidate is kept only when the value's concept is one of the feature's
     * searchable concepts (an exact string test) and its character span lines up with token
     * boundaries. Unlike the other paths, hits here are neither filtered by isNewHit nor cached.
     */
    private static void analyzeValueQueryResults(List<IRecordResult<Feature>> featureHits, SemanticSearchContext ssc)
    {
        featureHits.stream().forEach(hit -> {
            ssc.getMatchedValues().values().forEach(v -> {
                // one feature per candidate, as adjustScore scales the features of each candidate
                MatchedFeature aMatch = convertToMatchedFeature(hit);
                if (aMatch.getFeature().getSearchableConcepts().contains(v.getConcept())) {
                    // Conservative approach: only match a feature if the value
                    // belongs to one of its concepts.
                    MatchedEntityCandidate candidate = new MatchedEntityCandidate();
                    candidate.getMatchedFeatures().add(aMatch);
                    aMatch.setMatchReason(MatchReason.DATA_VALUE);
                    candidate.setSimilarityScore(aMatch.getScore());
                    candidate.setCharOffsetBegin(v.getStart());
                    candidate.setCharOffsetEnd(v.getEnd());
                    candidate.setCoveredText(v.getValue());
                    // Drops a value whose start is not some token's begin or whose end is not some
                    // token's end, for example a value covering only part of a token.
                    if(valueTokenOffsetResolution(candidate, ssc)) {
                        ssc.addMatchedEntityCandiate(candidate);
                        LOGGER.info("set to value match of column [{}] Value [{}] Question: [{}] ", aMatch.getFeature().getFeatureKey(), v.getValue(), ssc.getQuestion());
                    }
                }
            });
        });
    }

    private static boolean matchedFirstConcept(List<String> concepts, List<String> conceptsLC, IRecordResult<Feature> hit)
    {
        Feature ft = hit.getRecord().getRecord();
        if (conceptsLC.stream().anyMatch(cl -> ft.getFeatureKeyLC().contains(cl))) {
            return true;
        }
        // value should not be counted for partial match
        if (ft.getFeatureType() == FeatureType.COLUMN_NAME && ft.getColumnInfo() != null) {
            // Check whether the primary concept of the column is part of the question.
            ColumnInfo col = CommonJAXBHelper.unmarshalFromJSON(ColumnInfo.class, ft.getColumnInfo());
            Optional<ConceptInfo> concept = col.getSemanticInfo().getConcepts().stream()
                    .filter(c -> ConceptsUtil.getOntologyId(c).equals("http://www.ibm.com/ontologies/waca/domain/common"))
                    .filter(c -> !OntologyCommon.getUnsearcableConceptShortNames().contains(ConceptsUtil.getConceptName(c)))
                    .sorted(Comparator.comparing(ConceptInfo::getConfidence).reversed())
                    .findFirst();
            if (concept.isPresent()) {
                String conceptName = ConceptsUtil.getConceptName(concept.get());
                return concepts.contains(conceptName);
            }
        }
        return false;
    }

    /**
     * Maps a character span onto token indexes by exact offset equality: the begin is the token
     * whose begin equals the span begin, and the end is the token whose end equals the span end,
     * accepted only at or after the begin found so far. The scan stops once both are found. It
     * returns false when either side does not line up, and the entity may then hold a partial
     * assignment. Example: tokens show[0,4] total[5,10] sales[11,16] and span [5,16] give tokens 1
     * to 2.
     */
    private static boolean valueTokenOffsetResolution(MatchedEntity entity, SemanticSearchContext ssc) {
        boolean beginSet = false;
        boolean endSet = false;
        List<TokenInfo> tokens = ssc.getTokens();
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i).getCharOffsetBegin() == entity.getCharOffsetBegin()) {
                entity.setTokenBegin(i);
                beginSet = true;
            }
            if (tokens.get(i).getCharOffsetEnd() == entity.getCharOffsetEnd()) {
                entity.setTokenEnd(i);
                if (entity.getTokenEnd() >= entity.getTokenBegin()) {
                    endSet = true;
                }
            }
            if (beginSet && endSet) {
                break;
            }
        }

        return (beginSet && endSet);
    }

    private static List<IRecordResult<Feature>> customSort(List<IRecordResult<Feature>> featureHits)
    {
        return featureHits.stream()
                .sorted(Comparator.comparing((IRecordResult<Feature> f) -> f.getScore()).reversed()
                        .thenComparing(f -> f.getRecord().getRecord().getFeatureKey().length())).collect(Collectors.toList());
    }

    /**
     * Each hit first tries a full string match, and only when that fails does it go through the
     * partial token matrix. The whole list is cached after the loop rather than hit by hit.
     */
    private static void analyzeQueryResults(List<IRecordResult<Feature>> featureHits, SemanticSearchContext ssc)
    {
        featureHits.stream().forEach(hit -> {
            MatchedFeature aMatch = convertToMatchedFeature(hit);
            if (!fullMatchEpoch(aMatch, ssc)) {
                partialMatchEpoch(aMatch, ssc);
            }
        });

        ssc.cacheRawSearchResults(featureHits);
    }

    /**
     * Expanded-query hits skip the full-match step, and only hits the context has not seen are
     * analysed and cached, one at a time.
     */
    private static void analyzeExpandedQueryResults(List<IRecordResult<Feature>> featureHits, SemanticSearchContext ssc)
    {
        featureHits.stream().filter(hit -> ssc.isNewHit(hit)).forEach(hit -> {
            MatchedFeature aMatch = convertToMatchedFeature(hit);
            partialMatchEpoch(aMatch, ssc);
            ssc.cacheRawSearchResult(hit);
        });
    }

    private static List<IRecordResult<Feature>> pruneTrailingHits(List<IRecordResult<Feature>> hits) {
        hits.forEach(h -> LOGGER.debug(Float.toString(h.getScore())));
        
        if (hits.size() <= 1 || allLowHit(hits)) {
            // For low quality hits, return the hits.
            return hits;
        }
        // Single-token features are kept regardless of their z-score.
        float mean = hits.stream().collect(Collectors.averagingDouble(x -> x.getScore())).floatValue();
        double sgm = Math.sqrt((hits.stream().map(h -> Math.pow(h.getScore() - mean, 2.0D)).mapToDouble(Double::doubleValue).sum() / hits.size()));
        
        // Number close to zero but not exactly zero, Use 0.0001f as threshold
        if (Math.abs(sgm - 0) < EPSILON) {
            sgm = EPSILON;
        }

        final double sigma = sgm;

        // Normalize the hits to Gaussian
        List<Pair<IRecordResult<Feature>, Double>> p = hits.stream().map(h -> {
            double z = (h.getScore() - mean) / sigma;
            return new ImmutablePair<>(h, z);
        }).collect(Collectors.toList());

        p.forEach(h -> LOGGER.debug(h.getRight().toString()));
        
        int pt = 1;

        while (pt < p.size()) {
            if (Double.compare(p.get(pt).getRight(), ALPHA) >= 0 || 
                    isSingleToken(p.get(pt).getKey().getRecord().getRecord())) {
                pt++;
            } else {
                break;
            }
        }
        
        List<IRecordResult<Feature>> toKeep = p.subList(0, pt).stream()
            .map(t -> t.getLeft())
            .collect(Collectors.toList());

        float threshold = Math.max(hits.get(0).getScore() / 10, LOW_HIT_THRESHOLD);
        toKeep.removeIf(h -> Float.compare(h.getScore(),  threshold) < 0);
        toKeep.forEach(h -> LOGGER.debug(Float.toString(h.getScore())));
        return toKeep;
    }

    private static boolean isSingleToken(Feature f) {
        Optional<TextInfo> textInfo = unmarshalFeatureTextInfo(f);
        if (textInfo.isPresent()) {
            List<TokenInfo> colTokens = textInfo.get().getPhrases().get(0).getTokens();
            return colTokens.size() == 1;
        } else {
            // Features without text info are not single tokens.
            return false;
        }
    }

    private static boolean allLowHit(List<IRecordResult<Feature>> hits) {
        return hits.stream().allMatch(h -> Float.compare(h.getScore(), LOW_HIT_THRESHOLD) < 0);
    }

    /*
    Partial Name Matches are handled here.
     */
    private static void partialMatchEpoch(MatchedFeature aMatch, SemanticSearchContext ssc) {
        // Builds a candidate for the feature and scores it against the question tokens through the
        // match matrix. It falls back to a concept lookup only when no text, lemma or plural match
        // produced a candidate. When both fail, the candidate is discarded and nothing is added to
        // the context.
        MatchedEntityCandidate candidate = new MatchedEntityCandidate();
        candidate.getMatchedFeatures().add(aMatch);
        LOGGER.info("set to partial match of column [{}] Question: [{}] ", aMatch.getFeature().getFeatureKey(), ssc.getQuestion());

        /*
            Build 2D Matrix with feature tokens as row labels and query tokens as column labels
        */
        boolean matchedText = computeBestMatches(buildMatchMatrix(ssc, aMatch), candidate, ssc);

        boolean isConceptMatch;
        // if not matching text (including lemma), do concept match
        if(!matchedText) {
        	// In the concept fallback, the candidate is pinned to the single question token whose
        	// text or lemma equals a searchable concept, and its similarity is the raw hit score
        	// rather than a computed one.
        	isConceptMatch = conceptTokenOffsetResolution(candidate, ssc);
        	if(isConceptMatch) {
        		aMatch.setMatchReason(MatchReason.PARTIAL_CONCEPT);
        		candidate.setSimilarityScore(aMatch.getScore());
        		// Character offsets and covered text are derived from the token bounds just set,
        		// so the tokens must carry offsets into the same question string.
        		candidate.setCharOffsetBegin(ssc.getTokens().get(candidate.getTokenBegin()).getCharOffsetBegin());
        		candidate.setCharOffsetEnd(ssc.getTokens().get(candidate.getTokenEnd()).getCharOffsetEnd());
        		candidate.setCoveredText(ssc.getQuestion().substring(candidate.getCharOffsetBegin(), candidate.getCharOffsetEnd()));
                ssc.addMatchedEntityCandiate(candidate);
                LOGGER.info("set to concept match of column [{}] Question: [{}] ", aMatch.getFeature().getFeatureKey(), ssc.getQuestion());
        	}
        }
    }

    /**
     * Row i is a feature token index, and each entry in its list is a question token index with
     * the reason it matched: equal text ignoring case gives PARTIAL_NAME, and otherwise equal
     * lemma ignoring case gives PARTIAL_LEMMA. Rows with no match are left out, so an empty map
     * means no match. A feature without text info gives an empty map.
     */
    private static Map<Integer, List<Pair<Integer, MatchReason>>>
    buildMatchMatrix(SemanticSearchContext ssc, MatchedFeature aMatch) {
        Map<Integer, List<Pair<Integer, MatchReason>>> matrix = new HashMap<>();
        if(LOGGER.isDebugEnabled()) {
        	LOGGER.debug(aMatch.getFeature().getFeatureKey() + " " + aMatch.getFeature().getFeatureType());
        }
        // Records whether any pair matched in the first pass; this decides whether the plural
        // fallback runs.
        boolean matched = false;

        Optional<TextInfo> textInfo = unmarshalFeatureTextInfo(aMatch.getFeature());
        if (textInfo.isPresent()) {
            // Only the first phrase of the text info is used, and it must exist, or get(0) throws.
            List<TokenInfo> featureTokens = textInfo.get().getPhrases().get(0).getTokens();
            for (int i = 0; i < featureTokens.size(); i++) {
                List<Pair<Integer, MatchReason>> matches = new ArrayList<>();
                for (int j = 0; j < ssc.getTokens().size(); j++) {
                    MatchReason reason = MatchReason.NOT_MATCH;
                    try {
                        if (featureTokens.get(i).getText().equalsIgnoreCase(ssc.getTokens().get(j).getText())) {
                            reason = MatchReason.PARTIAL_NAME;
                            matched = true;
                        } else if (featureTokens.get(i).getLemma().equalsIgnoreCase(ssc.getTokens().get(j).getLemma())) {
                            reason = MatchReason.PARTIAL_LEMMA;
                            matched = true;
                        }
	                } catch (Exception ex) {
	                    // Any exception while comparing one pair, such as a missing text or lemma,
	                    // skips only that pair, and the loop moves on to the next question token.
	                    LOGGER.warn("The hit [{}] from [{}] has to be discarded because of invalid lexical information in smarts module", aMatch.getFeature().getFeatureKey(), aMatch.getFeature().getAssetRef());
	                    continue;
	                }
	            	if(reason != MatchReason.NOT_MATCH) {
	                   matches.add(new ImmutablePair<>(j, reason));
	            	}
	           	}
                if (!matches.isEmpty()) {
                    matrix.put(i, matches);
                }
            }
            // The plural fallback runs only when nothing matched above. A question token counts as
            // PARTIAL_NAME when its text equals the feature token text plus "s", ignoring case,
            // and both tokens have a significance of at least 5; for example, feature token
            // "order" matches question token "Orders".
            if(!matched) {
            	for (int i = 0; i < featureTokens.size(); i++) {
                   List<Pair<Integer, MatchReason>> matches = new ArrayList<>();
                   for (int j = 0; j < ssc.getTokens().size(); j++) {
                       if(featureTokens.get(i).getSignificance() >= 5 && ssc.getTokens().get(j).getSignificance() >= 5
                    		    && ssc.getTokens().get(j).getText().equalsIgnoreCase(featureTokens.get(i).getText().concat(PLURAL_S))) {
                    	        // consider singular match
           		                matches.add(new ImmutablePair<>(j, MatchReason.PARTIAL_NAME));
            	       }
                    }
                    if(!matches.isEmpty()) {
                    	matrix.put(i, matches);
    	            }
                }
            }
        }
        return matrix;
    }

    /**
     * Returns the column description only for COLUMN_NAME features that carry column JSON; any
     * other feature, or JSON that fails to parse, gives an empty Optional, the second case with a
     * warning.
     */
    private static Optional<ColumnInfo> unmarshalColumn(Feature feature) {
        ColumnInfo col = null;
        try {
            if(feature.getFeatureType() == FeatureType.COLUMN_NAME && feature.getColumnInfo() != null) {
                col = CommonJAXBHelper.unmarshalFromJSON(ColumnInfo.class, feature.getColumnInfo());
            }
        } catch (Exception ex) {
            // We don't want to bring down the request just because of corrupted FI from smarts module
            LOGGER.warn("Unable to unmarshal the column for " + feature.getFeatureKey());
        }
        return Optional.ofNullable(col);
    }

    /**
     * A feature without text info JSON gives an empty Optional, and a parse failure is logged and
     * also gives an empty Optional.
     */
    private static Optional<TextInfo> unmarshalFeatureTextInfo(Feature feature) {
        TextInfo textInfo = null;
        try {
            if(feature.getFeatureTextInfo() != null) {
                textInfo = CommonJAXBHelper.unmarshalFromJSON(TextInfo.class, feature.getFeatureTextInfo());
            }
        } catch (Exception ex) {
            // We don't want to bring down the request just because of corrupted FI from smarts module
            LOGGER.warn(String.format("Unable to unmarshal featureTextInfo for feature [%s] with type [%s]", feature.getFeatureKey(), feature.getFeatureType()));
        }
        return Optional.ofNullable(textInfo);
    }

    /**
     * Lowercases the feature's searchable concepts and checks the token's text and lemma against
     * them as stored, so case is ignored only on the concept side; a feature with no searchable
     * concepts never matches.
     */
    protected static boolean hasMatchedByConcept(Feature feature, TokenInfo t) {
        if(feature.getSearchableConcepts().isEmpty()) {
            return false;
        }

        List<String> conceptsLC = feature.getSearchableConcepts().stream().map(String::toLowerCase).collect(Collectors.toList());
        return conceptsLC.contains(t.getText()) || conceptsLC.contains(t.getLemma());
    }

    /**
     * Tries every combination of one question token per matched feature token and keeps the
     * highest score, where score = order factor × computeSimilarity. Only a strictly higher score
     * replaces the best, so ties keep the first combination and a combination scoring zero is
     * never chosen. Example: feature "order date" against question "show date of order" gives rows
     * {0:[3], 1:[1]}; the single combination [3,1] has factor 0.7 and, sorted to [1,3], similarity
     * about 0.273, so a score of 0.191.
     */
    private static boolean computeBestMatches(Map<Integer, List<Pair<Integer, MatchReason>>> matchMatrix, MatchedEntityCandidate candidate, SemanticSearchContext ssc)
    {
        if(matchMatrix.isEmpty()) {
            return false;
        }

        // Sorted indexes of the feature tokens that matched at least one query token
        List<Integer> matchedColTokenVector = matchMatrix.keySet().stream().sorted().collect(Collectors.toList());

        // For each matched feature token, the query tokens it matched
        List<List<Pair<Integer, MatchReason>>> matchedQTokenList = matchMatrix.values().stream().collect(Collectors.toList());

        // Every combination picking one matched query token per feature token
        List<List<Pair<Integer, MatchReason>>> matchedQTokenVectors = SemanticHelper.computePermutations(matchedQTokenList);

        float maxScore = 0.0f;
        List<Pair<Integer, MatchReason>> best = null;
        for (List<Pair<Integer, MatchReason>> matchedQTokenVector : matchedQTokenVectors) {
            float inOrderFactor = isInOrder(matchedQTokenVector); // discounting when matched token NOT in order in query.
            // Sorting comes after the order factor, which needs the combination in feature-token
            // order; the sorted vector gives the similarity and a span from its first to its last
            // index.
            matchedQTokenVector = matchedQTokenVector.stream().sorted(Comparator.comparingInt(Pair::getLeft)).collect(Collectors.toList());
            float score = inOrderFactor * computeSimilarity(matchedQTokenVector, matchedColTokenVector, ssc.getTokens().size());
            if (Float.compare(score, maxScore) > 0) {
                maxScore = score;
                best = matchedQTokenVector;
            }
        }

        if(best == null) {
             // best match not found!
             return false;
        }

        // The best score becomes the candidate's similarity, and the feature's reason is set by
        // the majority rule in decideMatchReason.
        candidate.setSimilarityScore(maxScore);
        MatchReason reason = decideMatchReason(best);
        candidate.getMatchedFeatures().get(0).setMatchReason(reason);

        if (reason == MatchReason.PARTIAL_CONCEPT)  {
            conceptTokenOffsetResolution(candidate, ssc);
        } else {
            // The span runs from the lowest to the highest matched question token, so unmatched
            // tokens in between, such as "of" in the example above, are covered too.
            candidate.setTokenBegin(best.get(0).getLeft());
            candidate.setTokenEnd(best.get(best.size() - 1).getLeft());
            candidate.setBestMatchedQTokenVector(best);
        }

        candidate.setCharOffsetBegin(ssc.getTokens().get(candidate.getTokenBegin()).getCharOffsetBegin());
        candidate.setCharOffsetEnd(ssc.getTokens().get(candidate.getTokenEnd()).getCharOffsetEnd());
        candidate.setCoveredText(ssc.getQuestion().substring(candidate.getCharOffsetBegin(), candidate.getCharOffsetEnd()));

        // A span whose text equals the whole feature key, ignoring case, is promoted to a full
        // match with confidence and similarity 1; for example, a partial match covering "Order
        // Date" for key "order date".
        if(candidate.getCoveredText().equalsIgnoreCase(candidate.getMatchedFeatures().get(0).getFeature().getFeatureKey())) {
            // this is a full match
            candidate.getMatchedFeatures().get(0).setMatchReason(MatchReason.FULL);
            candidate.getMatchedFeatures().get(0).setConfidence(1.0f);
            candidate.setSimilarityScore(1.0f);
        }

        ssc.addMatchedEntityCandiate(candidate);
        return true;
    }

    /**
     * Multiplies by 0.7 for each adjacent pair whose question index decreases, while equal or
     * rising pairs keep the factor at 1. Example: [3,1,2] has one descent and gives 0.7, and
     * [3,2,1] gives 0.49. A vector of zero or one entries gives 1.
     */
    private static float isInOrder(List<Pair<Integer, MatchReason>> matchedQTokenVector)
    {
        float f = 1.0f;
        for (int i = 0; i < matchedQTokenVector.size() - 1; i++) {
            if (matchedQTokenVector.get(i).getKey() <= matchedQTokenVector.get(i+1).getKey()) {
                f *= 1.0f;
            } else {
                f *= 0.7f;
            }
        }
        return f;
    }

    /**
     * Pins the candidate to the one token found by concept; on failure it returns false and leaves
     * the token bounds untouched.
     */
    private static boolean conceptTokenOffsetResolution(MatchedEntityCandidate candidate, SemanticSearchContext ssc) {
        MatchedFeature feature = candidate.getMatchedFeatures().get(0);
        int tokenIndex = lookupTokenViaConcept(ssc, feature);
        if(tokenIndex >= 0) {
        	candidate.setTokenBegin(tokenIndex);
            candidate.setTokenEnd(tokenIndex);
            return true;
        }
        return false;
    }

    /**
     * Concepts are tried in list order, and for each concept the tokens are scanned from the
     * start, so the first concept that matches any token wins, at its lowest token index. Lemma
     * and text are both compared ignoring case; having no concepts or no match gives -1.
     */
    private static int lookupTokenViaConcept(SemanticSearchContext ssc, MatchedFeature feature) {
        List<String> concepts = feature.getFeature().getSearchableConcepts();
        for(String concept : concepts) {
            List<TokenInfo> tokens = ssc.getTokens();
            for(int i = 0; i < tokens.size(); i++) {
                if(tokens.get(i).getLemma().equalsIgnoreCase(concept) || tokens.get(i).getText().equalsIgnoreCase(concept)) {
                    return i; // should return immediately
                }
            }
        }
        // can't find the token matches. return
        return -1;
    }

    /**
     * Chooses PARTIAL_NAME when at least half of the matched pairs are name matches, else
     * PARTIAL_LEMMA when at least half are lemma matches, else PARTIAL_CONCEPT. Example: NAME,
     * LEMMA, LEMMA has a name share of 1/3 and a lemma share of 2/3, so it gives PARTIAL_LEMMA;
     * NAME, LEMMA is an even split and gives PARTIAL_NAME.
     */
    static MatchReason decideMatchReason(List<Pair<Integer, MatchReason>> best)
    {
        if (matchReasonRatio(best, MatchReason.PARTIAL_NAME, 0.5f) >= 0) {
            return MatchReason.PARTIAL_NAME;
        } else if (matchReasonRatio(best, MatchReason.PARTIAL_LEMMA, 0.5f) >= 0) {
            return MatchReason.PARTIAL_LEMMA;
        } else {
            return MatchReason.PARTIAL_CONCEPT;
        }
    }

    /**
     * Returns the sign of comparing the share of pairs with the given reason against limit:
     * negative below, zero at, positive above. An empty list gives 0/0, which is NaN, and
     * Float.compare ranks NaN above every number, so the result is positive.
     */
    private static int matchReasonRatio(List<Pair<Integer, MatchReason>> best, MatchReason reason, float limit)
    {
        return Float.compare(((float)best.stream().filter(p -> p.getRight() == reason).count()) / best.size(), limit);
    }

    /*
        Cosine similarity of the matched token index vectors, weighted by
        how short the span of the matched query tokens is.
    */
    private static float computeSimilarity(List<Pair<Integer, MatchReason>> matchedQTokenVector, List<Integer> matchedColTokenVector, int docLen)
    {
        // Differing sizes are only logged, and the products below then run over the shorter
        // length.
        if (matchedQTokenVector.size() != matchedColTokenVector.size()) {
            LOGGER.warn("matchedQTokenVector and matchedColTokenVector should have the same size");
        }

        // Cosine similarity:
        // cosine(a,b) = (a * b) / |a| * |b|
        int size = matchedQTokenVector.size() < matchedColTokenVector.size() ? matchedQTokenVector.size() : matchedColTokenVector.size();
        // The indexes are raw positions, so a match at question token 0 or feature token 0 adds
        // nothing to the dot product; EPSILON keeps the result defined when every index is 0.
        int dotProduct = 0;
        int magnitudePowA = 0;
        int magnitudePowB = 0;
        for (int i = 0; i < size; i++) {
            dotProduct += matchedQTokenVector.get(i).getLeft() * matchedColTokenVector.get(i);
            magnitudePowA += matchedQTokenVector.get(i).getLeft() * matchedQTokenVector.get(i).getLeft();
            magnitudePowB += matchedColTokenVector.get(i) * matchedColTokenVector.get(i);
        }

        // distance counts the question tokens from the first to the last match, inclusive; the
        // vector is sorted and must be non-empty. Example: matches at 1 and 3 in a 4-token
        // question give distance 3 and f = |ln(4/3.0001)| ≈ 0.288.
        int distance = matchedQTokenVector.get(matchedQTokenVector.size() - 1).getLeft() - matchedQTokenVector.get(0).getLeft() + 1;
        // f shrinks as the matched span approaches the whole question; a match covering the only
        // token of a one-token question gives an f of about 0.0001.
        float f = (float) Math.abs(Math.log(docLen / (distance + EPSILON))); // the closer, the higher
        // Continuing the example, question indexes [1,3] against feature indexes [0,1] give a dot
        // product of 3 and squared magnitudes of 10 and 1, so about 3 × 0.288 / 3.162 ≈ 0.273.
        return (float) ((dotProduct + EPSILON) * f / (Math.sqrt(magnitudePowA + EPSILON) * Math.sqrt(magnitudePowB + EPSILON)));
    }

    private static boolean fullMatchEpoch(MatchedFeature aMatch, SemanticSearchContext ssc)
    {
        // Looks for the lowercased feature key in the lowercased question, then requires the match
        // to start at a token begin and end at a token end. Example: question "total sales by
        // region" and key "sales" give begin 6 and end 11, which line up with token sales, so the
        // candidate is added as FULL with confidence and similarity 1. Returning false hands the
        // hit to the partial path.
        String origQuestionLC = ssc.getQuestion().toLowerCase(ssc.getReqCtx().locale);
        int matchBegin = stringMatchBegin(origQuestionLC, aMatch.getFeature().getFeatureKeyLC(), ssc.getReqCtx().locale);
        if (matchBegin < 0) {
            return false;
        }

        MatchedEntityCandidate candidate = new MatchedEntityCandidate();
        candidate.getMatchedFeatures().add(aMatch);
        candidate.setCharOffsetBegin(matchBegin);
        // The end adds the original key's length to a begin found in the lowercased question.
        candidate.setCharOffsetEnd(candidate.getCharOffsetBegin() + aMatch.getFeature().getFeatureKey().length());
        candidate.setCoveredText(ssc.getQuestion().substring(candidate.getCharOffsetBegin(), candidate.getCharOffsetEnd()));
        int i = 0;
        boolean tokenBeginSet = false;
        boolean tokenEndSet = false;
        // The first loop finds the begin token, and the second resumes from it to find the end
        // token, so an end before the begin is never taken; when no begin is found, the second
        // loop does not run.
        for(; i < ssc.getTokens().size(); i++) {
            if(ssc.getTokens().get(i).getCharOffsetBegin() == candidate.getCharOffsetBegin()) {
                candidate.setTokenBegin(i);
                tokenBeginSet = true;
                break;
            }
        }
        for(; i < ssc.getTokens().size(); i++) {
            if(ssc.getTokens().get(i).getCharOffsetEnd() == candidate.getCharOffsetEnd()) {
                candidate.setTokenEnd(i);
                tokenEndSet = true;
                break;
            }
        }

        // A question equal to the whole key counts as a full match even when the token offsets do
        // not line up.
        if((tokenBeginSet && tokenEndSet && candidate.getTokenEnd() >= candidate.getTokenBegin()) || origQuestionLC.equals(aMatch.getFeature().getFeatureKeyLC())) {
            // flag this as a full match
            aMatch.setMatchReason(MatchReason.FULL);
            aMatch.setConfidence(1.0f);
            candidate.setSimilarityScore(1.0f);
            ssc.addMatchedEntityCandiate(candidate);
        } else {// there is a match but it doesn't align with the token offsets
            // This case covers a key found off token boundaries, for example key "sales" inside
            // "salesman"; the caller then tries partial matching.
            return false;
        }

        return true;
    }

    private static int stringMatchBegin(String origQuestionLC, String featureKeyLC, Locale locale)
    {
        // In space-delimited languages the tries run in this order: the whole question, or a
        // prefix followed by a space (begin 0); then the key between spaces; then a space followed
        // by the key with anything after it, which also finds a key at the very end or before
        // punctuation. The +1 skips the leading space. Example: "top salesman" with key "sales"
        // misses the first two tries and returns 4 from the third.
        if (isWhiteSpaceWordBound(locale)) {
            int begin = -1;
            if (origQuestionLC.equals(featureKeyLC) || origQuestionLC.startsWith(featureKeyLC + " ")) {
                begin = 0;
            }

            if (begin == -1) {
                begin = origQuestionLC.indexOf(" " + featureKeyLC + " ");
                if (begin != -1) {
                    begin += 1;
                }
            }

            if (begin == -1) {
                begin = origQuestionLC.indexOf(" " + featureKeyLC);
                if (begin != -1) {
                    begin += 1;
                }
            }

            return begin;
        } else {
            // For locales like zh_ or ja_ we don't support space as word boundary technique.
            return origQuestionLC.indexOf(featureKeyLC);
        }
    }

    /**
     * Only the language part of the locale is checked, so any Chinese or Japanese locale, whatever
     * its country, is treated as not space-delimited.
     */
    static boolean isWhiteSpaceWordBound(Locale locale)
    {
        return !NON_WHITESPACE_BOUND_LOCALES.contains(locale.getLanguage());
    }

    /**
     * Creates a new MatchedFeature on each call, copying the feature, its type and the hit score;
     * the match reason and confidence are left for the caller to set.
     */
    private static MatchedFeature convertToMatchedFeature(IRecordResult<Feature> hit)
    {
        MatchedFeature aMatch = new MatchedFeature();
        aMatch.setFeature(hit.getRecord().getRecord());
        aMatch.setFeatureType(aMatch.getFeature().getFeatureType());
        aMatch.setScore(hit.getScore());
        return aMatch;
    }

    public static List<MatchedEntity> ensemble(SemanticSearchContext ssc)
    {
        // The order matters: confidences must be set from scores before consolidation merges
        // candidate lists, and construction sorts by those confidences.
        adjustScore(ssc);
        consolidateCandidates(ssc);
        return constructMatchedEntities(ssc);
    }

    // Confidence of a non-full match is derived from its score as 1 - exp(-score).
    private static void adjustScore(SemanticSearchContext ssc) {
        // Each feature of each candidate is scored against the question tokens from the
        // candidate's begin to its end, inclusive. Bad bounds make subList throw; that feature is
        // then logged and keeps whatever confidence it already had.
        List<Map.Entry<String, ArrayList<MatchedEntityCandidate>>> entries = new ArrayList<>(ssc.getMatchedEntityCandidateMap().entrySet());
        entries.stream().flatMap(ety -> ety.getValue().stream()).forEach(can -> {
            can.getMatchedFeatures().forEach(f -> {
                try {
                    adjustScore(f, ssc.getTokens().subList(can.getTokenBegin(), can.getTokenEnd() + 1), ssc.getReqCtx().locale);
                } catch (Exception ex) {
                    // We don't want to break a search request just because of one misbehaved feature
                    LOGGER.warn("Token offset incorrect for candidate {} begin is {} but end is {}", can.getCoveredText(), can.getTokenBegin(), can.getTokenEnd());
                }
            });
        });
    }
    /**
     * Full matches get confidence 1. Before conversion, PARTIAL_CONCEPT and DATA_VALUE column
     * matches scale the hit score by the confidence of the first column concept whose lowercased
     * name is a candidate token's text or lemma, or is among the feature's searchable concepts.
     * Example: score 0.5 and concept confidence 0.8 give 0.4, then a confidence of about 0.33.
     * Partial name and lemma matches use the hit score, not the candidate's similarity.
     */
    private static void adjustScore(MatchedFeature aMatch, List<TokenInfo> tokens, Locale locale)
    {
        if(aMatch.getMatchReason() == MatchReason.FULL)
        {
            aMatch.setConfidence(1.0f); // full match is always 1.0, i.e. 100% sure
        }
        else {
            if((MatchReason.PARTIAL_CONCEPT == aMatch.getMatchReason() || MatchReason.DATA_VALUE == aMatch.getMatchReason()) &&
                    (FeatureType.COLUMN_NAME == aMatch.getFeatureType())) {
                // Scale the score by the confidence of the first column concept found
                // in the matched tokens or in the searchable concepts of the feature.
                Optional<ColumnInfo> colInfo = unmarshalColumn(aMatch.getFeature());
                if(colInfo.isPresent()) {
                    colInfo.get().getSemanticInfo().getConcepts().stream()
                    .filter(c -> tokenMatch(tokens, ConceptsUtil.getConceptName(c).toLowerCase(locale)) || aMatch.getFeature().getSearchableConcepts().contains(ConceptsUtil.getConceptName(c)))
                    .findFirst().ifPresent(c -> { // modify the score
                        LOGGER.debug("Original score: " + aMatch.getScore() + "concept: " + ConceptsUtil.getConceptName(c) + "(" + c.getConfidence() + ")");
                        aMatch.setScore(aMatch.getScore() * c.getConfidence());
                        LOGGER.debug("New score: {}", aMatch.getScore());
                    });
                }
            }
            aMatch.setConfidence((float) (1.0 - Math.exp(-aMatch.getScore())));
        }
    }
    
    /**
     * The comparison is exact and case-sensitive, so a token matches only if its text or lemma
     * equals the lowercase concept name exactly.
     */
    private static boolean tokenMatch(List<TokenInfo> tokens, String conceptNameLC) {
       return tokens.stream().anyMatch(t -> t.getText().equals(conceptNameLC) || t.getLemma().equals(conceptNameLC));
    }

    private static void consolidateCandidates(SemanticSearchContext ssc)
    {
        // Compares each entry with every later one, skipping entries already marked, and removes
        // marked keys only after all comparisons, so the index-based loops work on a stable list.
        // Removing a key drops every candidate stored under it; candidates worth keeping were
        // already copied into the surviving entry. Fewer than two entries means no work.
        MultiMap candidateMap = ssc.getMatchedEntityCandidateMap();
        List<String> toRemove = new ArrayList<>(candidateMap.size());
        List<Map.Entry<String, ArrayList<MatchedEntityCandidate>>> entries = new ArrayList<>(candidateMap.entrySet());
        for(int i = 0; i < entries.size() - 1; i++) {
            if(toRemove.contains(entries.get(i).getKey())) {
                continue;
            }

            // find overlapping entries
            findOverlapper(entries, i, ssc, toRemove);
        }

        toRemove.stream().forEach(key -> {
            candidateMap.remove(key);
        });
    }

    /**
     * Constructs the list of matched entities, one per candidate entry, with the matched features
     * sorted by confidence, score and last modified date, and the entities sorted by their top feature.
     */
    private static List<MatchedEntity> constructMatchedEntities(SemanticSearchContext ssc)
    {
        // Each remaining entry becomes one entity, positioned by its first candidate and holding
        // the features of all its candidates. Every entry must hold a candidate with at least one
        // feature, since both the first candidate and the top feature are read by index.
        MultiMap candidateMap = ssc.getMatchedEntityCandidateMap();
        List<Map.Entry<String, ArrayList<MatchedEntityCandidate>>> candidates = new ArrayList<>(candidateMap.entrySet());
        List<MatchedEntity> entities = new ArrayList<>(candidateMap.size());

        candidates.forEach(can -> {
            List<MatchedEntityCandidate> values = can.getValue();
            MatchedEntity entity = new MatchedEntity();
            // get the first one and take the shared information
            MatchedEntityCandidate top = values.get(0);
            entity.setCharOffsetBegin(top.getCharOffsetBegin());
            entity.setCharOffsetEnd(top.getCharOffsetEnd());
            entity.setCoveredText(top.getCoveredText());
            entity.setTokenBegin(top.getTokenBegin());
            entity.setTokenEnd(top.getTokenEnd());
            entity.getMatchedFeatures().addAll(top.getMatchedFeatures());

            for (int i = 1; i < values.size(); i++) {
                entity.getMatchedFeatures().addAll(values.get(i).getMatchedFeatures());
            }

            // reversed() applies to the whole chain, so features are ordered by confidence, then
            // score, then last-modified date, each highest first.
            entity.getMatchedFeatures().sort(Comparator.comparingDouble(MatchedFeature::getConfidence)
                    .thenComparing(MatchedFeature::getScore)
                    .thenComparingLong(f -> f.getFeature().getLastModifiedDate())
                    .reversed());
            entities.add(entity);
        });

        // Entities are ranked by their top feature in the same way, with a longer feature key
        // winning ties before the date; for example, two entities with confidence 1.0 and equal
        // scores put a 10-character key ahead of a 5-character one.
        entities.sort(Comparator.comparingDouble((MatchedEntity e) -> e.getMatchedFeatures().get(0).getConfidence())
                .thenComparingDouble(e -> e.getMatchedFeatures().get(0).getScore())
                .thenComparingInt(e -> e.getMatchedFeatures().get(0).getFeature().getFeatureKey().length())
                .thenComparingLong(e -> e.getMatchedFeatures().get(0).getFeature().getLastModifiedDate())
                .reversed());
        // Extra occurrences are appended after sorting, so they come after all ranked entities.
        detectMultiOccurrence(entities, ssc);
        return entities;
    }

    // Adds an entity for each further occurrence of an entity's covered text in the question
    private static void detectMultiOccurrence(List<MatchedEntity> entities, SemanticSearchContext ssc)
    {
        // Starting at each entity's end, searches the question for its covered text preceded by a
        // space (no prefix for Chinese or Japanese). It adds an entity for each further occurrence
        // that lines up with tokens, sharing the original's feature objects. When indexOf finds
        // nothing it returns -1, so anotherBegin becomes 0 or -1, which is below the entity's end
        // and stops the loop. Example: "sales by region and sales by product" with entity sales at
        // [0,5] finds " sales" at 19, adds [20,25], then finds nothing more.
        String questionLC = ssc.getQuestion().toLowerCase(ssc.getReqCtx().locale);
        List<MatchedEntity> moreOccurence = new ArrayList<>(entities.size());
        entities.forEach(entity -> {
            String prefix = isWhiteSpaceWordBound(ssc.getReqCtx().locale) ? " " : "";
            int from = entity.getCharOffsetEnd();
            while (from < questionLC.length()) {
                int anotherBegin = questionLC.indexOf(prefix + entity.getCoveredText().toLowerCase(ssc.getReqCtx().locale), from) + prefix.length();
                // nonOverlap does not depend on the found position; if any entity past this one
                // contains its text, no further occurrences are added for it.
                if (anotherBegin >= entity.getCharOffsetEnd() && nonOverlap(entities, ssc, entity)) {
                    MatchedEntity another = new MatchedEntity();
                    another.setCharOffsetBegin(anotherBegin);
                    another.setCharOffsetEnd(anotherBegin + entity.getCoveredText().length());
                    another.setCoveredText(ssc.getQuestion().substring(another.getCharOffsetBegin(), another.getCharOffsetEnd()));
                    // An occurrence that is off token boundaries is skipped, but the cursor still
                    // moves past it.
                    if(valueTokenOffsetResolution(another, ssc)) {
                        another.getMatchedFeatures().addAll(entity.getMatchedFeatures());
                        moreOccurence.add(another);
                    }
                    from = another.getCharOffsetEnd();
                } else {
                    from = questionLC.length(); // set the cursor to the end of the question
                }
            }
        });
        // Only the original entities are scanned; the added occurrences are not themselves
        // searched.
        entities.addAll(moreOccurence);
    }

    // A later entity whose covered text contains this entity's text already accounts for that occurrence
    private static boolean nonOverlap(List<MatchedEntity> entities, SemanticSearchContext ssc, MatchedEntity entity)
    {
        // Looks at every entity starting at or after this one's end and returns false if any of
        // their covered texts contains this text, ignoring case. Example: entity sales at [0,5]
        // and an entity "sales by product" starting at 20 give false.
        return entities.stream().filter(e -> e.getCharOffsetBegin() >= entity.getCharOffsetEnd())
                .noneMatch(e -> e.getCoveredText().toLowerCase(ssc.getReqCtx().locale)
                        .contains(entity.getCoveredText().toLowerCase(ssc.getReqCtx().locale)));
    }

    /**
     * Compares the entry at the cursor with every following entry, passing the one with the longer key first.
     */
    private static void findOverlapper(List<Map.Entry<String, ArrayList<MatchedEntityCandidate>>> entries, int cursor, SemanticSearchContext ssc, List<String> toRemove) {
        // Runs from the cursor's successor to the end; when the key lengths are equal, the
        // cursor's entry is passed as the bigger one.
        for(int i = cursor; i < entries.size() - 1; i++) {
            int index = i + 1;
            if(entries.get(cursor).getKey().length() < entries.get(index).getKey().length()) {
                handleOverlapIfAny(entries.get(index), entries.get(cursor), ssc, toRemove);
            } else {
                handleOverlapIfAny(entries.get(cursor), entries.get(index), ssc, toRemove);
            }
        }
    }

    /**
     * Merges two overlapping candidate entries and marks the one to drop for removal.
     */
    private static void handleOverlapIfAny(Map.Entry<String, ArrayList<MatchedEntityCandidate>> entryBigger,
                                    Map.Entry<String, ArrayList<MatchedEntityCandidate>> entry,
                                    SemanticSearchContext ssc, List<String> toRemove) {
        // Entries already marked for removal are never merged again.
        if(toRemove.contains(entryBigger.getKey()) || toRemove.contains(entry.getKey())) {
            return;
        }

        boolean overlap = false;

        // Both vectors come from each entry's first candidate only.
        List<Integer> vectorB = entryBigger.getValue().get(0).getMatchedQTokenIndexes();
        List<Integer> vectorS = entry.getValue().get(0).getMatchedQTokenIndexes();

        // The bigger key starts with the smaller one: drop the bigger one if it only adds trivial tokens
        if(entryBigger.getKey().length() > entry.getKey().length()
                && entryBigger.getKey().toLowerCase(ssc.getReqCtx().locale).startsWith(entry.getKey().toLowerCase(ssc.getReqCtx().locale))) { // intersection
            // The first rule finds the last position in the bigger vector that holds the smaller
            // vector's last index; the indexes after it are what the bigger entry adds. If they
            // are all punctuation, the bigger entry is marked and its candidates move to the
            // smaller one. Example: smaller [2] and bigger [2,3], with token 3 punctuation,
            // removes the bigger. If the smaller's last index is absent, start stays at the size
            // and nothing happens. The smaller vector must be non-empty here.
            int start = vectorB.size();
            for(int index = vectorB.size() - 1; index >= 0; index--) {
                if(vectorB.get(index) == vectorS.get(vectorS.size() - 1)) {
                    start = index + 1;
                    break;
                }
            }

            if(start < vectorB.size()) {
                List<Integer> notOverlapTrailingIndexesB = vectorB.subList(start, vectorB.size());
                boolean trivial = notOverlapTrailingIndexesB.stream().allMatch(i -> isTrivialMatch(i, ssc));
                if(trivial) {
                    overlap = true;
                    toRemove.add(entryBigger.getKey());
                    entry.getValue().addAll(entryBigger.getValue());
                }
            }
        }

        if (!overlap) {
            // Under the second rule, the smaller entry overlaps when it shares at least one index
            // with the bigger and every index it does not share is a CD or CC token by local POS.
            // Full containment qualifies, since allMatch on an empty list is true. Example:
            // smaller [1,2] and bigger [2,3,4], with token 1 tagged CC.
            List<Integer> notOverlapIndexesInS = vectorS.stream().filter(e -> !vectorB.contains(e)).collect(Collectors.toList());
            if (notOverlapIndexesInS.size() < vectorS.size() && notOverlapIndexesInS.stream().allMatch(i -> STOP_WORD_POS.contains(ssc.getTokens().get(i).getPOSlocal()))) {
                overlap = true; // Two-set stop word removal
            }

            if (overlap) {
                // A smaller entry without a full match is removed and folded into the bigger one.
                // If the smaller is full but the bigger is not, the bigger's candidates are copied
                // into the smaller while the bigger entry stays. If both hold a full match, both
                // are left as they are.
                if (!isFullMatch(entry.getValue())) {
                    toRemove.add(entry.getKey());
                    entryBigger.getValue().addAll(entry.getValue());
                } else if (!isFullMatch(entryBigger.getValue())) {
                    entry.getValue().addAll(entryBigger.getValue());
                }
            }
        }
    }

    private static boolean isTrivialMatch(int i, SemanticSearchContext ssc) {
        // Checks the token's POS, not the local POS used for stop words, against the punctuation
        // tag.
        return TRIVIAL_TOKEN.contains(ssc.getTokens().get(i).getPOS());
    }

    /**
     * Check if one of the partial matches have full match as the covering text.
     */
    static boolean isFullMatch(List<MatchedEntityCandidate> candidates)
    {
        // An empty list is never full; otherwise a single full candidate makes the whole entry
        // full.
        return !candidates.isEmpty() && candidates.stream().anyMatch(MatchedEntityCandidate::isFullMatch);
    }

}
