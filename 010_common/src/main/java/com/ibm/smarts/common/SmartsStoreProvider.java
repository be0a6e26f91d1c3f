/*
 * Hands out the stores a request works with. Clue, data clue, ontology version, feature and MRT
 * stores are built fresh on each call, by wrapping a typed store fetched from the injected
 * IStoreFactory under a TypeNames key. The module store, persistence provider and flow executor
 * store are single instances created with this provider, and they come back on every call whatever
 * arguments are passed. The user action store is one static instance shared by every provider,
 * built on the first call and reused afterwards. Data source stores are not supported and always
 * throw.
 */
package com.ibm.smarts.common;

import com.ibm.smarts.common.mq.SmartsModuleMessageGroup;
import com.ibm.smarts.common.store.SmartsFlowExecutorStore;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.schema.Clue;
import com.ibm.smarts.schema.DataClue;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.OntoVersion;
import com.ibm.smarts.store.api.IMultiRecordTrigger;
import com.ibm.smarts.store.api.IStoreFactory;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.TypeNames;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.multirec.MRTRecord;
import com.ibm.smarts.store.api.provider.IClueStore;
import com.ibm.smarts.store.api.provider.IDataClueStore;
import com.ibm.smarts.store.api.provider.IDataSourceStore;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.provider.IFlowExecutorStore;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IMRTStore;
import com.ibm.smarts.store.api.provider.IObjectStore;
import com.ibm.smarts.store.api.provider.IOntoVersionStore;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.provider.IUserActionStore;
import com.ibm.smarts.store.inmem.InMemStoreFactory;
import com.ibm.smarts.store.inmem.InMemTypedStore;
import com.ibm.smarts.store.provider.SmartsClueStore;
import com.ibm.smarts.store.provider.SmartsDataClueStore;
import com.ibm.smarts.store.provider.SmartsFeatureStore;
import com.ibm.smarts.store.provider.SmartsInMemUserActionStore;
import com.ibm.smarts.store.provider.SmartsMRTStore;
import com.ibm.smarts.store.provider.SmartsModulePersistenceStore;
import com.ibm.smarts.store.provider.SmartsModuleStore;
import com.ibm.smarts.store.provider.SmartsObjectStore;
import com.ibm.smarts.store.provider.SmartsOntoVersionStore;
import com.ibm.smarts.store.provider.SmartsPersistenceProvider;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang3.NotImplementedException;

/**
 * An IStoreProvider that builds Smarts stores on top of the given IStoreFactory, and keeps
 * in-memory module, persistence, flow executor and user action stores.
 *
 */
public class SmartsStoreProvider implements IStoreProvider {

  private final IStoreFactory storeFactory;

  private final Properties config;
  
  /**
   * Static, so one user action store is shared across all SmartsStoreProvider instances in the
   * JVM. It is set only by getUserActionStore and never cleared, so the config and context of the
   * first caller decide how it is built.
   */
  private static SmartsInMemUserActionStore inMemStore = null;

  /**
   * Per-provider singleton: both getModuleStore overloads return this same object and ignore their
   * arguments.
   */
  private final IInMemoryModuleStore smartsModuleStore = new SmartsModuleStore();
  private final SmartsPersistenceProvider persistenceProvider = new SmartsPersistenceProvider(
      new SmartsModulePersistenceStore());
  /**
   * Flow executors live only in memory inside this provider, so they are lost when the provider is
   * discarded.
   */
  private final SmartsFlowExecutorStore flowExecutorStore = new SmartsFlowExecutorStore(
  		new InMemTypedStore<FlowExecutor>(FlowExecutor.class, true));
  
  /**
   * Nothing in this class reads the config Properties except toString. The StoreConfig parameters
   * of other methods are separate values.
   */
  public SmartsStoreProvider(IStoreFactory storeFactory, Properties config) {
    this.storeFactory = storeFactory;
    this.config = config;
  }

  @Override
  public IInMemoryModuleStore getModuleStore(RequestContext requestContext) {
		return smartsModuleStore;
	}

  public IInMemoryModuleStore getModuleStore(StoreConfig config, RequestContext requestContext) {
		return smartsModuleStore;
	}

  /**
   * Each call wraps a newly fetched typed store, keyed by the CLUE type name and the request
   * context, so no wrapper is cached or shared between callers.
   */
  public IClueStore getClueStore(RequestContext requestContext) {
    return new SmartsClueStore(storeFactory.getStore(TypeNames.CLUE, requestContext, Clue.class));
  }

  /**
   * Same as the overload above, but the locale override is passed to the factory so it can fetch a
   * store for that locale rather than the context's.
   */
  public IClueStore getClueStore(Locale localeOverride, RequestContext requestContext) {
    return new SmartsClueStore(storeFactory.getStore(TypeNames.CLUE, localeOverride, requestContext, Clue.class));
  }

