package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.model.overwrites.OverwriteMap;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.util.Collections;
import java.util.List;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

/**
 * Applies the concept, usage and aggregation overwrites stored in the semantic info of each in-scope column.
 *
 */
public class ConceptAssertion extends AbstractSmartsModuleClassificationStep {

    private List<Ontology<OWLOntology>> mOntologies = null;
    
    protected ConceptAssertion(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
        super(requestContext);
        mOntologies = ontologies;

    }

    @Override
    public void execute(SmartsModuleClassificationPkg smPkg) {
        OWLReasoner reasoner;
        OWLDataFactory factory;
        // Only the first ontology is used; an empty list throws here, before any dataset is
        // touched.
        Ontology<OWLOntology> ontology = mOntologies.get(0);
        factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
        reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(this.currentReqCtx).getDomainOntologyManager().getReasoner(ontology);

        // Classify the datasets
        smPkg.setModified(smPkg.getDatasetClassificationPkgs().stream()
                .map(dsPkg -> classify(dsPkg, reasoner, factory))
                .reduce(Boolean::logicalOr).orElse(false));

        // Clear the MDC
        clearMDC();
    }

    /**
     * Classifies the specified dataset.
     *
     * @param dsPkg the dataset classification package
     * @param reasoner the reasoner to use
     * @param factory the ontology data factory
     * @return true when any of the in-scope columns was modified
     */
    private boolean classify(SmartsModuleClassificationPkg.DatasetClassificationPkg dsPkg, OWLReasoner reasoner, OWLDataFactory factory) {
        mdcDSInfo(dsPkg);
        boolean bModified = false;
        List<SmartsModuleClassificationPkg.ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
        if(inScopeColPkgs.isEmpty())
            return bModified;
        // Every in-scope column is visited even after one reports a change, so no column is
        // skipped by short-circuiting.
        for (int i = 0; i < inScopeColPkgs.size(); i++) {
            if (classify(i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope(),  reasoner, factory))
                bModified = true;
        }
        return bModified;
    }

