/*
 * Publishes the whole master Smarts module held in memory to persistent storage. execute loads the
 * module by id alone, not a dataset part. It passes that module and the master module URI already
 * held by the task context to SmartsModulePublishUtil.publishMasterSmartsModule, and a failed
 * status aborts the task.
 */
package com.ibm.smarts.dds.core.tasks;

import com.ibm.smarts.common.mq.function.SmartsModulePublishUtil;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.StoreStatus;

/**
 * This task publishes the master Smarts module to the configured store provider.
 */
public class PersistStatusTaskImpl {

    public void execute(SmartsTaskContext taskContext) {
        String moduleId = taskContext.getSmartsModuleId();
        PerformanceLogger.get().info(moduleId);

        IStoreProvider storeProvider = taskContext.getStoreProvider();
        RequestContext rc = taskContext.getRequestContext();

        IInMemoryModuleStore moduleStore = getModuleStore(storeProvider, rc);
        SmartsModule smartsModule = moduleStore.getById(moduleId);

        // The master URI is taken from the context as it is; this task neither computes nor checks
        // it.
        StoreStatus status = SmartsModulePublishUtil.publishMasterSmartsModule(rc, storeProvider, moduleId, smartsModule, taskContext.getMasterSmartsModuleURI());

        if(!status.isSuccess()) {
            String msg = "failed to store MasterSmartsModule \"" + moduleId + "\" into persistence.";
            // The StoreStatus is passed as the exception argument so its details travel with the
            // error, and the closing performance log is skipped on failure.
            throw new InternalException(msg, new Object[] { status });
        }

        PerformanceLogger.get().info(moduleId + "#" + smartsModule.getName());
    }

    private IInMemoryModuleStore getModuleStore(IStoreProvider storeProvider, RequestContext rc) {
        return storeProvider.getModuleStore(rc);
    }
}
