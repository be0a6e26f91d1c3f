/*
 * Publishes one finished dataset of a Smarts module to the store and then indexes features
 * extracted from it. execute first reads the user's cancel option. On CANCEL_WITH_DELETE it
 * deletes the module and stores an empty SmartsModuleFunctionResult under
 * SMARTS_MODULE_FUNCTION_RESULT instead of publishing. Otherwise it strips in-memory samples from
 * every column, marks the publishing task of the initial analysis phase as successful, and
 * publishes with the resource URI left in the task context. On success it runs
 * extractStoreFeatures and clears the dataset's items; a missing dataset or a failed publish ends
 * in an InternalException.
 */
package com.ibm.smarts.dds.core.tasks;

import com.ibm.smarts.common.mq.function.SmartsModuleFunctionResult;
import com.ibm.smarts.common.mq.function.SmartsModulePublishUtil;
import com.ibm.smarts.common.mq.progress.SmartsModuleProgressUtil;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.AnalysisTask;
import com.ibm.smarts.schema.AnalysisTaskStatus;
import com.ibm.smarts.schema.CancelOption;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.FeatureUtil;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.schema.util.SmartsUtil;
import com.ibm.smarts.smartsmodule.builder.api.IFeatureExtractor;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This task publishes a Smarts module to the configured store provider
 */
public class PublishingTaskImpl {
    /**
     * Property key under which the cancel path stores its empty function result in the task
     * context.
     */
    public static final String SMARTS_MODULE_FUNCTION_RESULT = "result";
    private static final Logger LOGGER = LoggerFactory.getLogger(PublishingTaskImpl.class);

    public void execute(SmartsTaskContext taskContext) {
        String smartsModuleId = taskContext.getSmartsModuleId();
        RequestContext rc = taskContext.getRequestContext();
        IStoreProvider storeProvider = taskContext.getStoreProvider();
        String datasetID = taskContext.getDatasetId();
        PerformanceLogger.get().info(smartsModuleId + "." + datasetID);

        String smartsResourceURI = taskContext.getResourceURI();

        // Check for cancelation by user
        CancelOption cancelOption = SmartsModuleProgressUtil.getCancelOption(rc, storeProvider, smartsModuleId);

        IInMemoryModuleStore inMemStore = storeProvider.getModuleStore(rc);

        // Retrieve the Smarts module part for the dataset
        SmartsModule module = inMemStore.getSmartsModulePart(smartsModuleId, datasetID);

        // The cancel check comes before the dataset check, so a cancelled module is deleted even
        // when the dataset part is missing, and the closing performance log is not written.
        if (cancelOption == CancelOption.CANCEL_WITH_DELETE) {
            // Delete module from indexes
            SmartsModulePublishUtil.deleteSmartsModule(rc, storeProvider, smartsModuleId);

            // Add empty result
            taskContext.setProperty(SMARTS_MODULE_FUNCTION_RESULT, new SmartsModuleFunctionResult());
            return;
        }

        DatasetInfo finishedDS = null;

        // A null module, or one with no datasets, leaves finishedDS null, which leads to the
        // not-found exception in the else branch.
        if (module != null && !module.getDatasets().isEmpty()) {
            finishedDS = module.getDatasets().get(0);
        }

        if (finishedDS != null) {

            // Remove in-memory analysis to minimise payload size
            SmartsModuleUtil.getFlattenedColumns(finishedDS)
                .forEach(c -> {
                    // Samples and distinct values are cleared before the publish call, so they are
                    // absent both from the published payload and from the in-memory dataset
                    // afterwards.
                    c.getSamples().clear();
                    c.getSampleDistinctValues().clear();
                    c.getSampleDistinctValueCounts().clear();
                });

            //By this position, the analysis can be considered SUCCESS until further notice
            boolean isSuccess = true;
            // The status is set before publishing, so the published dataset already carries a
            // successful PUBLISHING_TASK entry; a later publish failure does not reset it.
            setAnalysisTaskStatus(finishedDS, isSuccess);

            StoreStatus status = SmartsModulePublishUtil.publish(rc, storeProvider, smartsModuleId,
                module, finishedDS, smartsResourceURI);

            // Feature extraction reads finishedDS, so it runs before the items are cleared; a
            // failed publish skips both steps.
            if (status.isSuccess()) {
                // Extract features and store them
                extractStoreFeatures(rc, storeProvider, module, finishedDS);

                // Clear the dataset items
                finishedDS.getItem()
                    .clear();
            }

            // Logged before the failure check, so the timing entry is written whether or not the
            // publish succeeded.
            PerformanceLogger.get().info(smartsModuleId + "." + datasetID);

            if (!status.isSuccess()) {
                throw new InternalException(
                    String.format("Failed to publish Dataset %s in SmartsModule %s caused by: %s",
                        datasetID, smartsModuleId, status.getErrors()),
                    new Object[] {});
            }

        } else {
            // Dataset not found
            throw new InternalException("Dataset '" + datasetID + "' not found in Smarts module '" + smartsModuleId + "'", new Object[] {});
        }
    }

