package com.ibm.smarts.questionanalyzer.core.annotator;

import com.ibm.smarts.questionanalyzer.core.interpretation.Interpretation;
import com.ibm.smarts.questionanalyzer.core.workflow.AnalyzerContext;

import java.util.List;

/**
 * One stage of analysis that turns a candidate interpretation into zero or more interpretations.
 */
public interface IAnnotator {

    /**
     * Get the name of this annotator
     * 
     * @return Identifier of annotator
     */
    public String getIdentifier();

    /**
     * Annotate a candidate interpretation
     * 
     * @param ctx Context of analysis
     * @param aCandidateInterpretation Interpretation to annotate
     * @return The interpretations resulting from the annotate() call
     */
    public List<Interpretation> annotate(AnalyzerContext ctx, Interpretation aCandidateInterpretation)
            throws Exception;

    /**
     * Whether this annotator is mandatory
     * 
     * @return true if a mandatory annotator
     */
    public boolean isMandatory();

}
