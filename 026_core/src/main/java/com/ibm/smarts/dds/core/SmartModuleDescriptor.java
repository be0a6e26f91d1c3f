/*
 * Holds what getSmartsModule returns: the skeletal module, the progress object built at that time,
 * and a function that produces a completion future on request.
 */
package com.ibm.smarts.dds.core;

import com.ibm.smarts.common.mq.progress.SmartsModuleProgress;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dds.api.ISmartsModuleDescriptor;
import com.ibm.smarts.schema.SmartsModule;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

public class SmartModuleDescriptor implements ISmartsModuleDescriptor {

  private final RequestContext requestContext;
  private final String smartsModuleId;
  private final SmartsModule current;
  private final SmartsModuleProgress progress;
  /**
   * Called with the stored context and id; DataDescriptorService supplies its poller here.
   */
  private final BiFunction<RequestContext, String, CompletableFuture<SmartsModule>> futureFunction;

  public SmartModuleDescriptor(final RequestContext requestContext, final String smartsModuleId, final SmartsModule current, final SmartsModuleProgress progress,
                               final BiFunction<RequestContext, String, CompletableFuture<SmartsModule>> futureFunction) {

    this.requestContext = requestContext;
    this.smartsModuleId = smartsModuleId;
    this.current = current;
    this.progress = progress;
    this.futureFunction = futureFunction;
  }

  @Override
  public SmartsModule getCurrentDescription() {
    return current;
  }

  @Override
  public SmartsModuleProgress getProgress() {
    return progress;
  }

  @Override
  public CompletableFuture<SmartsModule> getFutureDescription() {
    CompletableFuture<SmartsModule> future = null;

    // Returns null when progress is missing or already done, so callers must check for null;
    // otherwise each call asks the function again, which in DataDescriptorService starts another
    // poll.
    if (progress != null && !progress.isDone()) {
      future = futureFunction.apply(requestContext, smartsModuleId);
    }

    return future;
  }
}
