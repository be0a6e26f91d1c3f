package com.ibm.smarts.questionanalyzer.core.tokenizer;

import com.ibm.smarts.questionanalyzer.core.interpretation.Interpretation;
import com.ibm.smarts.questionanalyzer.core.interpretation.InterpretationUnit;
import com.ibm.smarts.questionanalyzer.core.workflow.AnalyzerContext;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;

/**
 * Builds one interpretation unit per phrase that the context's NLP service finds in the question,
 * in phrase order.
 */
public class Tokenizer implements ITokenizer {
    
    public final static String NAME = "Tokenizer";

    @Override
    public String getIdentifier(){
        return NAME;
    }

    /**
     * Tokenizes the question with an NLP tokenizer and creates an interpretation from that data.
     * @param question the question to be tokenized
     * @return the tokenized interpretation
     */
    public Interpretation tokenize(AnalyzerContext ctx, String question){
        // The interpretation is tagged with NAME, the same identifier used in the report.
        Interpretation interpretation = new Interpretation(NAME);
        
        // Uses the request context so the NLP service sees the caller's settings, such as locale.
        TextInfo textInfo = ctx.getNLP().describeQuestion(ctx.getRequestContext(),question);
        for(PhraseInfo phrase:textInfo.getPhrases()){
            InterpretationUnit interpretationUnit = new InterpretationUnit(phrase);
            interpretation.addInterpretationUnit(interpretationUnit);
        }
        
        return interpretation;
    }
}
