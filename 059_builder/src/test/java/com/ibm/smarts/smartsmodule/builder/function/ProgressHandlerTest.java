/*
 * Checks the HTTP status that ProgressHandler.handle gives for the progress summary its supplier
 * returns: 202 while the module is in progress, 200 once it is done, and 404 when the supplier
 * returns null.
 */
package com.ibm.smarts.smartsmodule.builder.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.smarts.model.progress.SmartsModuleProgressSummary;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.AnalysisPhaseUtil;
import com.ibm.smarts.schema.util.SmartsModuleFactory;

import org.junit.jupiter.api.Test;

/**
 * The progress answers of an analysis (module progressSummary, knowledge progress): 202 while a
 * dataset is still in progress, with the datasets done so far, then 200.
 */
public class ProgressHandlerTest {

    @Test
    public void progressIsAcceptedUntilTheModuleIsDone() {
        // Two datasets, one DONE and one IN_PROGRESS, so the summary should count exactly one as
        // processed.
        SmartsModule module = SmartsModuleFactory.createSmartsModule();
        for (AnalysisStateType state : new AnalysisStateType[] { AnalysisStateType.DONE, AnalysisStateType.IN_PROGRESS }) {
            DatasetInfo dataset = SmartsModuleFactory.createDataset();
            dataset.getAnalysisPhases().add(AnalysisPhaseUtil.createInitialAnalysisPhase(state));
            module.getDatasets().add(dataset);
        }
        // The module's own state, not its datasets, switches the answer between 202 and 200.
        module.setAnalysisState(AnalysisStateType.IN_PROGRESS);
        assertEquals(202, ProgressHandler.handle(null, "m", scope -> new SmartsModuleProgressSummary(module)).getStatus());
        assertEquals(1, new SmartsModuleProgressSummary(module).getProcessed());

        module.setAnalysisState(AnalysisStateType.DONE);
        assertEquals(200, ProgressHandler.handle(null, "m", scope -> new SmartsModuleProgressSummary(module)).getStatus());
        // No summary at all gives 404.
        assertEquals(404, ProgressHandler.handle(null, "m", scope -> null).getStatus());
    }
}
