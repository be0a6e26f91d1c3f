/*
 * Pipeline step that fills the context's candidate map with columns linked to influencer concepts,
 * in two passes over the joinable datasets. The first pass matches each in-scope column's semantic
 * concepts against the flattened influencer concept map. The second pass takes member columns of
 * logical groups whose own concept is an influencer. Columns in the target's table must pass a
 * correlation check, while those from other tables are admitted. Both passes add through
 * addInfluentialCandidate, so a column found twice keeps its highest-scoring entry.
 */
package com.ibm.smarts.fields.recommender.core.influencers;

import com.ibm.smarts.fields.recommender.core.AbstractAnalysisStep;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfluencersCandidateCollection extends AbstractAnalysisStep<InfluencersAnalysisContext> {
    private static final Logger LOGGER = LoggerFactory.getLogger(InfluencersCandidateCollection.class);
    /**
     * Group members whose attribute concept is one of these two are skipped in collectAttributes.
     */
    private static final List<String> IGNOREALBE_ATTRIBUTES = Arrays.asList("http://www.ibm.com/ontologies/waca/domain/common#Description",
            "http://www.ibm.com/ontologies/waca/domain/common#RowIdentifier");

    @Override
    public void execute(@Nonnull InfluencersAnalysisContext rfac) {
        Instant start = Instant.now();
        collectRelatedFieldsCandidates(rfac);
        LOGGER.info("collectRelatedFieldsCandidates takes [{}] ms", Duration.between(start, Instant.now()).toMillis());
        Instant startAttr = Instant.now();
        collectAttributes(rfac);
        LOGGER.info("collectAttributes takes [{}] ms", Duration.between(startAttr, Instant.now()).toMillis());
        LOGGER.info("Total elasped time for InfluencersCandidateCollection is [{}] ms", Duration.between(start, Instant.now()).toMillis());
    }

    private void collectRelatedFieldsCandidates(InfluencersAnalysisContext rfac) {
        // Computed once and reused for every dataset.
        Map<String, Entry<String, Float>> flattenChildren = rfac.getFlattenInfluencerConceptChildren();

        getJoinableDatasets(rfac).forEach(ds -> {
            Map<Pair<String, String>, BivariateStatistics> bvMap = getBVMapAndStoreIfAbsent(rfac,  ds);
            SmartsModuleUtil.getFlattenedColumns(ds).stream()
                    .filter(col -> rfac.isInScope(ds.getId(), toFieldUID(col.getId(), ds.getId()), col))
                    .forEach(col -> {
                // A column can match several influencer entries; the set keeps each distinct
                // origin entry once.
                Set<Entry<String, Float>> matches = getMatchingConcepts(col.getSemanticInfo().getConcepts(), flattenChildren);
                // The correlation lookup runs once per column and only when it has a match.
                boolean cor = !matches.isEmpty() &&isOKCorrelated(col, rfac, ds, bvMap);
                matches.forEach(entry -> {
                    if (cor) {
                        rfac.addInfluentialCandidate(col, entry, toFieldUID(col.getId(), ds.getId()), ds.getId());
                        LOGGER.info("Added influential column [{}] in dataset [{}] to target [{}]", col.getId(), ds.getId(), rfac.getTargetFieldID());
                    }
                });
            });
        });
    }

    /**
     * Maps each concept to the influencer entry it was flattened to, skipping concepts with no
     * entry.
     */
    private Set<Entry<String, Float>> getMatchingConcepts(List<ConceptInfo> concepts, Map<String, Entry<String, Float>> flattenChildren) {
        Set<Entry<String, Float>> matching = new HashSet<>(concepts.size());
        for (ConceptInfo concept : concepts) {
            Entry<String, Float> matched = flattenChildren.get(concept.getConceptID());
            if (matched != null) {
                matching.add(matched);
            }
        }
        return matching;
    }

    private boolean isOKCorrelated(ColumnInfo col, InfluencersAnalysisContext rfac, DatasetInfo ds, Map<Pair<String, String>, BivariateStatistics> bvMap) {
        // Columns from other tables, or datasets without bivariate statistics, are accepted
        // without any check.
        if (!rfac.getTargetFieldTableID().equals(ds.getId()) || (bvMap == null || bvMap.isEmpty())) {
            LOGGER.info("Add candidates from joined table [{}]", ds.getId());
            return true;
        }
        BivariateStatistics bvValue = bvMap.get(new Pair<>(rfac.getTargetFieldID(), col.getId()));
        if (bvValue == null) {
            // The statistics key is an ordered pair, so the reversed pair is tried as well.
            bvValue = bvMap.get(new Pair<>(col.getId(), rfac.getTargetFieldID()));
        }
        // Passes when the inherited range check accepts the correlation, or when the target is a
        // measure calculation regardless of correlation.
        return valueInRange(bvValue, rfac, CORR_MEASURE)  || isMeasureCalculation(rfac.getTargetField());
    }

    private void collectAttributes(InfluencersAnalysisContext rfac) {
        getJoinableDatasets(rfac).forEach(ds -> {
            Map<Pair<String, String>, BivariateStatistics> bvMap = getBVMapAndStoreIfAbsent(rfac,  ds);
            ds.getLogicalGroups().stream()
            .filter(g -> Optional.ofNullable(rfac.getInfluencerConceptMap().get(g.getConcept().getConceptID())).isPresent())
            .forEach(g -> {
                String conceptID = g.getConcept().getConceptID();
                Float score = rfac.getInfluencerConceptMap().get(conceptID);
                g.getMember().stream().filter(m -> !IGNOREALBE_ATTRIBUTES.contains(m.getAttribute().getConceptID())).forEach(m -> {
                    // The member's column must exist and be in scope; otherwise the lookup yields
                    // null and the member is skipped.
                    ColumnInfo col = SmartsModuleUtil.getFlattenedColumns(ds).stream()
                            .filter(c -> m.getColumnId().equals(c.getId()))
                            .filter(c -> rfac.isInScope(ds.getId(), toFieldUID(c.getId(), ds.getId()), c))                    
                            .findFirst().orElse(null);
                    if (col != null && isOKCorrelated(col, rfac, ds, bvMap)) {
                        // Scored with the group concept's influencer score rather than a concept
                        // of the column.
                        rfac.addInfluentialCandidate(col, conceptID, score.floatValue(), toFieldUID(col.getId(), ds.getId()), ds.getId());
                        LOGGER.info("Added influential column [{}] from attribute in dataset [{}] for target [{}]", col.getId(), ds.getId(), rfac.getTargetFieldID());
                    }
                });
            });
        });
    }
}
