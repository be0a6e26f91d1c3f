package com.ibm.smarts.questionanalyzer.core.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.smarts.questionanalyzer.core.annotator.ConceptAnnotator;
import com.ibm.smarts.questionanalyzer.core.tokenizer.Tokenizer;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The default workflow that every QuestionAnalyzerImpl loads.
 */
class AnalyzerWorkflowManagerTest {

    /** Annotators read the board that earlier steps left, so the tokenizer's step comes first. */
    @Test
    void defaultWorkflowTokenizesThenAnnotatesConcepts() {
        // Step 0 holds only the tokenizer, and step 1 is the first step with an annotator, the
        // concept annotator.
        List<AnalysisStep> steps = AnalyzerWorkflowManager.getInstance().getWorkflow().getSteps();

        // Exactly two steps, so a step added to the default workflow makes this test fail.
        assertEquals(2, steps.size());
        assertEquals(Tokenizer.NAME, steps.get(0).getTokenizers().get(0).getIdentifier());
        // The first step must not annotate, because annotators only see what earlier steps left.
        assertTrue(steps.get(0).getAnnotators().isEmpty());
        assertEquals(ConceptAnnotator.NAME, steps.get(1).getAnnotators().get(0).getIdentifier());
    }
}
