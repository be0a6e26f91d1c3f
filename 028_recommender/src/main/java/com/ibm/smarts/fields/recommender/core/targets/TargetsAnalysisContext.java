/*
 * Holds per-request state for target discovery: on top of the base analysis context, it keeps the
 * candidate fields, keyed by field UID, that the pipeline steps create, score and turn into a
 * recommendation. TargetsCandidateDiscovery fills the map, and NumericMetadataEvaluation and
 * Emsemble update the candidates in place. Emsemble stores the result through setRecommenddation,
 * and dispose clears candidates and scope filters after a run.
 */
package com.ibm.smarts.fields.recommender.core.targets;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.core.BaseFieldsAnalysisContext;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.SmartsModule;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class TargetsAnalysisContext extends BaseFieldsAnalysisContext{
    /**
     * Keyed by field UID, so adding a second candidate with the same UID replaces the first.
     */
    private Map<String, TargetCandidate> targetCandiatesMap = new HashMap<>(0);

    public TargetsAnalysisContext(RequestContext reqCtx, SmartsModule sModule, AnalysisScope scope,
            Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap) {
        super(reqCtx, sModule, scope, bivariatesMap);
    }


    Map<String, TargetCandidate> getTargetCandiatesMap() {
        return targetCandiatesMap;
    }

    /**
     * Returns the map's live values view, whose order HashMap does not define; Emsemble sorts its
     * output, so the final order does not depend on it.
     */
    Collection<TargetCandidate> getTargetCandidates() {
        return targetCandiatesMap.values();
    }

    void addTargetCandidate(ColumnInfo col, String fieldUID, String dsID) {
        targetCandiatesMap.put(fieldUID, new TargetCandidate(col, dsID));
    }

    /**
     * The stored recommendation is not cleared, so a result obtained before dispose stays usable.
     */
    void dispose() {
        targetCandiatesMap.clear();
        scopedTableIDFilter.clear();
        scopedFieldIDFilter.clear();
    }

    void setRecommenddation(FieldsRecommendation recommendation) {
        this.fieldsRecommendation = recommendation;
    }

    /**
     * Scores for one candidate field: conceptScore comes from semantic metadata and statsScore
     * from statistics, where a negative value marks a field to be purged. Emsemble blends the two
     * into confidence.
     */
    static class TargetCandidate {
        private ColumnInfo field;
        private String tableID;
        private float conceptScore;
        private float statsScore;
        private float confidence;
        /**
         * Counts columns whose bivariate with this field is in range; NumericMetadataEvaluation
         * divides it by the column count, e.g. 3 of 12 gives a stats score of 0.25.
         */
        private AtomicInteger counter = new AtomicInteger();

        TargetCandidate(ColumnInfo col, String dsID) {
            this.field = col;
            this.tableID = dsID;
            // Requires non-null semantic info, which TargetsCandidateDiscovery checks before
            // adding. The score is the highest confidence among concepts of the common-domain
            // ontology, or 0 when there are none.
            Optional<ConceptInfo> concept = 
                    col.getSemanticInfo().getConcepts().stream().filter(c -> ConceptsUtil.getOntologyId(c)
                            .equals("http://www.ibm.com/ontologies/waca/domain/common"))
                    .max(Comparator.comparing(ConceptInfo::getConfidence));
            this.conceptScore = concept.map(ConceptInfo::getConfidence).orElse(0f);
        }

        String getTableID() {
            return tableID;
        }
        float getConceptScore() {
            return conceptScore;
        }

        void setConceptScore(float conceptScore) {
            this.conceptScore = conceptScore;
        }
        float getStatsScore() {
            return statsScore;
        }
        void setStatsScore(float statsScore) {
            this.statsScore = statsScore;
        }
        float getConfidence() {
            return confidence;
        }
        void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        ColumnInfo getField() {
            return field;
        }


        void setField(ColumnInfo field) {
            this.field = field;
        }
        @Override
        public String toString() {
            // Printed when TargetsCandidateDiscovery logs the candidate collection.
            return "TargetCandidate [field=" + field.getId() + ", conceptScore=" + conceptScore + ", statsScore=" + statsScore + ", confidence=" + confidence
                    + "]";
        }
        public AtomicInteger getCounter() {
            return counter;
        }
        public void setCounter(AtomicInteger counter) {
            this.counter = counter;
        }
    }
}
