package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.pipeline.DeltaAnalysisScope.ModifiableProperty;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.reasoner.DataHintEvaluator;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;

    //TODO: This step should be added to the pipeline as a configurable step.
public class CandidateElectionViaData extends AbstractSmartsModuleClassificationStep {
    
    private List<Ontology<OWLOntology>> mOntologies = null;

    /**
     * Only the ontology list is used, for the detected-domain filter applied to data-derived
     * candidates.
     */
    CandidateElectionViaData(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
        super(requestContext);
        this.mOntologies = ontologies;
    }

    /**
     * Check if the column has a value based data-hint restriction that matches this column data for
     * each column.
     * 
     * @param smPkg
     */
    @Override
    public void execute(SmartsModuleClassificationPkg smPkg) {
        smPkg.getDatasetClassificationPkgs().forEach(this::classify);
        clearMDC();
    }
    
    /**
     * Check if the column has a value based data-hint restriction that matches this column data for
     * each column.
     * 
     * @param dsPkg
     */
    private void classify(DatasetClassificationPkg dsPkg) {
        mdcDSInfo(dsPkg);

        List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
        
        if (inScopeColPkgs.isEmpty()) {
            return;
        }
        
        if (isExecParallel()) {
            // In parallel mode, columns are classified on the common fork-join pool. classify then
            // adds candidates to each column package from different threads.
            IntStream.range(0, inScopeColPkgs.size()).parallel().forEach(i -> 
                classify(i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope())
            );
        }
        else {
            IntStream.range(0, inScopeColPkgs.size()).forEach(i -> 
                classify(i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope())
            );
        }
    }

    /**
     * Check if the column has a value based data-hint restriction that matches this column data for
     * each column.
     * 
     * @param columnPkg
     */
    private void classify(int index, ColumnClassificationPkg columnPkg, DeltaAnalysisScope deltaAnalysisScope) {
        // Only a change of ALL triggers re-evaluation here. A name change alone does not, because
        // this step is driven by sample values.
        if (!shouldExecute(columnPkg, deltaAnalysisScope, ModifiableProperty.ALL)) {
            return;
        }
        
        mdcColInfo(index, columnPkg);

        ColumnInfo column = columnPkg.getColumnInfo();
        LOGGER.info("Classify column [{}]:{}", Integer.valueOf(index), column.getName());

        // Skip non-String data types
        if (columnPkg.getColumnInfo().getDataType().isString()) {
            // Only string columns with non-empty cleaned samples are matched against individuals.
            List<String> cleanedSampleData = getCleanedSampleData(columnPkg.getColumnInfo());

            if (!cleanedSampleData.isEmpty()) {
                // Maps individual ID to candidate relevance obtained from DataHint axioms
                    Map<String, Float> potentialCandidates =
                        DataHintEvaluator.matchIndividuals(currentReqCtx, cleanedSampleData);
                
                // Keeps matches with relevance strictly above 0.5, drops IRIs under the
                // application namespace prefix, and keeps only those in detected domains. Overall
                // relevance is fixed at 0.01 so these candidates rank low until value-based
                // evidence raises them.
                List<Candidate> candidates = potentialCandidates.entrySet().stream()
                        .filter(e -> Float.compare(e.getValue().floatValue(), 0.5f) > 0)
                        .filter(e -> !e.getKey().startsWith("http://www.ibm.com/ontologies/waca/application"))
                        .filter(e -> this.inDetectedDomains(mOntologies, e.getKey()))
                        .map(e -> new Candidate(IRI.create(e.getKey()))
                                .setRelevance(0.01f)
                                .setDataHintRelevance(e.getValue())
                                .setDataValueRelevance(e.getValue()))
                        .collect(Collectors.toList());
                columnPkg.addCandidates(Optional.of(candidates));
            }
        }
    }
}
