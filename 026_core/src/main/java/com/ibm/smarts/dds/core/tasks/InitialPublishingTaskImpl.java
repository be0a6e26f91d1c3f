/*
 * Publishes an initial skeleton of a Smarts module for one dataset and records where it was
 * stored. execute reads the module part for the context's module and dataset ids from the
 * in-memory module store and takes its first dataset. It passes both to
 * SmartsModulePublishUtil.publishSmartsModuleSkeleton. The resource URI in the returned status is
 * written back into the task context, where PublishingTaskImpl later reads it with getResourceURI.
 */
package com.ibm.smarts.dds.core.tasks;

import com.ibm.smarts.common.mq.function.SmartsModulePublishUtil;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.StoreStatus;

/**
 * This task publishes a Smarts module skeleton for the first dataset to the configured
 * store provider
 */
public class InitialPublishingTaskImpl {

    public void execute(SmartsTaskContext taskContext) {
        String moduleId = taskContext.getSmartsModuleId();
        String datasetId = taskContext.getDatasetId();
        PerformanceLogger.get().info(moduleId + "." + datasetId);

        IStoreProvider storeProvider = taskContext.getStoreProvider();
        RequestContext rc = taskContext.getRequestContext();

        IInMemoryModuleStore moduleStore = getModuleStore(storeProvider, rc);
        // Read the Smarts module part for the dataset
        SmartsModule module = moduleStore.getSmartsModulePart(moduleId, datasetId);
        // A part with no datasets cannot supply the dataset the skeleton publish needs, so the
        // task fails here before any store write.
        if (module.getDatasets().isEmpty()) {
            throw new InternalException("Unable to create SmartsModule", new Object[] {});
        }
        DatasetInfo dataset = module.getDatasets().get(0);

        StoreStatus status = SmartsModulePublishUtil.publishSmartsModuleSkeleton(rc, storeProvider, moduleId, module,
            dataset);

        Object resourceURI = status.getResourceURI();
        // Only a non-null URI is copied, so a URI already set on the context is kept when the
        // publish returns none.
        if (resourceURI != null) {
            taskContext.setResourceURI(status.getResourceURI());
        }

        PerformanceLogger.get().info(moduleId + "." + datasetId);
    }

    private IInMemoryModuleStore getModuleStore(IStoreProvider storeProvider, RequestContext rc) {
        return storeProvider.getModuleStore(rc);
    }
}