  public IDataClueStore getDataClueStore(RequestContext requestContext) {
    return new SmartsDataClueStore(storeFactory.getStore(TypeNames.DATA_CLUE, requestContext, DataClue.class));
  }

  public IDataClueStore getDataClueStore(Locale localeOverride, RequestContext requestContext) {
    return new SmartsDataClueStore(
        storeFactory.getStore(TypeNames.DATA_CLUE, localeOverride, requestContext, DataClue.class));
  }

  public IOntoVersionStore getOntoVersionStore(RequestContext requestContext) {
    return new SmartsOntoVersionStore(storeFactory.getStore(TypeNames.ONTO_VERSION, requestContext, OntoVersion.class));
  }

  public IOntoVersionStore getOntoVersionStore(Locale localeOverride, RequestContext requestContext) {
    return new SmartsOntoVersionStore(
        storeFactory.getStore(TypeNames.ONTO_VERSION, localeOverride, requestContext, OntoVersion.class));
  }

  @Override
  public IMRTStore getMRTStore() {
    // The MRT store has no request context parameter because it is always fetched under the fixed
    // SmartsModuleMessageGroup context.
    return new SmartsMRTStore(
        storeFactory.getStore(TypeNames.MRT, SmartsModuleMessageGroup.MESSAGE_GROUP_CONTEXT, MRTRecord.class));
  }

  public IFeatureStore getFeatureStore(RequestContext requestContext) {
    return new SmartsFeatureStore(storeFactory.getStore(TypeNames.FEATURE, requestContext, Feature.class));
  }

  public <T> IMultiRecordTrigger<T> getMultiRecordTrigger(String type, RequestContext requestContext, Class<T> klass) {
    // Passes straight through to the factory, adding no wrapping or caching.
    return storeFactory.getMultiRecordTrigger(type, requestContext, klass);
  }

  public IStoreFactory getStoreFactory() {
    return storeFactory;
  }

  @Override
  public String toString() {
    // Produces text such as "[SmartsStoreProvider @1b6d3586 config={...} storeFactory=...]", where
    // the hex part is the identity hash code.
    StringBuilder sb = new StringBuilder();
    sb.append("[SmartsStoreProvider @" + Integer.toHexString(hashCode()));
    sb.append(" config=" + config);
    sb.append(" storeFactory=" + storeFactory);
    sb.append("]");
    String ret = sb.toString();
    return ret;
  }

  /**
   * Return the IPersistenceProvider of this store provider
   * 
   * @param config
   * @param requestContext
   * @return the persistence provider
   */
  public IPersistenceProvider getPersistenceProvider(StoreConfig config, RequestContext requestContext) {
    // Both overloads ignore their arguments and return the single provider created at
    // construction.
    return persistenceProvider;
  }

  /**
   * Return the IPersistenceProvider of this store provider
   * 
   * @param config
   * @return the persistence provider
   */
  @Override
  public IPersistenceProvider getPersistenceProvider(StoreConfig config) {
    return persistenceProvider;
  }

  /**
   * Builds the store lazily, on the first call only. It creates three in-memory ArrayList stores
   * from one InMemStoreFactory and gives the same factory to the store for its consumer key
   * storage. Every later call returns that instance, whatever config and context it passes.
   */
  public synchronized IUserActionStore getUserActionStore(StoreConfig config, RequestContext requestContext) {
    if (inMemStore == null) {
      InMemStoreFactory inMemStoreFactory = new InMemStoreFactory();
			ITypedStore actionStore = inMemStoreFactory.getStore(config, requestContext, ArrayList.class, true);
			ITypedStore secondActionStore = inMemStoreFactory.getStore(config, requestContext, ArrayList.class, true);
			ITypedStore thirdActionStore = inMemStoreFactory.getStore(config, requestContext, ArrayList.class, true);
			inMemStore = new SmartsInMemUserActionStore(actionStore, secondActionStore, thirdActionStore);
      inMemStore.setConsumerKeyStorageFactory(inMemStoreFactory, config, requestContext);
    }
    return inMemStore;
  }
  
  public IDataSourceStore getDataSourceStore(StoreConfig config, RequestContext requestContext) {
    // Always throws, so callers must not rely on a data source store from this provider.
    throw new NotImplementedException("getDataSourceStore() is not implemented.");
  }

  public IFlowExecutorStore getFlowExecutorStore() {
		return flowExecutorStore;
	}

	public <T> IObjectStore<T> getObjectStore() {
		// A new SmartsObjectStore is created on every call, and the unchecked cast lets the caller
		// pick T freely.
		IObjectStore<T> smartsObjectStore = (IObjectStore<T>) new SmartsObjectStore();
		return smartsObjectStore;
	}

}
