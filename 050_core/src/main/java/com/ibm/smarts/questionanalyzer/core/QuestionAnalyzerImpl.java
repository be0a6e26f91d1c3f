/*
 * Answers a question by running one analyzer workflow over a fresh interpretation board and
 * turning what the workflow leaves on the board into API interpretations. The workflow is fetched
 * once from the shared workflow manager when the instance is built. Each analyze call creates its
 * own board and context holding the NLP, store, knowledge discovery and assembler collaborators,
 * so calls share only these fields. Any exception during processing or conversion comes back as an
 * InternalException.
 */
package com.ibm.smarts.questionanalyzer.core;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.qa.api.Interpretation;
import com.ibm.smarts.qa.api.QuestionAnalyzer;
import com.ibm.smarts.questionanalyzer.core.assembler.Assembler;
import com.ibm.smarts.questionanalyzer.core.interpretation.InterpretationBoard;
import com.ibm.smarts.questionanalyzer.core.workflow.AnalyzerContext;
import com.ibm.smarts.questionanalyzer.core.workflow.AnalyzerWorkflow;
import com.ibm.smarts.questionanalyzer.core.workflow.AnalyzerWorkflowManager;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionAnalyzerImpl implements QuestionAnalyzer,
        IComponentLifecycle, IManagedLifecycle {

    /**
     * Set once during construction from the workflow manager singleton and reused for every
     * question.
     */
    private AnalyzerWorkflow mWorkflow;
    private final SmartNLP nlp;
    private final IStoreProvider storeProvider;
    private final KnowledgeDiscoveryService knowledgeDiscoveryService;
    private final Assembler assembler;
    private final LifecycleManager lifecycleManager;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(QuestionAnalyzerImpl.class);

    public QuestionAnalyzerImpl(SmartNLP nlp,
                                IStoreProvider storeProvider,
                                KnowledgeDiscoveryService knowledgeDiscoveryService) {
        // Only assigns mWorkflow, so running it before the final fields are set does not depend on
        // them.
        this.loadWorkflow();
        this.nlp = nlp;
        this.storeProvider = storeProvider;
        this.knowledgeDiscoveryService = knowledgeDiscoveryService;
        this.assembler = new Assembler();
        this.lifecycleManager = new LifecycleManager(this);
    }

    private void loadWorkflow() {
        AnalyzerWorkflowManager manager = AnalyzerWorkflowManager.getInstance();
        this.mWorkflow = manager.getWorkflow();
    }

    @Override
    public List<Interpretation> analyze(RequestContext ctx, String questionText) {
        // Initialize analysis context
        InterpretationBoard board = new InterpretationBoard(questionText);
        // Results are read back from this same board after process returns, so the workflow must
        // leave them there.
        AnalyzerContext context = new AnalyzerContext(ctx, board, this.nlp, this.storeProvider,
                this.knowledgeDiscoveryService, this.assembler);
        try {
            // Process workflow
            this.mWorkflow.process(context, board);

            // Retrieve results from interpretation board
            // Convert to external format
            List<com.ibm.smarts.questionanalyzer.core.interpretation.Interpretation> interpretations = board.getInterpretations();
            // Keeps the board's list order; the assembler maps a null interpretation to a null
            // entry.
            return interpretations.stream().map(x -> this.assembler.assembleInterpretation(x)).collect(Collectors.toList());
        }
        catch (Exception e) {
            // Catches checked and runtime exceptions alike, including conversion failures, and
            // rewraps them with the operation name and question text.
            throw new InternalException(e, "Analyze question", questionText);
        }
    }
    
    @Override
    public ILifecycleManager getLifecycleManager() {
        return this.lifecycleManager;
    }

	/**
	 * Both lifecycle hooks only write a log line and touch neither the workflow nor the
	 * collaborators.
	 */
	@Override
	public void initialize(RequestContext rc) {
		LOGGER.info("<TCL> Component initialize Question Analyzer");
		
	}

	@Override
	public void shutDown(RequestContext rc) {
		LOGGER.info("<TCL> Component shutdown Question Analyzer");
		
	}
	

}
