/*
 * Turns each in-scope column's ranked candidates into concept entries on that column. Only
 * candidates with positive relevance and a visible class are used, and each gets a confidence from
 * computeConfidenceScore. One entry is kept per concept IRI, and it holds the highest confidence
 * seen. Datasets are handled one after another, while the columns inside a dataset may be
 * processed in parallel when isExecParallel is set.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.ObjectFactory;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Domain concept classification pipeline step.
 *
 */
public class DomainConceptClassification extends AbstractSmartsModuleClassificationStep {

    protected DomainConceptClassification(RequestContext requestContext) {
        super(requestContext);

    }

    @Override
    public void execute(SmartsModuleClassificationPkg smPkg) {
        classify(smPkg);

    }

    /**
     * Classify each of the datasets contained in the specified SmartsModuleClassificationPkg.
     *
     * @param smPkg the SmartsModuleClassificationPkg containing the datasets
     */
    private void classify(SmartsModuleClassificationPkg smPkg) {
        // One factory is created per call and shared by every dataset and column, including
        // columns handled by a parallel stream.
        ObjectFactory objFactory = new ObjectFactory();

        // Classify the datasets
        smPkg.getDatasetClassificationPkgs().stream().forEach(d -> {
            // Parallelism applies only across the columns of one dataset; the outer loop over
            // datasets stays sequential.
            Stream<SmartsModuleClassificationPkg.ColumnClassificationPkg> classificationStream = isExecParallel() ? d.getInScopeColumnClassificationPkgs().parallelStream() : d.getInScopeColumnClassificationPkgs().stream();
            classificationStream.forEach(columnPkg -> {
                columnPkg.getCandidates().stream()
                        .filter(c -> Float.compare(c.getRelevance(), 0) > 0 && isVisibleClass(c.getConceptID(), true))
                        .forEach(c -> {
                            // For same IRI, need to pick the one with the bigger confidence for the concept.
                            final float confidenceScore = computeConfidenceScore(c);

                            // Existing entries are matched on the IRI's string form, so an entry
                            // added earlier by another step or another candidate with the same IRI
                            // is reused rather than duplicated.
                            Optional<ConceptInfo> exist = columnPkg.getConcepts().stream()
                                    .filter(info -> info.getConceptID().equals(c.getConceptID().toString())).findFirst();
                            if (exist.isPresent()) {
                                // Use bigger one.
                                if (Float.compare(exist.get().getConfidence(), confidenceScore) < 0) {
                                    exist.get().setConfidence(confidenceScore);
                                }
                            } else {
                                // No entry for this IRI yet, so a new one is created from the
                                // candidate's IRI and computed score.
                                ConceptInfo concept = objFactory.createConceptInfo();
                                concept.setConceptID(c.getConceptID().toString());
                                concept.setConfidence(confidenceScore);
                                columnPkg.addConcept(concept);
                            }
                        });
            });
        });
    }
}
