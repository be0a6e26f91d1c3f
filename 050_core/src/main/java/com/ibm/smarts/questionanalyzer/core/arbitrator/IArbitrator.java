package com.ibm.smarts.questionanalyzer.core.arbitrator;

import com.ibm.smarts.questionanalyzer.core.interpretation.Interpretation;
import com.ibm.smarts.questionanalyzer.core.workflow.AnalyzerContext;

import java.util.List;

/**
 * Picks among competing candidate interpretations; the result may be smaller than the input.
 */
public interface IArbitrator {

    /**
     * Get the name of this arbitrator
     * @return Identifier of arbitrator
     */
    public String getIdentifier();

    /**
     * Resolve the given interpretations.
     *
     * @param ctx           Context of analysis
     * @param interpretationList   List of interpretations to resolve from 
     * @return the resolved interpretations
     */
    public List<Interpretation> resolve(AnalyzerContext ctx, List<Interpretation> interpretationList);

}
