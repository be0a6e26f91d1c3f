/*
 * Ranks candidate fields for related visualizations and records which pairs of columns the
 * recommender reports as influencing each other. The constructor builds a narrowed scope holding
 * up to 20 domain-concept fields per dataset. getTopInterestingFields fetches module-wide
 * interesting fields and passes each one to addPotentiallyInterestingField, which queries its
 * influencers and stores each pair in both directions in influencersMap.
 * getOrderedInterestingFields, wouldBeViolated and getInterestingnessConfidence then read that
 * map. Every recommender call adds its wall-clock time to one shared budget, and the same
 * bivariatesMap instance is passed to each call.
 */
package com.ibm.smarts.relatedvisualizations.rules;

import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.model.QuickAccessSmartsModule;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.relatedvisualizations.util.RelatedVisualizationCandidate;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.InScopeTable;
import com.ibm.smarts.schema.InfluencerTuningParams;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelatedFieldsRule {

    private static final Logger LOGGER = LoggerFactory.getLogger(RelatedFieldsRule.class);

    private InterestingFieldsRecommender recommender;

    /**
     * Stays null until the first influencer query runs, and the readers treat null as "no
     * relations known". Each pair is stored under both columns and points to the same record, so
     * the map is symmetric.
     */
    private Map<ColumnIdentifier, Map<ColumnIdentifier, FieldRecommendationRecord>> influencersMap = null;
    /**
     * Field ids already sent to recommendInfluencers, so each field is queried at most once per
     * instance.
     */
    private Set<String> influencerCalls = null;

    private RequestContext requestContext = null;
    private SmartsModule smartsModule = null;
    /**
     * Null until getTopInterestingFields reaches the recommender;
     * calcModuleInterestingFieldCandidates uses that null to trigger the query lazily.
     */
    private FieldsRecommendation moduleInterestingFields = null;
    private QuickAccessSmartsModule columnIdentifierMap;
    private Set<String> joinableTableIds = null;
    private AnalysisScope scopeNarrowedToDomainConceptFields;

    /**
     * Caps how many fields per dataset go into the narrowed scope, not how many influencers a
     * query may return.
     */
    private final int MAX_INFLUENCERS_TO_CONSIDER = 20;

    /**
     * Budget in milliseconds for recommender calls; zero or a negative value disables the limit.
     */
    private final long influencersTimeoutValue;

    /**
     * Counts only time spent inside recommender calls, measured around each call.
     */
    private long influencersTimeElapsed = 0l;

    private InfluencerTuningParams influencerParams = null;

    private Map<String, Map<Pair<String, String>, BivariateStatistics>> bivariatesMap;

    public RelatedFieldsRule(InterestingFieldsRecommender ifr, RequestContext rc, SmartsModule sm, QuickAccessSmartsModule ciMap, Set<String> joinableTables,
            long timeoutValue) {
        recommender = ifr;
        requestContext = rc;
        smartsModule = sm;
        columnIdentifierMap = ciMap;
        joinableTableIds = joinableTables;
        // Built once here; if no dataset has a qualifying column, the scope is empty and both
        // recommender entry points return without calling out.
        scopeNarrowedToDomainConceptFields = buildAnalysisScopeDomainConceptFields(sm);
        influencersTimeoutValue = timeoutValue;
        influencersTimeElapsed = 0;
        // Allows category targets, sets the correlation upper limit to 1.0 and the semantic delta
        // to 0 for every influencer query made by this instance.
        influencerParams = new InfluencerTuningParams();
        influencerParams.setAllowCategoryTarget(true);
        influencerParams.setCorrelationUpperLimit(1.0f);
        influencerParams.setSemanticDelta(0.0f);
        bivariatesMap = new HashMap<>();
        influencerCalls = new HashSet<>();
    }

    /**
     * Need to find all columns that have domain/common concept and confidence greater than 0
     * @param smartsModule
     * @return a scope holding, per dataset, its highest-confidence domain concept fields
     */

    private AnalysisScope buildAnalysisScopeDomainConceptFields(SmartsModule smartsModule) {
        AnalysisScope scope = new AnalysisScope();
        for (DatasetInfo ds : smartsModule.getDatasets()) {
            InScopeTable table = new InScopeTable();
            table.setTableID(ds.getId());
            List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(ds);
            List<Pair<ColumnInfo, Float>> domainConceptColumns = new ArrayList<>();
            // A confidence of 0 means no qualifying concept, so such columns never enter the
            // scope. Example: columns A at 0.9, B at 0.0 and C at 0.4 yield the scope list A, C.
            for (ColumnInfo ci : columns) {
                float conf = getDomainConceptConfidence(ci);
                if (conf > 0.0) {
                    Pair<ColumnInfo, Float> pair = new Pair<ColumnInfo, Float>(ci, conf);
                    domainConceptColumns.add(pair);
                }
            }
            // Sort in descending score order
            sort(domainConceptColumns);
            // Add the top 20 fields
            for (int ii = 0; ii < MAX_INFLUENCERS_TO_CONSIDER && ii < domainConceptColumns.size(); ii++) {
                table.getInScopeFieldIDs().add(domainConceptColumns.get(ii).getFirst().getId());
            }
            // Datasets with no qualifying column are left out entirely rather than added as empty
            // tables.
            if (!table.getInScopeFieldIDs().isEmpty()) {
                scope.getInScopeTables().add(table);
            }
        }
        return scope;
    }

    private void sort(List<Pair<ColumnInfo, Float>> candidates) {
        // Negating compareTo gives descending confidence; Collections.sort is stable, so equal
        // confidences keep their column order.
        Collections.sort(candidates, (Pair<ColumnInfo, Float> pair1, Pair<ColumnInfo, Float> pair2) -> {
            Float valA = pair1.getSecond();
            Float valB = pair2.getSecond();
            return -1 * valA.compareTo(valB);
        });
    }

    private float getDomainConceptConfidence(ColumnInfo field) {
        float domainConfidence = 0.0f;
        // Takes the highest confidence among concepts from the common domain ontology, matched by
        // exact id, skipping the generic names rejected by isUninteresting.
        for (ConceptInfo ci : field.getSemanticInfo().getConcepts()) {
            if (ConceptsUtil.getOntologyId(ci).equals("http://www.ibm.com/ontologies/waca/domain/common") && !isUninteresting(ConceptsUtil.getConceptName(ci))) {
                if (ci.getConfidence() > domainConfidence) {
                    domainConfidence = ci.getConfidence();
                }
            }
        }
        return domainConfidence;
    }

    private boolean isUninteresting(String conceptName) {
        // These generic concept names would match most columns, so they do not qualify a column
        // for the scope.
        return (conceptName.equals("Entity") || conceptName.equals("RowIdentifier") || conceptName.equals("Identifier") || conceptName.equals("Measure"));
    }

    public AnalysisScope getScopeNarrowedToDomainConceptFields() {
        return scopeNarrowedToDomainConceptFields;
    }

    /**
     * An n of zero or less means no cap. Only fields that addPotentiallyInterestingField actually
     * queries count toward n, so fields skipped as already checked do not use up the quota. The
     * smartsModule argument is used here, not the field.
     */
    public void getTopInterestingFields(SmartsModule smartsModule, int n) {
        if ((recommender == null) || (scopeNarrowedToDomainConceptFields.getInScopeTables().isEmpty()) || influencersTimeout()) {
            return;
        }
        long interestingStart = System.currentTimeMillis();
        moduleInterestingFields = recommender.recommendInterestingFields(requestContext, smartsModule, null, bivariatesMap);
        long interestingEnd = System.currentTimeMillis();
        influencersTimeElapsed += (interestingEnd - interestingStart);
        LOGGER.info("Related-vis called InterestingFields. Time elapsed = " + (interestingEnd - interestingStart) + " ms. Num results = " +
                moduleInterestingFields.getRecommendedFields().size());
        int count = 0;
        for (FieldRecommendationRecord fieldRec : moduleInterestingFields.getRecommendedFields()) {
            // The budget is rechecked before each field, so a long list can stop partway once
            // earlier queries have used up the time.
            if (influencersTimeout()) {
                return;
            }
            if (addPotentiallyInterestingField(fieldRec.getFieldIDForExpression())) {
                count++;
                if ((n > 0) && (count >= n)) {
                    break;
                }
            }
        }
    }

    private boolean influencersTimeout() {
        // Strict comparison: with a budget of 1000 ms and exactly 1000 ms spent, one more call is
        // still allowed.
        return ((influencersTimeoutValue > 0) && (influencersTimeElapsed > influencersTimeoutValue));
    }

    /**
     * Fills mostInterestingSet as a side effect so the caller can skip these columns later. The
     * lazy query passes n on, so influencers are fetched for at most n fields. If n is zero or
     * less, the size check never matches after the first add, so every recommended field is taken.
     */
    private List<RelatedVisualizationCandidate> calcModuleInterestingFieldCandidates(Set<String> mostInterestingSet, int n) {
        List<RelatedVisualizationCandidate> mostInteresting = new ArrayList<>();
        if (moduleInterestingFields == null) {
            getTopInterestingFields(smartsModule, n);
        }
        if (moduleInterestingFields != null) {
            for (int ii = 0; ii < moduleInterestingFields.getRecommendedFields().size(); ii++) {
                String columnId = moduleInterestingFields.getRecommendedFields().get(ii).getFieldIDForExpression();
                RelatedVisualizationCandidate candidate = new RelatedVisualizationCandidate(columnId);
                candidate.setInterestingnessScore(Double.valueOf(moduleInterestingFields.getRecommendedFields().get(ii).getConfidence()), 2.0d);
                mostInteresting.add(candidate);
                mostInterestingSet.add(columnId);
                if (mostInteresting.size() == n) {
                    break;
                }
            }
        }
        return mostInteresting;
    }

    /**
     * Sums in float and widens to double only on return.
     */
    private double cumulativeConfidence(Map<ColumnIdentifier, FieldRecommendationRecord> fieldsMap) {
        Iterator<Map.Entry<ColumnIdentifier, FieldRecommendationRecord>> it = fieldsMap.entrySet().iterator();
        float accumulation = 0.0f;
        while (it.hasNext()) {
            Map.Entry<ColumnIdentifier, FieldRecommendationRecord> pair = it.next();
            accumulation += pair.getValue().getConfidence();
        }
        return accumulation;
    }

    /** Returns the influencer entries sorted by influencer count, then cumulative confidence (both descending), then column id */
    private List<Map.Entry<ColumnIdentifier, Map<ColumnIdentifier, FieldRecommendationRecord>>> getSortedInterestingFields() {
        if (influencersMap == null) {
            return new ArrayList<>();
        }
        List<Map.Entry<ColumnIdentifier, Map<ColumnIdentifier, FieldRecommendationRecord>>> sortableList = new ArrayList<>(influencersMap.entrySet());
        // Orders by number of linked columns, then by summed confidence, both descending, then by
        // column id ascending so ties sort the same way each time. Example: C with 5 links
        // precedes B with 3 links totalling 1.5, which precedes A with 3 links totalling 1.2.
        Collections.sort(sortableList, (o1, o2) -> {
            if (o1.getValue().size() < o2.getValue().size()) {
                return 1;
            }
            if (o1.getValue().size() > o2.getValue().size()) {
                return -1;
            }
            double conf1 = cumulativeConfidence(o1.getValue());
            double conf2 = cumulativeConfidence(o2.getValue());
            if (conf1 < conf2) {
                return 1;
            }
            if (conf2 < conf1) {
                return -1;
            }
            ColumnIdentifier key1 = o1.getKey();
            ColumnIdentifier key2 = o2.getKey();
            return key1.columnIdForExpression.compareTo(key2.columnIdForExpression);
        });
        return sortableList;
    }

    /**
     * Module-level interesting fields come first. Only when they number fewer than n are the
     * remaining slots filled from the influencer ranking, skipping columns already taken. When n
     * is zero or less, the early return hands back the whole first list.
     */
    public List<RelatedVisualizationCandidate> getOrderedInterestingFields(int n) {
        Set<String> mostInterestingSet = new HashSet<>();
        List<RelatedVisualizationCandidate> mostInteresting = calcModuleInterestingFieldCandidates(mostInterestingSet, n);
        if (mostInteresting.size() >= n) {
            return mostInteresting;
        }
        List<Map.Entry<ColumnIdentifier, Map<ColumnIdentifier, FieldRecommendationRecord>>> sortedFields = getSortedInterestingFields();
        int maxNumInfluencers = 0;
        for (int ii = 0; (ii < sortedFields.size()) && (mostInteresting.size() < n); ii++) {
            Map.Entry<ColumnIdentifier, Map<ColumnIdentifier, FieldRecommendationRecord>> entry = sortedFields.get(ii);
            String columnId = entry.getKey().columnIdForExpression;
            if (!mostInterestingSet.contains(columnId)) {
                // The reference is the first ranked entry not already taken, not necessarily the
                // first sorted entry. Because the list is sorted by link count, scores fall in (0,
                // 1]. Example: a reference with 5 links scores 1.0 and a later entry with 3 scores
                // 0.6. addToMap always inserts at least one link, so the divisor is never zero.
                if (maxNumInfluencers == 0) {
                    maxNumInfluencers = entry.getValue().size();
                }
                RelatedVisualizationCandidate candidate = new RelatedVisualizationCandidate(columnId);
                candidate.setInterestingnessScore(((double) entry.getValue().size()) / maxNumInfluencers);
                mostInteresting.add(candidate);
                mostInterestingSet.add(columnId);
            }
        }
        return mostInteresting;
    }

    /**
     * Returns true only when the recommender was actually queried, even if it found no
     * influencers. The budget is checked only before the call, so the final call may push elapsed
     * time past the limit.
     */
    public boolean addPotentiallyInterestingField(String fieldId) {
        if ((recommender == null) || (scopeNarrowedToDomainConceptFields.getInScopeTables().isEmpty()) || influencersTimeout() || alreadyCheckedInfluencersFor(fieldId)) {
            return false;
        }
        long influnecersStart = System.currentTimeMillis();
        Optional<JoinGraph> joinGraphOptional = com.ibm.smarts.common.util.SmartsModuleUtil.getJoinGraph(requestContext, smartsModule.getId());
        FieldsRecommendation fields;
        // With a join graph, candidates come from the columns related to fieldId through it;
        // otherwise the joinable table ids given to the constructor are passed instead.
        if ((joinGraphOptional.isPresent()) && (joinGraphOptional.get() != null)) {
            JoinGraph joinGraph = joinGraphOptional.get();
            List<String> relatedColumnIds = com.ibm.smarts.common.util.SmartsModuleUtil.getRelatedColumnIds(joinGraph, Arrays.asList(fieldId));
            fields = recommender.recommendInfluencers(requestContext, smartsModule, fieldId, scopeNarrowedToDomainConceptFields, influencerParams, relatedColumnIds, bivariatesMap);
        } else {
            fields = recommender.recommendInfluencers(requestContext, smartsModule, fieldId, scopeNarrowedToDomainConceptFields, influencerParams, joinableTableIds, bivariatesMap);
        }
        long influencersEnd = System.currentTimeMillis();
        // The field is marked as checked only after the recommender returns.
        influencerCalls.add(fieldId);
        LOGGER.info("Related-vis called Influencers on fieldId = " + fieldId + ". Time elapsed = " + (influencersEnd - influnecersStart) + " ms. Num influencers = " +
                fields.getRecommendedFields().size());
        influencersTimeElapsed += (influencersEnd - influnecersStart);
        if (influencersMap == null) {
            influencersMap = new HashMap<>();
        }
        for (FieldRecommendationRecord fieldRec : fields.getRecommendedFields()) {
            addToMap(fieldId, fieldRec);
        }
        return true;
    }

    private boolean alreadyCheckedInfluencersFor(String fieldId) {
        return ((influencerCalls != null) && influencerCalls.contains(fieldId));
    }

    /**
     * Returns true when none of the six pairs among the candidate's up to four fields is a known
     * influencer pair that is not already shown together. Example: A-B is in the map and only A is
     * in view, so the pair is new and the result is false; with A and B both in view and no other
     * pair known, the result is true. Before any influencer query it returns false, so nothing is
     * filtered.
     */
    public boolean wouldBeViolated(RelatedVisualizationCandidate candidate, Set<ColumnIdentifier> inViewSet) {
        if (influencersMap == null) {
            return false;
        }
        ColumnIdentifier columnIdentifier1 = getColumnIdentifier(candidate.getField1());
        ColumnIdentifier columnIdentifier2 = getColumnIdentifier(candidate.getField2());
        ColumnIdentifier columnIdentifier3 = getColumnIdentifier(candidate.getField3());
        ColumnIdentifier columnIdentifier4 = getColumnIdentifier(candidate.getField4());
        return !(introducesNewInterestingRelation(columnIdentifier1, columnIdentifier2, inViewSet) || introducesNewInterestingRelation(columnIdentifier1, columnIdentifier3, inViewSet) ||
                introducesNewInterestingRelation(columnIdentifier1, columnIdentifier4, inViewSet) || introducesNewInterestingRelation(columnIdentifier2, columnIdentifier3, inViewSet) ||
                introducesNewInterestingRelation(columnIdentifier2, columnIdentifier4, inViewSet) || introducesNewInterestingRelation(columnIdentifier3, columnIdentifier4, inViewSet));
    }

    /**
     * Missing or empty field ids become null identifiers rather than lookups.
     */
    private ColumnIdentifier getColumnIdentifier(String idForExpression) {
        if ((idForExpression == null) || idForExpression.isEmpty()) {
            return null;
        }
        return columnIdentifierMap.getColumnIdentifier(idForExpression);
    }

    private boolean introducesNewInterestingRelation(ColumnIdentifier field1, ColumnIdentifier field2, Set<ColumnIdentifier> inViewSet) {
        // A pair whose two columns are both already in view adds nothing new to the visualization.
        if (inViewSet.contains(field1) && inViewSet.contains(field2)) {
            return false;
        }
        // addToMap stores each pair in both directions, so either lookup alone would find it;
        // checking both keeps this independent of that.
        return ((influencersMap.containsKey(field1) && influencersMap.get(field1).containsKey(field2)) ||
                (influencersMap.containsKey(field2) && influencersMap.get(field2).containsKey(field1)));
    }

    /**
     * Returns the confidence of the recorded influencer pair in either direction, or 0 when the
     * pair is unknown or no query has run yet.
     */
    public double getInterestingnessConfidence(String field1, String field2) {
        if (influencersMap == null) {
            return 0.0d;
        }
        ColumnIdentifier cid1 = getColumnIdentifier(field1);
        ColumnIdentifier cid2 = getColumnIdentifier(field2);
        if (influencersMap.containsKey(cid1) && influencersMap.get(cid1).containsKey(cid2)) {
            return influencersMap.get(cid1).get(cid2).getConfidence();
        }
        if (influencersMap.containsKey(cid2) && influencersMap.get(cid2).containsKey(cid1)) {
            return influencersMap.get(cid2).get(cid1).getConfidence();
        }
        return 0.0;
    }

    /**
     * Links fieldId and its influencer both ways with the same record. A later query that reports
     * the same pair again replaces the stored record. Inner map sizes therefore count distinct
     * partners found through either column's query, which is what getSortedInterestingFields ranks
     * by.
     */
    private void addToMap(String fieldId, FieldRecommendationRecord fieldRecommendationRecord) {
        if (!influencersMap.containsKey(columnIdentifierMap.getColumnIdentifier(fieldId))) {
            influencersMap.put(columnIdentifierMap.getColumnIdentifier(fieldId), new HashMap<ColumnIdentifier, FieldRecommendationRecord>());
        }
        String influencedByFieldId = fieldRecommendationRecord.getFieldIDForExpression();
        influencersMap.get(columnIdentifierMap.getColumnIdentifier(fieldId)).put(columnIdentifierMap.getColumnIdentifier(influencedByFieldId), fieldRecommendationRecord);
        if (!influencersMap.containsKey(columnIdentifierMap.getColumnIdentifier(influencedByFieldId))) {
            influencersMap.put(columnIdentifierMap.getColumnIdentifier(influencedByFieldId), new HashMap<ColumnIdentifier, FieldRecommendationRecord>());
        }
        influencersMap.get(columnIdentifierMap.getColumnIdentifier(influencedByFieldId)).put(columnIdentifierMap.getColumnIdentifier(fieldId), fieldRecommendationRecord);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("related-vis added " + columnIdentifierMap.getColumnIdentifier(influencedByFieldId).columnIdForExpression + " <- as influencer for -> " +
                    columnIdentifierMap.getColumnIdentifier(fieldId).columnIdForExpression + " with strength: " + fieldRecommendationRecord.getConfidence());
        }
    }

    /**
     * Returns the internal map itself, not a copy, and null before any influencer query has run.
     */
    public Map<ColumnIdentifier, Map<ColumnIdentifier, FieldRecommendationRecord>> getInfluencersMap() {
        return influencersMap;
    }

    public FieldsRecommendation getModuleInterestingFields() {
        return moduleInterestingFields;
    }
}
