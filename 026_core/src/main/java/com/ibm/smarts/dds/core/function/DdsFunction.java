/*
 * Base for DDS message functions: passes task id, store provider and message class up to
 * SmartsModuleFunction and keeps a data provider for subclasses.
 */
package com.ibm.smarts.dds.core.function;

import com.ibm.smarts.common.mq.function.SmartsModuleFunction;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.store.api.provider.IStoreProvider;

public abstract class DdsFunction<T extends SmartsModuleMessage> extends SmartsModuleFunction<T> {
  protected final IDataProvider dataProvider;

  public DdsFunction(String taskId, IStoreProvider storeProvider, Class<T> messageClass, IDataProvider dataProvider) {
    super(taskId, storeProvider, messageClass);
    this.dataProvider = dataProvider;
  }
}
