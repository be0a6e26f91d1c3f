package com.ibm.smarts.dds.api;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.common.mq.progress.SmartsModuleCancel;
import com.ibm.smarts.common.mq.progress.SmartsModuleProgress;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.CancelOption;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Service for looking up, deleting, cancelling and tracking the progress of SmartsModules, each
 * keyed by a module ID within a request context.
 */
public interface IDataDescriptorService {

  /**
   * Retrieves a descriptor for a SmartModule. The descriptor
   * contains the progress and a Future object. Can be used to wait for processing.
   * @param ctx the context in which the module is requested.
   * @param moduleID the ID of the module.
   * @return a descriptor holding the current description and a future to wait for.
   */
  ISmartsModuleDescriptor getSmartsModule(RequestContext ctx, String moduleID);

  /**
   * Overload that takes a deployment ID and a Module schema, plus a set of keys to exclude,
   * instead of a module ID alone.
   */
  ISmartsModuleDescriptor getSmartsModule(RequestContext ctx, String deploymentId,Module acsSchema, Set<String> excludeKeys);
  
  /**
   * Delete a SmartModule based on the module id
   * @param ctx the context the module is deleted in.
   * @param moduleID the module ID.
   * @return true when deleted, otherwise false.
   */
  boolean deleteSmartsModule(RequestContext ctx, String moduleID);

  /**
   * Reads the module from the persistence provider asynchronously, so callers must wait on or
   * chain the returned future.
   */
  CompletableFuture<SmartsModule> getSmartsModuleFromPersistenceProvider(RequestContext requestContext,
      String moduleID);
  /**
   * Deletes at the persistence provider and reports a StoreStatus rather than the boolean returned
   * by deleteSmartsModule.
   */
  StoreStatus deleteSmartsModuleFromPersistenceProvider(RequestContext requestContext, String moduleID);
  
  SmartsModuleProgress getProgress(RequestContext ctx,String moduleID);
  
  /**
   * Cancellation takes a CancelOption and returns a SmartsModuleCancel, the same type
   * deleteSmartModule returns.
   */
  SmartsModuleCancel cancelSmartModule(RequestContext ctx,String moduleID,CancelOption cancelOption);
  SmartsModuleCancel deleteSmartModule(RequestContext ctx,String moduleID);
}