    /**
     * Processes the specified column. The index is used to create a unique identifier which is stored in the
     * MDC along with some column details.
     *
     * @param index the column index
     * @param columnPkg the column classification package
     * @param factory the ontology factory
     * @return false when the column has no semantic info, otherwise true
     */
    private boolean classify(int index, SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, DeltaAnalysisScope deltaAnalysisScope, OWLReasoner reasoner, OWLDataFactory factory) {
        mdcColInfo(index, columnPkg);

        // Any exception below is logged and the column still counts as modified, so one bad
        // overwrite string does not stop the other columns.
        try {
            if (columnPkg.getColumnInfo().getSemanticInfo() == null)
                return false;
            // This is the live list on the semantic info, so the removeIf below changes the model
            // directly.
            List<ConceptInfo> remainingConcepts = columnPkg.getColumnInfo().getSemanticInfo().getConcepts();

            boolean addRemainingConcepts = false;

            /*
            If this semantic info has concept overwrites, we will respect them.
            */
            if (shouldExecute(columnPkg, deltaAnalysisScope, DeltaAnalysisScope.ModifiableProperty.CONCEPTS, DeltaAnalysisScope.ModifiableProperty.ALL)) {
                // Get any concept overwrites
                List<ConceptInfo> conceptOverwrites = Collections.emptyList();
                // Stays empty when there are no overwrites or no CONCEPTS key, which means no
                // concept overwrite is applied.
                String conceptOverwritesString = "";
                OverwriteMap<String, String> overwrites = columnPkg.getColumnInfo().getSemanticInfo().getOverwrites();
                if (overwrites != null) {
                    conceptOverwritesString = overwrites.getOrDefault(DeltaAnalysisScope.ModifiableProperty.CONCEPTS.name(), "");
                    conceptOverwrites = conceptOverwritesString.isEmpty() ? Collections.emptyList() : JAXBHelper.unmarshalListFromJSON(ConceptInfo.class, conceptOverwritesString);
                }

                // A non-empty string that parses to an empty list still clears the taxonomy
                // concepts and leaves only the entity root.
                if (!conceptOverwritesString.isEmpty()) {
                    LOGGER.info("Apply concetp overwrites {} for Column {}.", conceptOverwritesString, columnPkg.getColumnInfo().getId());
                    // Remove the taxonomy concepts from remainingConcepts
                    remainingConcepts.removeIf(c -> isMoserTaxonomyConcept(c, reasoner, factory));
                    // Now add back concepts overwrites
                    if (!conceptOverwrites.isEmpty()) {
                        // Added to the package's concepts, not to remainingConcepts, which holds
                        // only what survived the removeIf.
                        conceptOverwrites.forEach(c -> columnPkg.getConcepts().add(c));
                    } else {
                        // Add back entity concept
                        addConcept(columnPkg, ENTITY_ROOT_IRI, objFactory, 1f);
                    }
                    // to add back the remaining concepts after the block
                    addRemainingConcepts = true;
                }
            }

            // handle usage overwrites.
            if (shouldExecute(columnPkg, deltaAnalysisScope, DeltaAnalysisScope.ModifiableProperty.USAGE, DeltaAnalysisScope.ModifiableProperty.ALL)) {
                UsageType usage = null;
                OverwriteMap<String, String> overwrites = columnPkg.getColumnInfo().getSemanticInfo().getOverwrites();
                if (overwrites != null) {
                    String usageOverwritesString = overwrites.getOrDefault(DeltaAnalysisScope.ModifiableProperty.USAGE.name(), "");
                    usage = usageOverwritesString.isEmpty() ? null : JAXBHelper.unmarshalFromJSON(UsageType.class, usageOverwritesString);
                }

                if (usage != null) {
                    columnPkg.getColumnInfo().getSemanticInfo().setUsage(usage);

                    switch (usage) {
                        case IDENTIFIER:
                            // Removing the identifier candidate first keeps the identifier concept
                            // from being asserted through both the candidate and the direct add.
                            LOGGER.info("Add concept {} due to usage overwrites {} for Column {}.", "http://www.ibm.com/ontologies/waca/domain/common#Identifier", usage.name(), columnPkg.getColumnInfo().getId());
                            // We don't want any other representations for identifiers. Just assert the canonical identifier type.
                            columnPkg.removeCandidate(IDENTIFIER_IRI);
                            addConcept(columnPkg, IDENTIFIER_IRI, objFactory, 1f);
                            addRemainingConcepts = true;
                            break;
                        case FACT:
                            // Measure replaces the entity root, so the root concept is dropped
                            // after both measure concepts are added.
                            LOGGER.info("Add concept {} due to usage overwrites {} for Column {}.", "http://www.ibm.com/ontologies/waca/domain/common#Measure", usage.name(), columnPkg.getColumnInfo().getId());
                            // A Measure of a recognized measure type is both a MeasureType and Measure. Assert both concepts.
                            addConcept(columnPkg, IRI.create("http://www.ibm.com/ontologies/waca/application#MeasureType"), objFactory, 1f);
                            addConcept(columnPkg, IRI.create("http://www.ibm.com/ontologies/waca/domain/common#Measure"), objFactory, 1f);
                            columnPkg.getConcepts().removeIf(c -> IRI.create(c.getConceptID()).equals(ENTITY_ROOT_IRI));
                            addRemainingConcepts = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            // handle aggregation overwrites
            if (shouldExecute(columnPkg, deltaAnalysisScope, DeltaAnalysisScope.ModifiableProperty.AGGREGATION, DeltaAnalysisScope.ModifiableProperty.ALL)) {
                AggregationType aggregate = null;
                String aggregateOverwritesString = "";
                OverwriteMap<String, String> overwrites = columnPkg.getColumnInfo().getSemanticInfo().getOverwrites();
                if (overwrites != null) {
                    aggregateOverwritesString = overwrites.getOrDefault(DeltaAnalysisScope.ModifiableProperty.AGGREGATION.name(), "");
                    // AGGREGATION is handled separately from CONCEPTS and USAGE and sets only the
                    // default aggregation, so on its own it never sets addRemainingConcepts.
                    aggregate = aggregateOverwritesString.isEmpty() ? null
                            : JAXBHelper.unmarshalFromJSON(AggregationType.class, aggregateOverwritesString);
                }

                if (aggregate != null) {
                    columnPkg.getColumnInfo().getSemanticInfo().setDefaultAggregation(aggregate);
                }
            }
            // Set when either concept or usage overwrites were applied.
            if (addRemainingConcepts) {
                // Re-add all non-overwritten expected concepts back to the column package
                remainingConcepts.forEach(c -> {
                    // Application concepts are copied back directly. Other concepts come back only
                    // as candidates, and only when no candidate with that IRI exists yet, so later
                    // steps can reconsider them.
                    if (isApplicatoinConcept(c))
                        columnPkg.getConcepts().add(c);
                    else {
                        // Note the property order here is ALL and NAME, the reverse of the other
                        // calls.
                        if (!shouldExecute(columnPkg, deltaAnalysisScope, DeltaAnalysisScope.ModifiableProperty.ALL, DeltaAnalysisScope.ModifiableProperty.NAME)) {
                            IRI iri = IRI.create(c.getConceptID());
                            if(!columnPkg.getCandidate(iri).isPresent()) {
                                SmartsModuleClassificationPkg.Candidate candidate = new SmartsModuleClassificationPkg.Candidate(iri);
                                candidate.setConfidence(c.getConfidence());
                                // Relevance is seeded from the stored confidence, so the candidate
                                // passes a relevance > 0 filter only if that confidence was
                                // positive.
                                candidate.setRelevance(c.getConfidence());
                                columnPkg.getCandidates().add(candidate);
                            }
                        }
                    }
                });
            }

            // Set the default aggregation and usage back on the classification package
            columnPkg.setDefaultAggregation(columnPkg.getColumnInfo().getSemanticInfo().getDefaultAggregation());
            // Copies usage back even when unchanged, so the package always matches the semantic
            // info after this step.
            columnPkg.setUsage(columnPkg.getColumnInfo().getSemanticInfo().getUsage());
            return true;
        } catch (Exception ex) {
            LOGGER.error("Caught exception while processing concept overwrites for [{}]", columnPkg, ex);
            return true;
        }
    }
}
