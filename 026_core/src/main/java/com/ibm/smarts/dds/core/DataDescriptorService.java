/*
 * Builds a skeletal SmartsModule from a data module, stores it, creates its progress record and
 * posts a start message so that the registered DDS tasks can decorate the stored record. The
 * caller gets back a descriptor whose completion future comes from getCompleteSmartsModule, which
 * polls the progress record on the shared completion executor and then reads the finished module
 * from the store. initialize registers any DDS tasks missing from the store and creates that
 * executor, and shutDown stops and clears it, so completion futures can only be requested between
 * those two calls. The remaining methods look up progress, cancel or delete a module by delegating
 * to the store and progress utilities.
 */
package com.ibm.smarts.dds.core;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.common.mq.SmartsModuleMessageGroup;
import com.ibm.smarts.common.mq.function.SmartsModulePublishUtil;
import com.ibm.smarts.common.mq.message.SmartsModuleStartMessage;
import com.ibm.smarts.common.mq.progress.SmartsModuleCancel;
import com.ibm.smarts.common.mq.progress.SmartsModuleProgress;
import com.ibm.smarts.common.mq.progress.SmartsModuleProgressUtil;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.api.BaseApi;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.mq.TypedMessageProducer;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dds.api.IDataDescriptorService;
import com.ibm.smarts.dds.api.ISmartsModuleDescriptor;
import com.ibm.smarts.dds.core.function.DdsSmartsModuleTasks;
import com.ibm.smarts.model.common.util.SmartsModuleBuilder;
import com.ibm.smarts.schema.CancelOption;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.TypeNames;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataDescriptorService extends BaseApi implements IDataDescriptorService, IComponentLifecycle, IManagedLifecycle {
  private static final Logger LOGGER = LoggerFactory.getLogger(DataDescriptorService.class);
  /**
   * Polling period for completion checks: with unit SECONDS below, the progress record is read
   * once per second.
   */
  static final long SMARTS_MODULE_POLLING_INTERVAL = 1L;
  static final TimeUnit SMARTS_MODULE_POLLING_INTERVAL_UNIT = TimeUnit.SECONDS;
  private final IDataProvider mDataProvider;
  private final IStoreProvider mStoreProvider;
  private final MessageQueueingSystem mMessageSystem;

  /**
   * Null until initialize and again after shutDown; a single thread shared by every completion
   * poll, so polls for different modules run one after another.
   */
  private ScheduledExecutorService completionExecutor;
  private final LifecycleManager lifecycleManager;

  public DataDescriptorService(final IDataProvider dataProvider, final IStoreProvider storeProvider, final MessageQueueingSystem messageSystem) {
    mDataProvider = dataProvider;
    mStoreProvider = storeProvider;
    mMessageSystem = messageSystem;
    // Built with this component and an empty array of further lifecycle operations.
    lifecycleManager = new LifecycleManager(this, new IComponentLifecycleOperations[0]);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append( "[DataDescriptorService @" + Integer.toHexString( hashCode() ) );
    sb.append( " dataProvider=" + mDataProvider );
    sb.append( " storeProvider=" + mStoreProvider );
    sb.append( " messaging=" + mMessageSystem );
    sb.append( "]" );
    return sb.toString();
  }

  @Override
  public ILifecycleManager getLifecycleManager() {
    return lifecycleManager;
  }

  /**
   * Registers the DDS tasks that are not registered yet, using
   * {@link DdsSmartsModuleTasks}, and creates the completion executor.
   */
  @Override
  public void initialize(RequestContext rc) {
    LOGGER.info("<TCL> Component DDS Initializing...");

    // Only task ids not yet recorded in the store are configured, so a repeated initialize against
    // the same store registers nothing new.
    final List<String> unregisteredTasks = SmartsModuleMessageGroup.findUnregisteredTasks(mStoreProvider, DdsSmartsModuleTasks.ALL_TASKS_FOR_REGISTRATION);

    if (!unregisteredTasks.isEmpty()) {
      DdsSmartsModuleTasks tasks = new DdsSmartsModuleTasks(mStoreProvider, mDataProvider, mMessageSystem);
      tasks.configure(unregisteredTasks);
    }
    // A second initialize keeps the existing executor and only logs, so polls already scheduled on
    // it keep running.
    if (completionExecutor == null) {
      completionExecutor = Executors.newSingleThreadScheduledExecutor();
    } else {
      LOGGER.error("<TCL> Component initialize DDS: DDS was already initialized");
    }

    LOGGER.info("<TCL> Component DDS initialized.");
  }

  @Override
  public void shutDown(RequestContext rc) {
    LOGGER.info("<TCL> Component DDS shutting down...");

    if (completionExecutor != null) {
      // Under the executor's default policy, periodic tasks stop after shutdown, so any poll still
      // pending will not complete its future.
      completionExecutor.shutdown();
      // Cleared so that a later initialize creates a fresh executor instead of logging an error.
      completionExecutor = null;
    } else {
      LOGGER.error("<TCL> Component shutdown DDS: DDS was not previously initialized");
    }

    LOGGER.info("<TCL> Component DDS shut down complete.");
  }

  @Override
  public ISmartsModuleDescriptor getSmartsModule(RequestContext ctx, String moduleId) {
    // With no module supplied, the module is loaded from the data provider by id, and null is
    // passed for the excluded tables.
    return getSmartsModule(ctx, moduleId, null, null);
  }

  /* (non-Javadoc)
   * @see com.ibm.smarts.dds.api.IDataDescriptorService#getSmartsModule(com.ibm.smarts.core.util.RequestContext, java.lang.String, com.ibm.bi.platform.moser.common.generated.metadata.Module, java.util.Set)
   */
  @Override
  public ISmartsModuleDescriptor getSmartsModule(RequestContext ctx, String moduleId, Module module, Set<String> excludedTables) {

    final IModuleStore smartModuleStore = mStoreProvider.getModuleStore(ctx);
    SmartsModule current = null;

    // A caller-supplied module takes precedence; the data provider is only asked when none is
    // given, and an unknown id ends the call with IllegalArgumentException before anything is
    // stored.
    Module dataModule = module != null ? module : mDataProvider.getModule(ctx, moduleId);

    if (dataModule == null) {
      LOGGER.error("no data module found for {}", moduleId);
      throw new IllegalArgumentException("no data module found for " + moduleId);
    }

    SmartsModuleBuilder builder = new SmartsModuleBuilder();
    current = builder.buildIntermediateSmartsModuleFromModule(moduleId, dataModule, excludedTables);

    // Any record already stored under this id is removed first, so the store holds only the new
    // skeleton; the delete result is not checked.
    smartModuleStore.deleteById( current.getId() );

    /* first store the skeletal SmartsModule so that subsequent tasks can decorate it */
    StoreStatus status = smartModuleStore.store(IRecord.create( current, current.getId() ), null);

    // A failed store stops here, before a progress record is created or a start message is sent.
    if (!status.isSuccess()) {
      throw new InternalException( "failed to store smarts module " + moduleId );
    }

    // Posted only after the skeleton is stored, since the tasks work on that stored record.
    postStartMessage(ctx, current);

    // A fresh progress object built from the task list read from the store, not the record created
    // in postStartMessage.
    final SmartsModuleProgress progress = new SmartsModuleProgress( SmartsModuleMessageGroup.getSmartsModuleTasks( mStoreProvider ) );

    // Passing the poller as a method reference means polling only starts if the caller asks the
    // descriptor for its future.
    return new SmartModuleDescriptor( ctx, moduleId, current, progress, this::getCompleteSmartsModule );
  }

  private void postStartMessage(RequestContext context, SmartsModule smartsModule) {
    // The record is sized by dataset count, e.g. a module with 3 datasets gets a record created
    // with 3; it must exist because the poller treats a missing record as finished.
    SmartsModuleProgressUtil.createProgressRecord(mStoreProvider, smartsModule.getId(), smartsModule.getDatasets().size());

    /* now post the start message */

    SmartsModuleStartMessage start = new SmartsModuleStartMessage( smartsModule );

    TypedMessageProducer<SmartsModuleStartMessage> producer = mMessageSystem.getMessageProducerProvider(context).producer(SmartsModuleStartMessage.class);
    // All start messages go to the default start queue of the message group.
    producer.takeMessage( SmartsModuleMessageGroup.DEFAULT_SMARTS_MODULE_START_QUEUE, start );
  }



  @Override
  public boolean deleteSmartsModule(RequestContext context, String moduleId) {
        IModuleStore store = mStoreProvider.getModuleStore(context);
        // Removes the record from the module store only and reports the store's success flag.
        StoreStatus status = store.deleteById(moduleId);
        return status.isSuccess();

  }


  private CompletableFuture<SmartsModule> getCompleteSmartsModule(RequestContext requestContext, String smartsModuleId) {

    final CompletableFuture<SmartsModule> completeSmartsModule = new CompletableFuture<>();

    // Delay 0 makes the first check run at once, then once per interval; the future completes with
    // whatever the store returns for the id once progress is missing or done.
    final ScheduledFuture<?> checkFuture = completionExecutor.scheduleAtFixedRate(() -> {

      try {
        SmartsModuleProgress progress = SmartsModuleProgressUtil.getSmartsModuleProgress(mStoreProvider, smartsModuleId);

        if (progress == null || progress.isDone()) {
          IModuleStore store = mStoreProvider.getModuleStore(requestContext);
          SmartsModule smartsModule = store.getById(smartsModuleId);
          completeSmartsModule.complete(smartsModule);
        }
      } catch (Throwable t) {
        // Catching everything matters because an exception escaping a fixed-rate task suppresses
        // its later runs and would leave the future never completed.
        completeSmartsModule.completeExceptionally(t);
      }

    }, 0, SMARTS_MODULE_POLLING_INTERVAL, SMARTS_MODULE_POLLING_INTERVAL_UNIT);

    // Stops the periodic check once the future completes in any way, including completion or
    // cancellation by the caller; a check that runs before the cancel takes effect only calls
    // complete on a finished future, which has no effect.
    completeSmartsModule.whenComplete((result, thrown) -> {
      checkFuture.cancel(true);
    });

    return completeSmartsModule;

  }

  @Override
  public CompletableFuture<SmartsModule> getSmartsModuleFromPersistenceProvider(RequestContext context, String smartsModuleId) {
    throw new NotImplementedException("getSmartsModuleFromPersistenceProvider is not implemented.");
  }

  @Override
  public StoreStatus deleteSmartsModuleFromPersistenceProvider(RequestContext context, String smartsModuleId) {
    // The persistence provider is chosen by the request locale and the DDS type name.
    StoreConfig config = new StoreConfig(context.locale, TypeNames.DDS);
    return mStoreProvider.getPersistenceProvider(config).delete(context, smartsModuleId, "",
            Collections.emptyList());
  }


  @Override
  public SmartsModuleProgress getProgress(RequestContext context, String smartsModuleId) {
    SmartsModuleProgress progress = SmartsModuleProgressUtil.getSmartsModuleProgress(mStoreProvider, smartsModuleId);
    // Without a progress record, progress is rebuilt from the persisted module, and a copy with
    // private fields stripped is attached as the completed module; null is returned if neither
    // source yields anything.
    if(progress == null) {
      try {
        SmartsModule smarts = getSmartsModuleFromPersistenceProvider(context, smartsModuleId).get();
        if(smarts != null) {
          progress = SmartsModuleProgressUtil.getSmartsModuleProgress(mStoreProvider, smarts);
          progress.setCompletedSmartsModule(SmartsModuleProgressUtil.stripPrivateSmartsModuleFields(smarts));
        }
      } catch (InterruptedException | ExecutionException e) {
        LOGGER.error("failed getting smarts module from store", e);
        Thread.currentThread().interrupt();
      }
    }
    return progress;
  }

  @Override
  public SmartsModuleCancel cancelSmartModule(RequestContext context, String smartsModuleId, CancelOption cancelOption) {
    // Cancellation is handled entirely by the progress utility against the store provider.
    return SmartsModuleProgressUtil.cancelSmartsModule(context, mStoreProvider, smartsModuleId, cancelOption);
  }

  @Override
  public SmartsModuleCancel deleteSmartModule(RequestContext context, String smartsModuleId) {
    return SmartsModulePublishUtil.deleteSmartsModule(context, mStoreProvider, smartsModuleId);
  }

}
