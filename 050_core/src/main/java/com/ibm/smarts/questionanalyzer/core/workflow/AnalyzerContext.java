/*
 * Bundles the per-request services an analysis uses, namely NLP, store provider, ontology service
 * and assembler, with the request context, its locale and a fresh Report. Tokenizers receive it
 * together with the question. The question is read from the InterpretationBoard through a nested
 * accessor, so holders of the context reach only the question and not the rest of the board.
 */
package com.ibm.smarts.questionanalyzer.core.workflow;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.questionanalyzer.core.assembler.Assembler;
import com.ibm.smarts.questionanalyzer.core.interpretation.InterpretationBoard;
import com.ibm.smarts.questionanalyzer.core.log.Report;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Locale;

public class AnalyzerContext{

    /**
     * This is a narrow view on the board that exposes only getQuestion.
     */
    private final InterpretationBoardAccessor mIBAccessor;

    public final IStoreProvider storeProvider;
    private final SmartNLP nlp;
    private final KnowledgeDiscoveryService ontology;
    /**
     * This is the only service field that is not final, so setAssembler can replace it after
     * construction.
     */
    private Assembler assembler;
    
    private Locale mLocale;
    private Report report;

    private RequestContext reqCtx;

    public AnalyzerContext(RequestContext ctx, InterpretationBoard board, SmartNLP nlp, IStoreProvider storeProvider, KnowledgeDiscoveryService ontology, Assembler assembler)
    {
        this.mIBAccessor = new InterpretationBoardAccessor(board);
        this.nlp = nlp;
        this.reqCtx = ctx;
        // The locale is taken once from the request context, so ctx must be non-null.
        this.mLocale = ctx.locale;
        // Each context starts its own empty Report, so one context collects the trace of one
        // analysis run.
        this.report = new Report();
        this.storeProvider = storeProvider;
        this.ontology = ontology;
        this.setAssembler(assembler);
    }

    public InterpretationBoardAccessor getInterpretationBoardAccessor(){
        return mIBAccessor;
    }
    
    public String getQuestion(){
        return getInterpretationBoardAccessor().getQuestion();
    }

    public SmartNLP getNLP() {
        return nlp;
    }

    public Report getReport() { return report; }

    public RequestContext getRequestContext() { return this.reqCtx; }
    
    public KnowledgeDiscoveryService getOntology(){ return this.ontology; }

    public final class InterpretationBoardAccessor {
        private final InterpretationBoard mBoard;
        public InterpretationBoardAccessor(InterpretationBoard board){
            mBoard = board;
        }

        public String getQuestion(){
            return mBoard.getQuestion();
        }
   }

    public Assembler getAssembler() {
        return assembler;
    }

    public void setAssembler(Assembler assembler) {
        this.assembler = assembler;
    }

}
