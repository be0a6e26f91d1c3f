/*
 * Declares a factory for each typed store. Each getter takes some mix of request context, store
 * configuration and locale, while the MRT, flow executor and object store getters take no
 * arguments.
 */
package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.IMultiRecordTrigger;
import com.ibm.smarts.store.api.config.StoreConfig;

import java.util.Locale;

public interface IStoreProvider {

	/**
	 * Both getModuleStore overloads return the in-memory variant, which adds update-function
	 * methods on top of IModuleStore.
	 */
	public IInMemoryModuleStore getModuleStore(RequestContext context);

	public IInMemoryModuleStore getModuleStore(StoreConfig config, RequestContext context);

	public IPersistenceProvider getPersistenceProvider(StoreConfig config, RequestContext context);
	
	/**
	 * Creates the Persistence Provider for DPE : A replacement for 
	 * {@link #getPersistenceProvider(StoreConfig, RequestContext)}
	 * 
	 * @param config The store configuration.
	 * @return The persistence provider.
	 */
	public IPersistenceProvider getPersistenceProvider(StoreConfig config);

	public IClueStore getClueStore(RequestContext context);

	public IClueStore getClueStore(Locale locale, RequestContext context);

	public IDataClueStore getDataClueStore(RequestContext context);

	public IDataClueStore getDataClueStore(Locale locale, RequestContext context);

	public IFeatureStore getFeatureStore(RequestContext context);

	public IMRTStore getMRTStore();
	
	public IOntoVersionStore getOntoVersionStore(RequestContext context);

	public IOntoVersionStore getOntoVersionStore(Locale locale, RequestContext context);

	public IUserActionStore getUserActionStore(StoreConfig config, RequestContext context);

	/**
	 * clazz binds the generic type T of the returned trigger, while type is passed as a plain
	 * string.
	 */
	public <T> IMultiRecordTrigger<T> getMultiRecordTrigger(String type, RequestContext context, Class<T> clazz);

	public IDataSourceStore getDataSourceStore(StoreConfig config, RequestContext context);

	public IFlowExecutorStore getFlowExecutorStore();
	/**
	 * T is inferred at each call site, so one provider can hand out object stores of any element
	 * type.
	 */
	public <T> IObjectStore<T> getObjectStore() ;

}