    /**
     * Extract features from the smartsModule using the feature extractor plugin and store
     * @param rc
     * @param storeProvider
     * @param smartsModule
     * @param dataset
     */
    void extractStoreFeatures(RequestContext rc, IStoreProvider storeProvider, SmartsModule smartsModule, DatasetInfo dataset) {
        // get the feature extractor
        Object feObj = rc.getAttribute("smarts.feature.extractor");

        // Without a "smarts.feature.extractor" attribute on the request context no features are
        // extracted; a value of another type fails the cast with ClassCastException.
        if (feObj != null) {
            IFeatureExtractor fe = (IFeatureExtractor) feObj;
            SmartsModule smartsModulePart = SmartsUtil.smartsModulePartFrom(smartsModule, dataset);
            List<Feature> features = fe.extractFeature(rc, smartsModulePart, smartsModule.getId());
            LOGGER.debug("[{}] features extracted from smartsModule [{}] dataset [{}]", features.size(), smartsModule.getId(),
                dataset.getId());

            List<IRecord<Feature>> featureRecs = new ArrayList<>();

            features.forEach(f -> {
                // Each record is keyed by an ID that FeatureUtil generates from the feature
                // itself.
                String featureID = FeatureUtil.generateFeatureID(f);

                featureRecs.add(IRecord.create(f, featureID));
            });

            if (!featureRecs.isEmpty()) {
                // index asynchronously so to release this task as soon as possible;
                LOGGER.debug("Indexing [{}] features from smartsModule [{}] dataset [{}]", features.size(), smartsModule.getId(),
                    dataset.getId());
                // runAsync uses the common ForkJoinPool and its future is discarded, so execute
                // returns without waiting and a storing error is not reported back to this task.
                CompletableFuture.runAsync(() -> storeProvider.getFeatureStore(rc)
                    .store(featureRecs));
            }
        }
    }

    /**
     * Records isSuccess on the completed task "PUBLISHING_TASK" of the phase
     * "smarts.analysis.phase.initial"; if either is absent, nothing changes.
     */
    private void setAnalysisTaskStatus(DatasetInfo finishedDS, boolean isSuccess) {
        AnalysisPhase phase = finishedDS.getAnalysisPhases().stream()
            .filter(p -> p.getId().equals("smarts.analysis.phase.initial"))
            .findFirst()
            .orElse(null);

        if (phase != null) {
            AnalysisTask analysisTask = phase.getCompletedTasks().stream()
                .filter(task -> task.getId().equals("PUBLISHING_TASK"))
                .findFirst()
                .orElse(null);

            if (analysisTask != null) {
                AnalysisTaskStatus analysisTaskStatus = new AnalysisTaskStatus();
                analysisTaskStatus.setSuccess(isSuccess);
                analysisTask.setStatus(analysisTaskStatus);

                // The phase state changes only when it is IN_PROGRESS or the task failed.
                // IN_PROGRESS with success becomes DONE, and failure from any state becomes
                // FAILED. Success from any other state, for example a phase that is already DONE,
                // leaves the state unchanged.
                if (phase.getAnalysisState().equals(AnalysisStateType.IN_PROGRESS) || isSuccess == false) {
                    if (isSuccess) {
                        phase.setAnalysisState(AnalysisStateType.DONE);
                    } else {
                        phase.setAnalysisState(AnalysisStateType.FAILED);
                    }
                }
            }
        }
    }
}
