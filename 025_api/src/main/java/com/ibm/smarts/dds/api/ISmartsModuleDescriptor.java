/*
 * Pairs a Smarts module's current description with a future for a later one and its progress, so
 * callers can poll or block.
 */
package com.ibm.smarts.dds.api;

import com.ibm.smarts.common.mq.progress.SmartsModuleProgress;
import com.ibm.smarts.schema.SmartsModule;

import java.util.concurrent.CompletableFuture;

public interface ISmartsModuleDescriptor {
  SmartsModule getCurrentDescription();
  CompletableFuture<SmartsModule> getFutureDescription();
  SmartsModuleProgress getProgress();
}
