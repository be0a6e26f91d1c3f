/*
 * Turns scored target candidates into a target FieldsRecommendation sorted by confidence and
 * stores it on the context. Each candidate with a non-negative stats score has that score squashed
 * below 1 and blended with its concept score. Candidates with a negative score, as
 * NumericMetadataEvaluation assigns to degenerated fields, are dropped with an info log. The
 * candidates are updated in place before being copied into records.
 */
package com.ibm.smarts.fields.recommender.core.targets;

import com.ibm.smarts.fields.recommender.core.AnalysisStep;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.FieldsRecommendationType;
import com.ibm.smarts.schema.util.Builder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ensemble does the aggregation
 */
public class Emsemble implements AnalysisStep<TargetsAnalysisContext> {
    private static final Logger LOGGER = LoggerFactory.getLogger(Emsemble.class);
    @Override
    public void execute(@Nonnull TargetsAnalysisContext tac) {
        FieldsRecommendation recommendation = Builder.create(FieldsRecommendation.class).with(fr -> fr.setType(FieldsRecommendationType.TARGET)).build();

        List<FieldRecommendationRecord> records = new ArrayList<>(tac.getTargetCandidates().size());

        tac.getTargetCandidates().forEach(t -> {
            if (Float.compare(t.getStatsScore(), 0.0f) >= 0) {
                // E.g. a stats score of 0.5 becomes 1 - e^-0.5 ≈ 0.39; with a concept score of
                // 0.8, confidence is 0.8·0.3 + 0.39·0.7 ≈ 0.52.
                t.setStatsScore((float) (1.0 - Math.exp(-t.getStatsScore())));
                t.setConfidence((float) (t.getConceptScore() * 0.3 + t.getStatsScore() * 0.7));

                // fields from global calculations get their confidence doubled, capped at 1.0
                if ("_global_calculations".equals(t.getTableID())) {
                    // E.g. 0.52 doubles to 1.04 and is stored as 1.0.
                    t.setConfidence((float) Math.min(1.0, 2 * t.getConfidence()));
                }

                records.add(Builder.create(FieldRecommendationRecord.class)
                        .with(frr -> frr.setFieldID(t.getField().getId()))
                        .with(frr -> frr.setFieldIDForExpression(t.getField().getIdForExpression()))
                        .with(frr -> frr.setTableID(t.getTableID()))
                        .with(frr -> frr.setConfidence(t.getConfidence())).build());
            } else {
                LOGGER.info("purged field [{}] in dataset [{}]", t.getField().getId(), t.getTableID());
            }
        });

        // Highest confidence comes first.
        List<FieldRecommendationRecord> results = records.stream().sorted(Comparator
                .comparing(FieldRecommendationRecord::getConfidence).reversed()
                // order by field id to make deterministic order of fields with the same confidence score
                .thenComparing(FieldRecommendationRecord::getFieldID)).collect(Collectors.toList());
        recommendation.getRecommendedFields().addAll(results);
        // TargetsDiscoverer returns this recommendation through getFieldsRecommendation.
        tac.setRecommenddation(recommendation);

    }
}
