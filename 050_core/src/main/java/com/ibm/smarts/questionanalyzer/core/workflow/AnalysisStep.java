package com.ibm.smarts.questionanalyzer.core.workflow;

import com.ibm.smarts.questionanalyzer.core.annotator.IAnnotator;
import com.ibm.smarts.questionanalyzer.core.arbitrator.IArbitrator;
import com.ibm.smarts.questionanalyzer.core.tokenizer.ITokenizer;

import java.util.List;

/**
 * A step of the analysis workflow.
 */
public class AnalysisStep {
    private final List<ITokenizer> mTokenizers;
    private final List<IAnnotator> mAnnotators;
    private final List<IArbitrator> mAggregators;
    private final String mName;

    /**
     * Ctor.
     * @param name the name of the step
     * @param tokenizers the tokenizers of the step
     * @param annotators the annotators of the step
     * @param arbitrators the arbitrators of the step
     */
    public AnalysisStep(String name, List<ITokenizer> tokenizers, List<IAnnotator> annotators, List<IArbitrator> arbitrators){
        // The lists are kept as passed, not copied, so changes made by the caller show up here.
        mTokenizers = tokenizers;
        mAnnotators = annotators;
        mAggregators = arbitrators;
        mName = name;
    }

    public String getName() { return mName; }
    public List<ITokenizer> getTokenizers(){ return mTokenizers; }
    public List<IAnnotator> getAnnotators(){ return mAnnotators; }
    /**
     * Returns the arbitrators; the process loop runs them in list order, each on the previous
     * one's output.
     */
    public List<IArbitrator> getAggregators(){ return mAggregators; }
    
    @Override
    public String toString(){
        return mName;
    }
}
