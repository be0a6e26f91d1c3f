/*
 * Runs the column-embedding step for one dataset of a SMARTS module. It loads the module part for
 * the context's module and dataset ids from the module store, finds the matching dataset, and
 * refuses to continue if sample data is missing. It then generates embeddings through
 * ValueToColumnEncoder, merges in the dataset's existing embeddings, and replaces the dataset's
 * embedding list with the merged result. Failures to find the module or dataset, or missing
 * samples, raise InternalException after logging.
 */
package com.ibm.smarts.similarity.classifier.builder.tasks;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ColumnEmbedding;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.similarity.classifier.builder.api.ValueToColumnEncoder;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * SMARTS task that adds column embeddings, computed from sample data, to a
 * dataset of a SMARTS module.
 *
 */

public class ColumnEmbeddingTaskImpl {
    private final Logger LOGGER = LoggerFactory.getLogger(ColumnEmbeddingTaskImpl.class);

    public static final String COLUMN_EMBEDDING_TASK_ID = ".columnEmbedding";
    public static final String COLUMN_EMBEDDING_TASK_NAME = "ColumnEmbedding";
    public static final String COLUMN_EMBEDDING_TASK_DESCRIPTION =
        "Adds word embedding for the columns in the SmartsModule, based on sample data.";

    public void execute(SmartsTaskContext taskContext) {
        String smartsId = taskContext.getSmartsModuleId();
        String datasetId = taskContext.getDatasetId();
        // The same key is logged again at the end, so the two calls bracket the whole task for
        // performance logging.
        PerformanceLogger.get().info(smartsId + "." + datasetId);
        RequestContext requestContext = taskContext.getRequestContext();
        IStoreProvider storeProvider = taskContext.getStoreProvider();
        String taskId = COLUMN_EMBEDDING_TASK_ID;
        //get main smarts module
        SmartsModule smartsModule = storeProvider.getModuleStore(requestContext).getSmartsModulePart(smartsId, datasetId);
        if (smartsModule == null) {
            LOGGER.error("SmartsModule not found for id: {}.", smartsId);
            throw new InternalException("SmartsModule not found for id: {0}.", smartsId);
        }
        // fetch the slice to be processed
        DatasetInfo datasetInfo = smartsModule.getDatasets().stream().filter(ds -> ds.getId().equals(datasetId))
                                                .findAny().orElse(null);
        if (datasetInfo == null) {
            LOGGER.error("Dataset not found for the id: {}.", datasetId);
            throw new InternalException("Dataset not found for the id: {0}.", datasetId);
        }
        // performing search of slice data for missing data
        List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(datasetInfo);
        // A true result means some column lacks sample data, and the task stops before any
        // encoding is done.
        if (SmartsModuleUtil.logMissingData(smartsId, datasetInfo.getId(), columns, taskId)) {
            LOGGER.error("Missing sample data for datasetId: {}.", datasetId);
            throw new InternalException("Missing sample data for datasetId: {0}.", datasetId);
        }
        List<ColumnEmbedding>
            generatedColumnEmbedding =
            ValueToColumnEncoder.encodeDataset(datasetInfo);

        // Embeddings already on the dataset are merged into the generated list, so it must happen
        // before the clear below, which empties the list returned by this same getter.
        List<ColumnEmbedding> inheritedColumnEmbedding = datasetInfo.getColumnEmbeddings();
        if (inheritedColumnEmbedding != null && !inheritedColumnEmbedding.isEmpty()) {
            // Append inherited Column Embedding
            SmartsModuleUtil.appendFilteredColumnEmbedding(generatedColumnEmbedding, inheritedColumnEmbedding);
        }

        // The dataset's embeddings are replaced in place rather than by setting a new list, so the
        // final content is the generated embeddings plus whatever the merge added.
        datasetInfo.getColumnEmbeddings().clear();
        datasetInfo.getColumnEmbeddings().addAll(generatedColumnEmbedding);

        PerformanceLogger.get().info(smartsId + "." + datasetId);
    }
}
