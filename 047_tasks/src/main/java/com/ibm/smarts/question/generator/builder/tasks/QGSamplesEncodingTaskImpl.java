package com.ibm.smarts.question.generator.builder.tasks;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.QGEncodedSamples;
import com.ibm.smarts.model.builder.QGEncodedSamplesContainer;
import com.ibm.smarts.question.generator.core.util.QuestionGeneratorCoreUtil;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.store.api.provider.IObjectStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QG Samples Encoding Task Impl.
 * This class implements the execution of the QG Sample Encoding Task,
 * It delegates the actual encoding of data-set samples to Question Generator Core.
 *
 */
public class QGSamplesEncodingTaskImpl {

    /**
     * Logger per instance rather than static, despite the constant-style name.
     */
    private final Logger LOGGER = LoggerFactory.getLogger(QGSamplesEncodingTaskImpl.class);

    /**
     * Public so the pipeline can refer to this task by id; the same value is passed to
     * logMissingData as the task id.
     */
    public static final String QG_SAMPLE_ENCODING_TASK_ID = "smarts.question.generator.qgSampleEncoding";
    private static final String QG_SAMPLE_ENCODING_TASK_NAME = "QGSampleEncoding";
    private static final String QG_SAMPLE_ENCODING_TASK_DESCRIPTION = "Encodes the samples for the question generation.";

    public void execute(final SmartsTaskContext taskContext) throws InternalException {

        // Get information from the smarts task context.
        String smartsId = taskContext.getSmartsModuleId();
        String dataSetId = taskContext.getDatasetId();

        // Logged again at the end with the same key, bracketing the task for performance
        // measurement.
        PerformanceLogger.get().info(smartsId + "." + dataSetId);

        RequestContext requestContext = taskContext.getRequestContext();
        IStoreProvider storeProvider = taskContext.getStoreProvider();

        String taskId = QG_SAMPLE_ENCODING_TASK_ID;

        // Get SmartsModule and DataSet and Samples.
        SmartsModule smartsModule = storeProvider.getModuleStore(requestContext).getSmartsModulePart(smartsId, dataSetId);

        // The module part is looked up by both module id and dataset id, so a null here covers
        // either id being unknown.
        if(smartsModule == null) {
            LOGGER.error("SmartsModule not found for id: {}.", smartsId);
            throw new InternalException("SmartsModule not found for id: {0}.", smartsId);
        }

        IObjectStore<QGEncodedSamplesContainer> qgEncodedSamplesContainerObjectStore = storeProvider.getObjectStore();
        // The container is keyed by module id only; per-dataset samples live inside it under the
        // dataset id, so this task never creates a container and fails if none was stored earlier.
        QGEncodedSamplesContainer qgEncodedSamplesContainer = qgEncodedSamplesContainerObjectStore.get(smartsId);

        if (qgEncodedSamplesContainer == null) {
            // Here, the QG Encoded Samples container should exists.
            LOGGER.error("QGEncodedSamplesContainer not found for: {}.", smartsId);
            throw new InternalException("QGEncodedSamplesContainer not found for {0}", smartsId);
        }

        // Get the input content data, based on the dataSetId
        DatasetInfo datasetInfo = smartsModule.getDatasets().stream()
                .filter(ds -> ds.getId().equals(dataSetId))
                .findAny().orElse(null);

        // Dataset ids are matched exactly; if several datasets share an id, findAny may pick any
        // of them.
        if(datasetInfo == null) {
            // Here, the data-set should exists.
            LOGGER.error("DataSet not found for the id: {}.", dataSetId);
            throw new InternalException("DataSet not found for the id: {0}.", dataSetId);
        }

        List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(datasetInfo);

        // logMissingData returning true means some column lacks sample data; encoding is refused
        // and the task fails rather than storing partial samples.
        if(SmartsModuleUtil.logMissingData(smartsId, datasetInfo.getId(), columns, taskId)) {
            // Here, there is missing content data in the data-set.
            LOGGER.error("Missing sample data for dataSetId: {}.", dataSetId);
            throw new InternalException("Missing sample data for dataSetId: {0}.", dataSetId);
        }

        // Encode the samples using core library.
        List<QGEncodedSamples> generatedEncodedSamples = QuestionGeneratorCoreUtil.encodeSamples(datasetInfo);

        // Overlay the current generated encoded samples with the inherited ones (if any).
        // Some of the current data-set columns might no longer exist in the inherited samples. Filter them out if any.
        List<QGEncodedSamples> inheritedEncodedSamples = qgEncodedSamplesContainer.getDataSetEncodedSamples().get(dataSetId);
        // A missing or empty inherited list for this dataset skips the overlay, leaving only the
        // freshly encoded samples.
        if( inheritedEncodedSamples != null && !inheritedEncodedSamples.isEmpty()) {
            // Generated samples are the base list and inherited ones are appended into it after
            // filtering, so generatedEncodedSamples must be a mutable list here and is what gets
            // stored below.
            SmartsModuleUtil.appendFilteredEncodedSamples(generatedEncodedSamples, inheritedEncodedSamples);
        }

        // Update the object-store with the just encoded samples. Put them in the data-set samples set.
        qgEncodedSamplesContainer.getDataSetEncodedSamples().put(dataSetId, generatedEncodedSamples);

        PerformanceLogger.get().info(smartsId + "." + dataSetId);

    }

}
