/*
 * Finds the semantic concepts of the target column and collects the concepts that influence them
 * into the context's influencer map. The execute method resolves the target column, then gates on
 * eligibility: either the column is semantically eligible, or category targets are allowed and the
 * column is not degenerate. If the gate fails, it clears canContinue and stops. Otherwise it keeps
 * the target's common-domain concepts above the relevance threshold and asks the knowledge
 * discovery service's reasoner for the influencers of each one. Reasoner results are cached per
 * concept ID in a static map shared by all instances. The results are merged into the map, keeping
 * the highest score per concept.
 */
package com.ibm.smarts.fields.recommender.core.influencers;

import com.ibm.smarts.fields.recommender.api.RecommendationStatus;
import com.ibm.smarts.fields.recommender.core.AbstractAnalysisStep;
import com.ibm.smarts.fields.recommender.core.BaseFieldsAnalysisContext;
import com.ibm.smarts.fields.recommender.core.exceptions.IFRServerException;
import com.ibm.smarts.ontology.exceptions.InvalidOntologyDomainException;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfluentialRelationshipDiscovery extends AbstractAnalysisStep<InfluencersAnalysisContext> {

    private static final Logger  LOGGER = LoggerFactory.getLogger( InfluentialRelationshipDiscovery.class );
    // todo: move this to a common layer
    private static final ConcurrentHashMap<String, List<Pair<String,Float>>> cache = new ConcurrentHashMap<>();
    /**
     * Supplies the influencer reasoner behind every cache miss.
     */
    private final KnowledgeDiscoveryService kds;

    InfluentialRelationshipDiscovery(KnowledgeDiscoveryService kds) {
        this.kds = kds;
    }

    @Override
    public void execute(@Nonnull InfluencersAnalysisContext rfac) {
        ColumnInfo target = resolveTargetColumnInfo(rfac);
        // When the target is rejected, the target concepts and the influencer map are left
        // unchanged.
        if(!canContinue(rfac, target)) {
            rfac.setCanContinue(false);
            return;
        }
        List<ConceptInfo> targetConcepts = resolveTargetConcepts(target, rfac);
        rfac.setTargetConcepts(targetConcepts);
        discoverInfluencialConcepts(targetConcepts, rfac);
        LOGGER
                .info("Found influential concepts for column [{}] in dataset [{}]: [{}]",
                        rfac.getTargetFieldID(),
                        rfac.getTargetFieldTableID(),
                        rfac.getInfluencerConceptMap().keySet());
    }

    private boolean canContinue(BaseFieldsAnalysisContext rfac, ColumnInfo target) {
        // valid value types:
        // - binary
        // - quantitative nominal
        // - a simple category that's not related to
        //  - noise
        //  - inappropriate values
        //  - low value distribution
        if(isSemanticEligible(target)) {
            return true;
        }
        // TODO: inspect the column by semantic type:
        //  - http://www.ibm.com/ontologies/waca/domain/common#IDValue
        return ( rfac.isAllowCategoryTarget() && !isDegenerateCategory(target));
    }

    /**
     * A column is degenerate when any of its concepts is UniqueValue, Empty, Singleton or
     * LowValueRepetition.
     */
    private boolean isDegenerateCategory(ColumnInfo col) {
        return col.getSemanticInfo().getConcepts().stream().anyMatch(
                c ->
                        "http://www.ibm.com/ontologies/waca/application#UniqueValue".equals(c.getConceptID())
                        || "http://www.ibm.com/ontologies/waca/application#Empty".equals(c.getConceptID())
                        || "http://www.ibm.com/ontologies/waca/application#Singleton".equals(c.getConceptID())
                        || "http://www.ibm.com/ontologies/waca/application#LowValueRepetition".equals(c.getConceptID())
        );
    }

    /**
     * A concept qualifies as a target only if none of its (cached) influencers is among the
     * context's specific target concepts. Ontology domain errors become a server error with
     * INTERNAL_INVALID_ONTOLOGY_DOMAIN.
     */
    protected boolean isEligibleTarget(ConceptInfo possibleTarget, InfluencersAnalysisContext rfac) {
        try {
            // eligible only if none of the target's influencers is one of the specific target concepts
            List<Pair<String, Float>> influencers = getInfluencialConcepts(possibleTarget);
            return influencers.stream().noneMatch(entry -> rfac.getSpecificTargetConcepts().contains(entry.getLeft()));
        } catch (InvalidOntologyDomainException ex) {
            throw new IFRServerException(RecommendationStatus.INTERNAL_INVALID_ONTOLOGY_DOMAIN, ex);
        }
    }

    /**
     * Every target concept merges into the same map, so a concept that influences several targets
     * keeps the largest score it received.
     */
    protected void discoverInfluencialConcepts(List<ConceptInfo> targetConcepts, InfluencersAnalysisContext rfac) {
        //todo: reverse the index so only the most relevant concept for each target is kept

        targetConcepts.forEach(c -> discoverInfluencialConcepts(c, rfac));

    }

    /**
     * Influencers that are themselves specific target concepts are skipped. For the others, the
     * merge keeps the larger score: with X already at 0.4, a new 0.7 replaces it, while 0.3 or 0.4
     * leaves 0.4.
     */
    protected void discoverInfluencialConcepts(ConceptInfo c, InfluencersAnalysisContext rfac) {
        try {
            List<Pair<String, Float>> influencers = getInfluencialConcepts(c);
            influencers.stream()
                    .filter(pair -> !rfac.getSpecificTargetConcepts().contains(pair.getLeft()))
                    .forEach(pair -> {
                        // keep the highest influence score per concept
                        Float f = rfac.getInfluencerConceptMap().compute(
                                pair.getLeft(),
                                (k, v) -> v != null && Float.compare(pair.getRight(), v) <= 0 ? v : pair.getRight());
                    });
            // Only when the semantic delta is exactly zero is the target concept itself added, at
            // 0.1. putIfAbsent keeps any score it already had.
            if(Float.compare(rfac.getSemanticDelta(), 0.0f) == 0) {
                rfac.getInfluencerConceptMap().putIfAbsent(c.getConceptID(), 0.1f);
            }
        } catch (InvalidOntologyDomainException ex) {
            throw new IFRServerException(RecommendationStatus.INTERNAL_INVALID_ONTOLOGY_DOMAIN, ex);
        }
    }


    /**
     * computeIfAbsent calls the reasoner at most once per concept ID across all instances and
     * threads. If the reasoner throws, the exception propagates and nothing is cached for that ID.
     */
    private List<Pair<String, Float>> getInfluencialConcepts(ConceptInfo concept) {
        return cache.computeIfAbsent(concept.getConceptID(), k -> kds.getInfluencerReasoner().inferInfluencers(concept));
    }

    protected List<ConceptInfo> resolveTargetConcepts(ColumnInfo target, BaseFieldsAnalysisContext rfac) {
        // A target with no semantic info yields an empty mutable list, which leaves the influencer
        // map empty in execute.
        if (Objects.isNull(target.getSemanticInfo())){
            return new ArrayList<>(0);
        }
        // Keeps concepts from the common domain ontology whose confidence is strictly above the
        // threshold. With a threshold of 0.5, a confidence of 0.5 is dropped and 0.51 is kept.
        return target.getSemanticInfo().getConcepts().stream()
                .filter(c -> ConceptsUtil.getOntologyId(c).equals("http://www.ibm.com/ontologies/waca/domain/common"))
                .filter(c -> Float.compare(c.getConfidence(), rfac.getSemanticRelavenceThreshold()) > 0)
                .collect(Collectors.toList());
    }

    private ColumnInfo resolveTargetColumnInfo(InfluencersAnalysisContext rfac) {
        Optional<DatasetInfo> ds = rfac
                .getSmartsModule()
                .getDatasets()
                .stream()
                .filter(table -> table.getId().equals(rfac.getTargetFieldTableID())).findFirst();
        // Both lookups call get(), so a missing target table or column throws
        // NoSuchElementException.
        return SmartsModuleUtil.getFlattenedColumns(ds.get())
                .stream()
                .filter(col -> col.getId().equals(rfac.getTargetFieldID())).findFirst().get();

    }

}
