/*
 * Turns a phrase into a ranked set of candidate ontology concepts. collectHits or collectHitsAsync
 * builds one search query from the phrase tokens, keeps only clue hits whose concept lies in the
 * detected domains, and groups the hits by concept ID. computeCandidates then takes those groups
 * and keeps the best hit per concept. It rescales each hit through simpleCustomScoring and
 * calFactor, and finally uses isRequirePruning to choose between returning every candidate or the
 * z-score cut made by pruning. Scores are changed in place on the ClueHit objects, so the caller's
 * group lists and hits are modified.
 */
package com.ibm.smarts.ontology.classifier;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.Clue;
import com.ibm.smarts.schema.ClueHit;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TokenInfo;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This computes candidate concepts for a phrase
 */
public class SemanticAnalysisHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SemanticAnalysisHelper.class);

    /**
     * Score added when both matched tokens have significance below 5; simpleCustomScoring also
     * uses it as the threshold a phrase token must exceed to count as more than a stop-word match.
     */
    private static final float STOPWORD_MATCH = 0.2f;

    /**
     * A clue token with exactly this text earns +2 in simpleCustomScoring.
     */
    public static final String ANY = "any";

    /**
     * Lemmas in this list are never appended to the search query by toQuery.
     */
    private static final List<String> IGNORABLE_LEMMAS = Arrays.asList("°");

    /**
     * Only static methods, so instances are not created.
     */
    private SemanticAnalysisHelper() {

    }

    /**
     * this decides if a pruning should be performed by checking some conditions
     */
    public static boolean isRequirePruning(Map<String, ClueHit> candidateHits, String colLabel) {
        //@formatter:off
        if ((candidateHits.size() == 1 && Float.compare(candidateHits.values().iterator().next().getScore(), 0.5f) > 0) ||
                (candidateHits.size() <= 3 && allSingleClueConcept(candidateHits.values())) ||
                (candidateHits.size() > 1 && !(allLowHit(candidateHits.values())) && allSimilarRelevancy(candidateHits.values()))) {
            // Reached when one of three cases holds. The first is a single candidate scoring above
            // 0.5. The second is at most three candidates that are all single-token clues, which
            // also covers an empty map. The third is several candidates, not all near zero, whose
            // neighbouring scores are close.
            LOGGER.debug("No pruning required for candidates of [{}]", colLabel);
            return false;
        }
        //@formatter:on
        return true;
    }

    /**
     * Compares only neighbouring hits in iteration order, not every pair. Empty or single-element
     * collections give true.
     */
    public static boolean allSimilarRelevancy(Collection<ClueHit> values) {
        final List<ClueHit> hits = new ArrayList<>(values);
        boolean isAllRelevant = true;
        for (int i = 0; i < hits.size() - 1; i++) {
            isAllRelevant = isAllRelevant && bothRelevant(hits.get(i), hits.get(i + 1));
        }
        return isAllRelevant;
    }

    /**
     * Ratio of the smaller score to the larger, e.g. 0.6 and 1.0 give 0.6 (true) while 0.5 and 1.0
     * give 0.5 (false). Two zero scores give NaN, which Double.compare ranks above 0.55, so that
     * pair counts as relevant.
     */
    public static boolean bothRelevant(ClueHit v1, ClueHit v2) {

        double ratio = Float.compare(v1.getScore(), v2.getScore()) < 0 ? v1.getScore() / v2.getScore() : v2.getScore() / v1.getScore();
        return Double.compare(ratio, 0.55d) > 0;
    }

    /**
     * True when no clue's lexical info, parsed as a PhraseInfo, has more than one token; an empty
     * collection gives true.
     */
    public static boolean allSingleClueConcept(Collection<ClueHit> values) {
        return values.stream().filter(v -> {
            final PhraseInfo info = CommonJAXBHelper.unmarshalFromJSON(PhraseInfo.class, v.getClue().getTextLexicalInfo());
            return info.getTokens().size() > 1;
        }).collect(Collectors.toList()).size() == 0;
    }

    /**
     * Debug form: score, then the clue as JSON.
     */
    public static String serialize(ClueHit hit) {
        return hit.getScore() + " | " + CommonJAXBHelper.marshalToJSON(hit.getClue());
    }

    private static boolean allLowHit(Collection<ClueHit> clueHits) {
        // Threshold is 0.001; allMatch on an empty collection yields true.
        boolean allLowHit = clueHits.stream().allMatch(h -> Float.compare(h.getScore(), 1e-3f) < 0);
        if (allLowHit) {
            LOGGER.debug("All low hits so all will be discarded!");
        }
        return allLowHit;
    }

    /**
     * Keeps the hits whose z-scores lie above the first large gap between neighbouring scores.
     */
    public static Collection<ClueHit> pruning(Map<String, ClueHit> hits) {
        // Minimum drop between neighbouring z-scores that marks the cut.
        float alpha = 0.9f;
        // TODO should we just return everything?
        if (hits.size() > 1 && !allLowHit(hits.values())) {
            // Mean of all scores, used to centre the z-scores.
            float mean = hits.values().stream().collect(Collectors.averagingDouble(ClueHit::getScore)).floatValue();
            // Population standard deviation, dividing by the hit count rather than count minus
            // one.
            double sgm = Math.sqrt(hits.values().stream().map(v -> Math.pow(v.getScore() - mean, 2)).mapToDouble(Double::doubleValue).sum() / hits.size());
            // All scores equal gives sigma zero; clamping avoids division by zero and makes every
            // z zero.
            if (Math.abs(sgm - 0) < 1e-5) {
                sgm = 1e-5;
            }
            // Effectively final copy so the lambda below can read it.
            double sigma = sgm;
            List<Pair<ClueHit, Double>> p = hits.values().stream().map(h -> {
                double z = (h.getScore() - mean) / sigma;
                return new ImmutablePair<>(h, z);
            }).collect(Collectors.toList());

            // Descending z, which is the same order as descending score because sigma is positive.
            p.sort((p1, p2) -> p2.getRight().compareTo(p1.getRight()));
            if (LOGGER.isDebugEnabled()) {
                p.forEach(c -> {
                    LOGGER.debug(c.getRight().toString() + "|" + CommonJAXBHelper.marshalToJSON(c.getLeft()));
                });
            }

            // pt ends as the number of hits kept. If no gap exceeds alpha, it reaches p.size() and
            // all hits stay.
            int pt = 1;
            for (; pt < p.size(); pt++) {
                // Example: scores 1.0, 0.9, 0.1 give z about 0.83, 0.58, -1.41. The gaps are 0.25
                // and 1.99, so the loop breaks at pt = 2.
                double delta = p.get(pt - 1).getRight() - p.get(pt).getRight();
                if (Double.compare(delta, alpha) > 0) {
                    break;
                }
            }

            // also keep the single-token hits directly following the cut-off
            for (; pt < p.size() && shouldKeep(p.get(pt)); pt++) {

            }

            LOGGER.debug("Start from {}", pt);

            // Keeps the top pt hits in descending z order.
            return p.subList(0, pt).stream().map(Pair::getLeft).collect(Collectors.toList());
        } else {
            // A single hit or all-low hits gives an empty result. A lone multi-token candidate
            // scoring 0.5 or less therefore reaches here via isRequirePruning and is dropped.
            return Collections.emptyList();
        }

    }

    private static boolean shouldKeep(Pair<ClueHit, Double> pair) {
        // A hit is kept past the cut-off only if its clue has exactly one token.
        final PhraseInfo info = CommonJAXBHelper.unmarshalFromJSON(PhraseInfo.class, pair.getLeft().getClue().getTextLexicalInfo());
        return info.getTokens().size() == 1;
    }

    /**
     * a primitive custom scoring:
     * 1. if the complete phrases are identical
     * 2. add extra scores if matched with keywords like {any}
     */
    private static void simpleCustomScoring(PhraseInfo phrase, ClueHit clueHit) {
        final PhraseInfo clueHitInfo = CommonJAXBHelper.unmarshalFromJSON(PhraseInfo.class, clueHit.getClue().getTextLexicalInfo());
        final float f;
        // Exact text equality, ignoring case, fixes the multiplier at 1.3 and skips token
        // matching.
        if (phrase.getText().equalsIgnoreCase(clueHit.getClue().getText())) {
            f = 1.3f;
        } else {
            // Normalises by the combined token count, e.g. 2 phrase tokens and 1 clue token give
            // 1/3.
            float factor = 1 / (float) (phrase.getTokens().size() + clueHitInfo.getTokens().size());
            // One-element array so the lambda can clear the flag.
            boolean[] onlyMatchedStopWord = { true };
            // For each phrase token, calFactor is summed over every clue token matched by text,
            // lemma-to-text or lemma-to-lemma. A phrase token that matches several clue tokens
            // adds each match.
            double matched = phrase.getTokens().stream().collect(Collectors.summingDouble(t -> {
                double score = clueHitInfo.getTokens().stream().filter(clueHitToken -> {
                    // 1. 如果text相同
                    // 2. 如果text和另一个token的lemma相同
                    // 3. 两个lemma相同
                    return t.getText().equals(clueHitToken.getText()) || t.getLemma().equals(clueHitToken.getText()) || t.getLemma().equals(clueHitToken.getLemma());
                }).collect(Collectors.summingDouble(clueHitToken -> calFactor(clueHitInfo, t, clueHitToken)));
                // A sum above 0.2 means a significant match or more than one stop-word match.
                if (Double.compare(score, STOPWORD_MATCH) > 0) {
                    onlyMatchedStopWord[0] = false;
                }
                return score;
            }));

            // be more flexible, if any is contained, +2
            if (!onlyMatchedStopWord[0] && clueHitInfo.getTokens().stream().anyMatch(t -> t.getText().equals(ANY))) {
                // Only applied when at least one real match exists.
                matched += 2;
            }

            if (onlyMatchedStopWord[0]) {
                // Only stop-word matches, or no match at all, shrink the total a hundredfold.
                matched *= 1e-2f;
            }

            // Example: one significant token pair (2.6) with factor 1/3 gives f of about 0.867.
            f = factor * (float) matched;
        }

        LOGGER.debug("f =  {} for [{}]", f, clueHit.getClue().getConceptID());

        // Multiplies the search score in place rather than replacing it.
        clueHit.setScore(clueHit.getScore() * f);
    }

    private static double calFactor(PhraseInfo clueHitInfo, TokenInfo t, TokenInfo clueHitToken) {
        // Significance exactly 5 falls into none of the first four branches unless the other side
        // qualifies. For example, both being 5 reaches the final 1.3.
        if (clueHitToken.getSignificance() < 5 && t.getSignificance() < 5) {
            return STOPWORD_MATCH;
        } else if (clueHitToken.getSignificance() > 5 && t.getSignificance() > 5) {
            return 2.6f;
        } else if (t.getSignificance() > 5) {
            // Example: phrase significance 8 and clue significance 3 give 1.2 + 0.6 = 1.8; clue
            // significance 5 gives 2.0.
            return 1.2f + (clueHitToken.getSignificance() < 5 ? 0.6f : 0.8f);
        } else if (clueHitToken.getSignificance() > 5) {
            // Single-token clues get the larger 1.5 base.
            return (clueHitInfo.getTokens().size() == 1 ? 1.5f : 1) + (t.getSignificance() < 5 ? 0.3f : 0.6f);
        } else {
            return 1.3f;
        }
    }

    public static Map<String, List<ClueHit>> collectHits(String lang, PhraseInfo phrase, List<Duration> collectDurations, RequestContext ctx, List<Ontology<OWLOntology>> ontologies) throws Exception {
        Instant before = Instant.now();
        // Each token contributes its text, plus its lemma when toQuery adds it, all joined by
        // spaces into one query.
        List<ClueHit> hits = KnowledgeDiscoveryHelper.getClueManager(ctx).searchClues(phrase.getTokens().stream().map(c -> toQuery(c)).collect(Collectors.joining(" ")), ctx, new Locale(lang));
        // Appends only the search time to the caller's list; filtering and grouping are not timed.
        collectDurations.add(Duration.between(before, Instant.now()));
        if (LOGGER.isDebugEnabled()) {
            hits.forEach(h -> LOGGER.debug(h.getClue().getText() + "|" + h.getClue().getConceptID()));
        }
        // Groups by concept ID, so every group list is non-empty.
        return hits.stream()
                .filter(h -> AbstractClassificationStep.inDetectedDomains(ontologies, h.getClue().getConceptID()))
                .collect(Collectors.groupingBy(h -> {
                    Clue c = h.getClue();
                    return c.getConceptID();
                }));
    }

    public static Map<String, List<ClueHit>> collectHits(PhraseInfo phrase, List<Duration> collectDurations, RequestContext ctx, List<Ontology<OWLOntology>> ontologies) {
        try {
            // Any exception is logged by message only, and the caller receives an empty map.
            return collectHits(ctx.locale.getLanguage(), phrase, collectDurations, ctx, ontologies);
        } catch (Exception ex) {
            LOGGER.error(ex.getLocalizedMessage());
            return Collections.emptyMap();
        }
    }

    private static String toQuery(TokenInfo c) {
        // Example: text "running" with lemma "run" yields "running run"; a lemma equal to the text
        // ignoring case yields the text alone.
        return !c.getText().equalsIgnoreCase(c.getLemma()) && !IGNORABLE_LEMMAS.contains(c.getLemma()) ? c.getText() + " " + c.getLemma() : c.getText();
    }

    public static CompletableFuture<Map<String, List<ClueHit>>> collectHitsAsync(String lang, PhraseInfo phrase, RequestContext ctx, List<Ontology<OWLOntology>> ontologies) {
        // Unlike collectHits, records no duration; search failures surface through the returned
        // future.
        CompletableFuture<List<ClueHit>> hitsF = KnowledgeDiscoveryHelper.getClueManager(ctx).searchCluesAsync(phrase.getTokens().stream().map(c -> toQuery(c)).collect(Collectors.joining(" ")), ctx, new Locale(lang));
        CompletableFuture<Map<String, List<ClueHit>>> mapF = hitsF.thenApply(hits -> hits.stream()
                .filter(h -> AbstractClassificationStep.inDetectedDomains(ontologies, h.getClue().getConceptID()))
                .collect(Collectors.groupingBy(h -> {
                    Clue c = h.getClue();
                    return c.getConceptID();
                })));
        return mapF;
    }

    public static CompletableFuture<Map<String, List<ClueHit>>> collectHitsAsync(PhraseInfo phrase, RequestContext ctx, List<Ontology<OWLOntology>> ontologies) {
        return collectHitsAsync(ctx.locale.getLanguage(), phrase, ctx, ontologies);
    }

    public static Collection<ClueHit> computeCandidates(final PhraseInfo phrase, Map<String, List<ClueHit>> groups) {
        // The substring test is case-sensitive and also matches words that merely contain "any";
        // each matching hit gains 1%.
        groups.entrySet()
                .stream()
                .flatMap(e -> e.getValue().stream())
                .filter(h -> h.getClue().getText().contains("any")).forEach(h -> h.setScore(h.getScore() * 1.01f));

        // Puts each group's best hit first, so get(0) below is the top hit.
        groups.entrySet().forEach(e -> e.getValue().sort(Comparator.comparing(ClueHit::getScore).reversed()));
        List<Map.Entry<String, List<ClueHit>>> listGroup = new ArrayList<>(groups.entrySet());

        // Orders concepts by their best pre-custom score, descending.
        listGroup.sort((e1, e2) -> Float.compare(e2.getValue().get(0).getScore(), e1.getValue().get(0).getScore()));

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(CommonJAXBHelper.marshalToJSON(phrase));
            LOGGER.debug("all candidateHits before custom scoring:");
            listGroup.stream().flatMap(e -> e.getValue().stream()).map(h -> serialize(h)).forEach(LOGGER::debug);
        }

        // Insertion order is kept, which the neighbour check in allSimilarRelevancy relies on.
        Map<String, ClueHit> candidateHits = new LinkedHashMap<>();

        listGroup.forEach(e -> {
            // Concept IDs are unique keys, so each put adds one top hit per concept.
            ClueHit hit = candidateHits.put(e.getKey(), e.getValue().get(0));
        });

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("eliminated low score hits before custom scoring:");
            candidateHits.values().stream().map(e -> serialize(e)).forEach(LOGGER::debug);
        }

        if (candidateHits.size() >= 1) {
            // Clues with blank lexical info keep their score unchanged.
            candidateHits.entrySet().stream().filter(e -> !StringUtils.isBlank(e.getValue().getClue().getTextLexicalInfo())).forEach(e -> {
                simpleCustomScoring(phrase, e.getValue());
            });
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("candidateHits after custom scoring:");
            candidateHits.values().stream().map(e -> serialize(e)).forEach(LOGGER::debug);
        }

        // Stays null when there are no candidates, so callers receive null rather than an empty
        // collection.
        Collection<ClueHit> results = null;
        if (!candidateHits.values().isEmpty()) {
            LOGGER.debug(String.format("candidates for [%s] BEFORE pruning =>", phrase.getText()));

            if (LOGGER.isDebugEnabled()) {
                // Logs only the short form of each concept IRI.
                LOGGER.debug(candidateHits.values().stream().map(v -> IRI.create(v.getClue().getConceptID().trim()).getShortForm()).collect(Collectors.joining(", ")));
            }
            // Pruning decisions use the scores after custom scoring.
            results = isRequirePruning(candidateHits, phrase.getText()) ? pruning(candidateHits) : candidateHits.values();

            LOGGER.debug(String.format("candidates for [%s] AFTER pruning =>", phrase.getText()));
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(results.stream().map(v -> IRI.create(v.getClue().getConceptID().trim()).getShortForm()).collect(Collectors.joining(", ")));
            }
        }

        return results;
    }
}
