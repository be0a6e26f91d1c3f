/*
 * Attaches ontology concepts to each phrase that needs semantic analysis, working on a copy of the
 * given interpretation made under this annotator's name. Each unit's annotation phrases go to the
 * text concept classifier as one TextInfo, and the i-th returned concept list is stored on the
 * i-th annotation.
 */
package com.ibm.smarts.questionanalyzer.core.annotator;

import com.ibm.smarts.qa.api.SemanticAnnotation;
import com.ibm.smarts.questionanalyzer.core.interpretation.Interpretation;
import com.ibm.smarts.questionanalyzer.core.interpretation.InterpretationUnit;
import com.ibm.smarts.questionanalyzer.core.workflow.AnalyzerContext;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.TextInfo;

import java.util.ArrayList;
import java.util.List;

public class ConceptAnnotator implements IAnnotator {

    public static final String NAME = "ConceptAnnotator";

    @Override
    public String getIdentifier() {
        return NAME;
    }

    @Override
    public List<Interpretation> annotate(AnalyzerContext ctx,
            Interpretation anInterpretation) throws Exception {
        List<Interpretation> result = new ArrayList<>();
        // The copied units share their semantic annotation lists with the input, so concepts set
        // below are visible through the original interpretation too.
        Interpretation interpretation = new Interpretation(anInterpretation, NAME);
        result.add(interpretation);

        interpretation
			.getInterpretationUnits()
			.parallelStream()
			.filter(InterpretationUnit::requireSemanticAnalysis)
			.forEach( iu -> {
                 TextInfo textInfo = iu.toTextInfo(ctx.getRequestContext().locale.getLanguage());
                 List<List<ConceptInfo>> concepts = ctx.getOntology()
                         .getTextConceptClassifier()
                         .classify(ctx.getRequestContext(), textInfo);
                 addToSemanticAnnotation(iu, concepts);
             });
        return result;
    }
    
    private void addToSemanticAnnotation(InterpretationUnit iu, List<List<ConceptInfo>> concepts) {
        List<SemanticAnnotation> sas = iu.getSemanticAnnotations();
        // Needs one concept list per phrase in the same order; the two-noun phrase "car insurance"
        // has two annotations, so concepts needs at least two entries or get throws.
        for (int i = 0; i < sas.size(); i++) {
            sas.get(i).setConcepts(concepts.get(i));
        }
    }

    @Override
    public boolean isMandatory() {
        return true;
    }
}
