/*
 * Fetches sample rows for one dataset of a module from the data provider on the task context and
 * writes them into the stored module. execute first checks that sampling is allowed. It then
 * obtains an ISampleData either through a query context against the stored dataset definition or
 * by the qualified dataset name, and runs addSamples on the dataset inside the module store.
 * addSamples copies each column's sample strings onto the column and attaches decorations taken
 * from the sample, plus an ordering decoration computed from those strings.
 */
package com.ibm.smarts.dds.core.tasks;

import com.ibm.smarts.common.mq.SmartsModuleException;
import com.ibm.smarts.common.pipeline.SampleQueryContext;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.common.provider.IDataProviderModuleInfo;
import com.ibm.smarts.common.provider.ISampleData;
import com.ibm.smarts.common.provider.IValueIterator;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dds.core.value.decor.ValueDecorationProvider;
import com.ibm.smarts.model.common.util.UniqueNameGenerator;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.decor.ValueDecoration;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SamplesTaskImpl {

    public void execute(final SmartsTaskContext taskContext) {
        String smartsId = taskContext.getSmartsModuleId();
        String datasetId = taskContext.getDatasetId();
        // The same key is logged again at the end, so the whole task is bracketed in the
        // performance log.
        PerformanceLogger.get().info(smartsId + "." + datasetId);
        RequestContext rc = taskContext.getRequestContext();
        IStoreProvider storeProvider = taskContext.getStoreProvider();
        String taskId = "smarts.dds.samples";

        IDataProvider dataProvider = taskContext.getProperty("dataProvider");
        IDataProviderModuleInfo moduleInfo = dataProvider.getDataProviderModuleInfo(rc, smartsId);
        // Throws only when module info exists and reports sampling as disabled; a null module info
        // falls through and decides the retrieval path below.
        if (moduleInfo != null && !moduleInfo.isRetrieveSamplesEnabled(rc, smartsId)) {
            throw new InternalException("No moduleInfo found or samples not enabled"); //NON-NLS
        }

        ISampleData sample;
        // This qualified dataset name serves both the by-name retrieval and every failure message
        // below.
        String qualifiedId = UniqueNameGenerator.appendUniqueName(UniqueNameGenerator.createSingleNamePart(smartsId), datasetId);
        try {
            // With no module info but a query context property present, samples are queried
            // against the dataset definition held in the module store; otherwise they are fetched
            // by qualified name.
            if(moduleInfo == null && taskContext.getProperty("SampleQueryContext") != null) {
                final SmartsModule module = getModuleStore(storeProvider, rc).getSmartsModulePart(smartsId, datasetId);
                if (module.getDatasets().isEmpty()) {
                    throw new InternalException("Unable to locate Dataset {0} in SmartsModule {1}", datasetId, smartsId);
                }
                SampleQueryContext sampleQueryContext = taskContext.getProperty("SampleQueryContext");
                // The module part is requested for a single dataset, so only its first dataset is
                // used.
                DatasetInfo dataset = module.getDatasets().get(0);
                sample = dataProvider.getSampleData(rc, sampleQueryContext, dataset);
            }
            else {
                sample = dataProvider.getSampleData(rc, qualifiedId);
            }
        }
        catch (JaxRs20Exceptions.ResponseProcessingException ex) {
            throw new InternalException(ex, String.format("Failed to get samples for %s caused by: %s - HTTP Code: %s",
                    qualifiedId, ex.getMessage(), ex.getResponse().getStatus()));
        }
        catch (Exception ex) {
            throw new InternalException(ex, String.format("Failed to get samples for %s caused by: %s", qualifiedId, ex.getMessage()));
        }

        if (sample == null) {
            throw new SmartsModuleException(taskId, "no samples for " + smartsId + ", " + datasetId);
        }
        // The dataset is modified in place inside the store's apply callback, and the same
        // instance is returned as the new value.
        getModuleStore(storeProvider, rc).apply(smartsId, datasetId, ds -> {
            addSamples(ds, sample);
            return ds;
        });
        PerformanceLogger.get().info(smartsId + "." + datasetId);
    }

    /**
     * Appends to each column's existing samples and decorations rather than replacing them, so
     * applying the same sample twice duplicates them.
     */
    public void addSamples(final DatasetInfo dataset, final ISampleData sample) {
        Map<String, List<ValueDecoration>> valueDecorationsMap = new HashMap<>();
        SmartsModuleUtil.getFlattenedColumns(dataset).forEach(column -> {
            final String columnId = column.getId();
            List<String> samples = new ArrayList<>();
            // Columns are matched to sample data by id; a negative index is only guarded before
            // reading the sample's own decorations.
            final int queryItemIndex = sample.indexOfQueryItem(columnId);
            final IValueIterator sampleIterator = sample.valueIterator(queryItemIndex);
            while (sampleIterator.hasNext()) {
                final Value sampleValue = sampleIterator.next();
                samples.add(sampleValue.stringValue());
            }
            final DataType dataType = column.getDataType();
            List<ValueDecoration> valueDecorations = new ArrayList<>();
            if (queryItemIndex >= 0) {
                valueDecorations.addAll(sample.valueDecorations(queryItemIndex));
            }
            // Decorations supplied by the sample come first, followed by the ordering decoration
            // computed from the collected strings, if there is one.
            valueDecorations.addAll(ValueDecorationProvider.getValueDecorations(dataType, samples));
            valueDecorationsMap.put(columnId, valueDecorations);
            column.getValueDecorations().addAll(valueDecorationsMap.get(columnId));
            column.getSamples().addAll(samples);
        });
    }

    private IInMemoryModuleStore getModuleStore(IStoreProvider storeProvider, RequestContext rc) {
        return storeProvider.getModuleStore(rc);
    }
}
