/*
 * Holds the per-request state of an influencer recommendation for one target field: the resolved
 * target column, the datasets that may be joined, tuning overrides, a map of influencer concept
 * IDs to scores, and the candidate columns keyed by field UID. The constructors resolve the target
 * and the joinable datasets, with the target looked up first because the join logic reads its
 * table ID. Pipeline steps then store influencer concepts, expand them through the concept
 * registry with getFlattenInfluencerConceptChildren, and add candidates, which are merged per
 * field UID. setCanContinue(false) installs an empty recommendation, and dispose clears the shared
 * collections once a run ends.
 */
package com.ibm.smarts.fields.recommender.core.influencers;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.RecommendationStatus;
import com.ibm.smarts.fields.recommender.core.BaseFieldsAnalysisContext;
import com.ibm.smarts.fields.recommender.core.exceptions.IFRInvalidInputException;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.FieldsRecommendationType;
import com.ibm.smarts.schema.InfluencerTuningParams;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.Builder;
import com.ibm.smarts.schema.util.OntologyCommon;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfluencersAnalysisContext extends BaseFieldsAnalysisContext {
    private String               targetFieldID;
    private String               targetFieldTableID;
    private ColumnInfo           targetField;
    /**
     * Concept ID to influencer score; storeInfluencialConceptMap replaces the reference rather
     * than copying entries into it.
     */
    private Map<String, Float>   influencerConceptMap; 
    /**
     * At most one candidate per field UID; both add paths merge into an existing entry instead of
     * keeping duplicates.
     */
    private Map<String, InfluencerCandidate> candidatesMap;

    private List<ConceptInfo>    targetConcepts;
    /**
     * IDs of the target concepts that are not common concepts, derived in setTargetConcepts.
     */
    private List<String>         specificTargetConcepts;
    /**
     * Checked by the discoverer before each step; clearing it through setCanContinue also installs
     * an empty recommendation.
     */
    private boolean              canContinue = true;
    private boolean              resolvedJoin = false;
    private static final Logger LOGGER = LoggerFactory.getLogger(InfluencersAnalysisContext.class);

    /**
     * Takes the target IDs as given, with no column lookup, so targetField stays null and no
     * bivariate map is passed to the base class.
     */
    public InfluencersAnalysisContext(RequestContext reqCtx, SmartsModule sModule, String tfID, String ttID, AnalysisScope scope) {
        super(reqCtx, sModule, scope, null);

        this.targetFieldID      = tfID;
        this.targetFieldTableID = ttID;

        initOthers();
        // The cast selects the List overload, since a bare null would match both resolveJoin
        // signatures; with a null list only the target table and the single-dataset rule apply.
        resolveJoin(sModule, (List<String>)null);
    }

    public InfluencersAnalysisContext(RequestContext reqCtx, SmartsModule smartsModule, String targetIdForExpression,
            AnalysisScope scope, InfluencerTuningParams tuningParams, Set<String> joinableTables,
            Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap) {
        super(reqCtx, smartsModule, scope, bivariatesMap);

        // Must run before resolveJoin, which reads targetFieldTableID; it throws
        // IFRInvalidInputException when the target cannot be found.
        lookUpTargetColumn(targetIdForExpression);
        initOthers();
        resolveJoin(smartsModule, joinableTables);
        
        // Without tuning params the inherited defaults stay in force.
        if (null != tuningParams) {
            populateTuningParams(tuningParams);
        }
    }

    public InfluencersAnalysisContext(RequestContext reqCtx, SmartsModule smartsModule, String targetIdForExpression,
            AnalysisScope scope, InfluencerTuningParams tuningParams, List<String> relatedFields,
            Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap) {
        super(reqCtx, smartsModule, scope, bivariatesMap);

        // Same order as the Set-based constructor, but related fields are resolved to columns, so
        // their datasets become joinable.
        lookUpTargetColumn(targetIdForExpression);
        initOthers();
        resolveJoin(smartsModule, relatedFields);
        
        if (null != tuningParams) {
            populateTuningParams(tuningParams);
        }
    }

    @Deprecated
    private void resolveJoin(SmartsModule sModule, Set<String> joinableTables) {
        if (!"_global_calculations".equals(targetFieldTableID)) {
            joinableDatasets.add(targetFieldTableID);
        }
        if (sModule.getDatasets().size() == 1) {
            resolvedJoin = true;
        }
        if (joinableTables != null) {
            joinableDatasets.addAll(joinableTables);
            resolvedJoin = true;
        }
    }

    /**
     * Each related field ID is looked up in allFieldsMap; unknown IDs and _global_calculations
     * columns are dropped. For example, ["a","b"] with only "a" known adds just a's dataset and
     * records a in relatedFieldsMap under its expression ID.
     */
    void resolveJoin(SmartsModule sModule, List<String> rFields) {
        if (!"_global_calculations".equals(targetFieldTableID)) {
            joinableDatasets.add(targetFieldTableID);
        }
        
        if (sModule.getDatasets().size() == 1) {
            resolvedJoin = true;
        }
        if (rFields != null) {
            List<Column> columns = rFields.stream().map(allFieldsMap::get)
                    .filter(Objects::nonNull)
                    .filter(t -> !"_global_calculations".equals(t.getDatasetID()))
                    .collect(Collectors.toList());
            getJoinableTables(columns);
            columns.forEach(col -> {
                Column column = relatedFieldsMap.put(col.getColumnInfo().getIdForExpression(), col);
            });
            // Any non-null list marks the join resolved, even when every ID was dropped.
            resolvedJoin = true;
        }
    }

    private void getJoinableTables(List<Column> columns) {
        // Grouping by dataset ID and keeping the key set yields each distinct dataset once.
        Set<String> tables = columns.stream().collect(Collectors.groupingBy(Column::getDatasetID)).keySet();
        joinableDatasets.addAll(tables);
    }

    boolean isResolvedJoin() {
        return resolvedJoin;
    }

    /**
     * Each tuning value overrides the inherited field only when it is non-null; null values leave
     * the default untouched.
     */
    private void populateTuningParams(InfluencerTuningParams tuningParams) {
        if (null != tuningParams.isAllowCategoryTarget()) {
            allowCategoryTarget = tuningParams.isAllowCategoryTarget();
        }
        
        if (null != tuningParams.isIncludeCorrelatedMeasure()) {
            includeCorrelatedMeasure = tuningParams.isIncludeCorrelatedMeasure();
        }
        
        if (null != tuningParams.isNoCorrelationLimit()) {
            noCorrelationLimit = tuningParams.isNoCorrelationLimit();
        }
        
        if (null != tuningParams.getCorrelationLowerLimit()) {
            correlationLowerLimit = tuningParams.getCorrelationLowerLimit();
        }
        
        if (null != tuningParams.getCorrelationUpperLimit()) {
            correlationUpperLimit = tuningParams.getCorrelationUpperLimit();
        }
        
        if (null != tuningParams.getSemanticDelta()) {
            semanticDelta = tuningParams.getSemanticDelta();
        }
        
        if (null != tuningParams.getSemanticRelavenceThreshold()) {
            semanticRelavenceThreshold = tuningParams.getSemanticRelavenceThreshold();
        }
            
        // Applied after all overrides, so a true noCorrelationLimit forces semanticDelta to 0 even
        // when a delta was supplied.
        if (noCorrelationLimit) {
            semanticDelta = 0.0f;
        }        
    }

    private void initOthers() {
        influencerConceptMap    = new HashMap<>(0);
        candidatesMap           = new HashMap<>(0);
    }

    /**
     * A blank or unknown ID throws INVALID_TARGET_FIELD; on success the ID, table ID and column
     * info all come from the same column.
     */
    private void lookUpTargetColumn(String tfIDForExpression) {
        if (!StringUtils.isBlank(tfIDForExpression)) {
            Column col = allFieldsMap.get(tfIDForExpression);
            if (col != null) {
                targetFieldID = col.getColumnInfo().getId();
                targetFieldTableID = col.getDatasetID();
                targetField = col.getColumnInfo();
                return;
            }
        }
        throw new IFRInvalidInputException(RecommendationStatus.INVALID_TARGET_FIELD);
    }

    Map<String, InfluencerCandidate> getCandidatesMap() {
        return candidatesMap;
    }

    Collection<InfluencerCandidate> getInfluencersCandidates() {
        return candidatesMap.values();
    }

    String getTargetFieldID() {
        return targetFieldID;
    }

    public String getTargetFieldTableID() {
        return targetFieldTableID;
    }

    ColumnInfo getTargetField() {
        return targetField;
    }

    void storeInfluencialConceptMap(Map<String, Float> influencerConceptMap) {
        setInfluencerConceptMap(influencerConceptMap);
    }

    List<ConceptInfo> getTargetConcepts() {
        return targetConcepts;
    }

    List<String> getSpecificTargetConcepts() {
        return specificTargetConcepts;
    }

    /**
     * concepts must be non-null: it is streamed for logging and stored, and specificTargetConcepts
     * is then derived from it.
     */
    void setTargetConcepts(List<ConceptInfo> concepts) {
        LOGGER.info("Target Concepts: ");
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(concepts.stream().map(ConceptsUtil::getConceptName).collect(Collectors.joining(", ")));
        }
        this.targetConcepts = concepts;
        this.specificTargetConcepts = targetConcepts.stream().filter(c -> !OntologyCommon.getCommonConceptIDs().contains(c.getConceptID())).map(ConceptInfo::getConceptID).collect(Collectors.toList());
    }

    void addInfluentialCandidate(ColumnInfo col, Entry<String, Float> influentialConcept, String fieldUID, String tableID) {
        addInfluentialCandidate(col, influentialConcept.getKey(), influentialConcept.getValue(), fieldUID, tableID);
    }

    /**
     * The influential score is the influencer concept's confidence times the column's matching
     * concept confidence, for example 0.8 × 0.5 = 0.4. If the field UID already has a candidate,
     * the new one wins only with a strictly higher score and then inherits the old stats score; on
     * a tie the existing candidate stays. With no matching concept nothing is added.
     */
    void addInfluentialCandidate(ColumnInfo col, String conceptID, float confidance, String fieldUID, String tableID) {
        InfluencerCandidate can = new InfluencerCandidate(col, tableID);
        Optional<ConceptInfo> concept = getMatchingConcept(col, conceptID);
        if (concept.isPresent()) {
            float f = concept.get().getConfidence();
            can.setInfluentialScore(confidance * f);
            candidatesMap.compute(fieldUID, (k,v) -> {
                if (v == null) {
                    return can;
                }
                // choose the more influential one
                if (Float.compare(can.getInfluentialScore(), v.getInfluentialScore()) > 0) {
                    // get stat score from previous
                    can.setStatsScore(v.getStatsScore());
                    return can;
                }
                return v;
            });
        } else {
            LOGGER.warn("Column [{}] doesn't have the influential concepts : [{}]", col.getId(), CommonJAXBHelper.marshalToJSON(col.getSemanticInfo()));
        }
    }
    
    /**
     * Tries a direct match among the column's domain concepts first, then searches the ancestors
     * of each domain concept in turn; a column without semantic info never matches.
     */
    private Optional<ConceptInfo> getMatchingConcept(ColumnInfo col, String aConcept) {
        if (Objects.isNull(col.getSemanticInfo())) {
            return Optional.empty();
        }
        Optional<ConceptInfo> concept = getDomainConcepts(col).filter(c1 -> c1.getConceptID().equals(aConcept)).findFirst();
        if (concept.isPresent()) {
            return concept;
        }
        List<ConceptInfo> concepts = getDomainConcepts(col).collect(Collectors.toList());
        for (ConceptInfo c : concepts) {
            Optional<ConceptInfo> conceptFromParent = getMatchingConceptFromParent(c, aConcept);
            if (conceptFromParent.isPresent()) {
                return conceptFromParent;
            }
        }
        return Optional.empty();
    }

    private Stream<ConceptInfo> getDomainConcepts(ColumnInfo col) {
        // Concepts from the one fixed application ontology are excluded, so only domain concepts
        // are matched.
        return col.getSemanticInfo().getConcepts().stream()
            .filter(c -> !ConceptsUtil.getOntologyId(c).equals("http://www.ibm.com/ontologies/waca/application"));
    }

    /**
     * Depth-first search through registry parents. Each parent is turned into a ConceptInfo
     * carrying the starting concept's confidence, so an ancestor match scores like the column's
     * own concept.
     */
    private Optional<ConceptInfo> getMatchingConceptFromParent(ConceptInfo c, String aConcept) {
        Concept concept = ConceptsRegistry.instance().getConcept(c.getConceptID());
        if (concept.getParents().isEmpty()) {
            return Optional.empty();
        }
        List<Concept> parentConcepts = concept.getParents();
        for (Concept pc : parentConcepts) {
            if (aConcept.equals(pc.getIRI())) {
                return Optional.of(pc.toConceptInfo(c.getConfidence()));
            }
            Optional<ConceptInfo> conceptFromParent = getMatchingConceptFromParent(pc.toConceptInfo(c.getConfidence()), aConcept);
            if (conceptFromParent.isPresent()) {
                return conceptFromParent;
            }
        }
        return Optional.empty();
    }

    void addCorrlatedColumn(ColumnInfo col, String fieldUID, String tableID) {
        // No stats score is set, so it stays 0.
        InfluencerCandidate can = new InfluencerCandidate(col, tableID);
        addCandidate(fieldUID, can);

    }

    void addCorrlatedColumn(ColumnInfo col, String fieldUID, String tableID, float statsScore) {
        InfluencerCandidate can = new InfluencerCandidate(col, tableID);
        can.setStatsScore(statsScore);
        addCandidate(fieldUID, can);
    }

    /**
     * The new candidate always replaces an existing one but takes over its influential score. This
     * pairs with addInfluentialCandidate, which carries the stats score across, so both scores
     * survive merging.
     */
    private void addCandidate(String fieldUID, InfluencerCandidate can) {
        candidatesMap.compute(fieldUID,(k, v) -> {
            if (v == null) {
                return can;
            }
            can.setInfluentialScore(v.getInfluentialScore());
            return can;
        });
    }

    Map<String, Float> getInfluencerConceptMap() {
        return influencerConceptMap;
    }

    private void setInfluencerConceptMap(Map<String, Float> aMap) {
        this.influencerConceptMap = aMap;
    }

    boolean canContinue() {
        return this.canContinue;
    }
    
    void setCanContinue(boolean cont) {
        this.canContinue = cont;
        if (!canContinue) {
            createEmptyRecommendation();
        }
    }
    
    /**
     * Replaces the set reference; later additions go to the caller's set.
     */
    void setJoinableDatasets(Set<String> joinedDatasets) {
        this.joinableDatasets = joinedDatasets;
    }

    private void createEmptyRecommendation() {
        fieldsRecommendation = Builder.create(FieldsRecommendation.class)
                .with(fr -> fr.setType(FieldsRecommendationType.INFLUENCER))
                .with(FieldsRecommendation::getRecommendedFields)
                .build();
    }

    /**
     * Clears this context's maps and the inherited filters and maps, so the context cannot be
     * rerun; fieldsRecommendation is not cleared.
     */
    void dispose() {
        candidatesMap.clear();
        influencerConceptMap.clear();
        scopedTableIDFilter.clear();
        scopedFieldIDFilter.clear();
        joinableDatasets.clear();
        allFieldsMap.clear();
        relatedFieldsMap.clear();
    }

    void setRecommendation(FieldsRecommendation recommendation) {
        this.fieldsRecommendation = recommendation;
    }

    /**
     * One candidate column with its table, an influential score from concept matching, and a stats
     * score from correlation.
     */
    static class InfluencerCandidate {
        private ColumnInfo       field;
        private String           tableID;
        private float            influentialScore;
        private float            statsScore;
        private float            confidence;

        InfluencerCandidate(ColumnInfo col, String tid) {
            this.field = col;
            this.tableID = tid;
        }

        ColumnInfo getField() {
            return field;
        }

        void setField(ColumnInfo field) {
            this.field = field;
        }

        float getStatsScore() {
            return statsScore;
        }

        void setStatsScore(float statsScore) {
            this.statsScore = statsScore;
        }

        float getInfluentialScore() {
            return influentialScore;
        }

        void setInfluentialScore(float influentialScore) {
            this.influentialScore = influentialScore;
        }

        float getConfidence() {
            return confidence;
        }

        void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        String getTableID() {
            return tableID;
        }

        @Override
        public String toString() {
            return "InfluencerCandidate [field=" + field.getId() + ", tableID=" + tableID + ", influentialScore=" + influentialScore + ", statsScore=" + statsScore + ", confidence=" + confidence + "]"; 
        }
    }

    // maps each influencer concept and its descendants to the strongest originating influencer entry
    @SuppressWarnings("squid:S3013")
    Map<String, Entry<String, Float>> getFlattenInfluencerConceptChildren() {
        // An entry is replaced only by a strictly stronger one. With A=0.9 and B=0.6 both parents
        // of C, C ends up mapped to A's entry in either iteration order. The strict comparison
        // also stops the recursion when a concept already holds an equal-scored origin, so a
        // concept reached again is not re-expanded.
        Map<String, Float> m = getInfluencerConceptMap();
        Map<String, Entry<String, Float>> children = new HashMap<>();
        m.entrySet().forEach(entry -> {
            Entry<String, Float> value = children.get(entry.getKey());
            if (value == null || Float.compare(value.getValue(), entry.getValue()) < 0) {
                children.put(entry.getKey(), entry);
                getFlattenInfluencerConceptChildren(entry.getKey(), children, entry);
            }
        });
        return children;
    }

    @SuppressWarnings("squid:S3013")
    private void getFlattenInfluencerConceptChildren(String key, Map<String, Entry<String, Float>> children, Entry<String, Float> origin) {
        ConceptsRegistry.instance().getConceptChildren(key).forEach(child -> {
            Entry<String, Float> value = children.get(child.getIRI());
            if (value == null ||Float.compare(value.getValue(), origin.getValue()) < 0) {
                children.put(child.getIRI(), origin);
                getFlattenInfluencerConceptChildren(child.getIRI(), children, origin);
            }
        });

    }
}
