/*
 * Supplies the stores the platform requests through IStoreProvider for Smarts CA. The module, MRT,
 * flow executor and object stores are fixed at construction and shared by every caller. The clue,
 * data clue, feature and onto version stores are built fresh on each call. Each fresh store gets a
 * StoreConfig of a locale and a type name, plus a CaSearchClient from the client manager that the
 * request context provides. Overloads without a locale use the request context's locale. A data
 * source store is not supported and always raises InternalException.
 */
package com.ibm.smarts.ca.core.impl;

import com.ibm.smarts.ca.core.impl.search.CaSearchClient;
import com.ibm.smarts.ca.core.impl.store.SmartsCaClueStore;
import com.ibm.smarts.ca.core.impl.store.SmartsCaDataClueStore;
import com.ibm.smarts.ca.core.impl.store.SmartsCaFeatureStore;
import com.ibm.smarts.ca.core.impl.store.SmartsCaOntoVersionStore;
import com.ibm.smarts.ca.core.impl.store.SmartsCaPersistenceProvider;
import com.ibm.smarts.ca.core.impl.useractions.SmartsCaUserActionStore;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.IMultiRecordTrigger;
import com.ibm.smarts.store.api.TypeNames;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.multirec.MRTRecord;
import com.ibm.smarts.store.api.multirec.MultiRecordTrigger;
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
import com.ibm.smarts.store.inmem.InMemTypedStore;
import com.ibm.smarts.store.provider.SmartsMRTStore;
import com.ibm.smarts.store.provider.SmartsModuleStore;

import java.util.Locale;
import java.util.Properties;

/**
 * Smarts CA implementation of the {@link IStoreProvider} interface.
 */
public class SmartsCaStoreProvider implements IStoreProvider
{
	/**
	 * Shared by every caller; both getModuleStore overloads return this same instance.
	 */
	public final SmartsModuleStore moduleStore;
	/**
	 * Shared record store; getMRTStore and getMultiRecordTrigger both work on it, so triggers and
	 * MRT store views see the same records.
	 */
	public final InMemTypedStore<MRTRecord> mrtStore;
	private final IFlowExecutorStore flowExecutorStore;
	private final IObjectStore objectStore;
	/**
	 * Within this class it is only read by toString.
	 */
	public final Properties searchServiceConfig;

	public SmartsCaStoreProvider(SmartsModuleStore moduleStore, InMemTypedStore<MRTRecord> mrtStore, IFlowExecutorStore flowExecutorStore, IObjectStore objectStore, Properties searchServiceConfig)
	{
		this.moduleStore = moduleStore;
		this.mrtStore = mrtStore;
		this.flowExecutorStore = flowExecutorStore;
		this.objectStore = objectStore;
		this.searchServiceConfig = searchServiceConfig;
	}

	@Override
	public IInMemoryModuleStore getModuleStore(RequestContext requestContext)
	{
		return moduleStore;
	}

	/**
	 * The config is ignored, so every caller gets the same module store regardless of settings.
	 */
	@Override
	public IInMemoryModuleStore getModuleStore(StoreConfig config, RequestContext requestContext)
	{
		return moduleStore;
	}

	@Override
	public IClueStore getClueStore(RequestContext requestContext)
	{
		return smartsCaClueStore(requestContext.locale, requestContext);
	}

	@Override
	public IClueStore getClueStore(Locale localeOverride, RequestContext requestContext)
	{
		return smartsCaClueStore(localeOverride, requestContext);
	}

	/**
	 * Each call makes a new search client and clue store; the locale comes from the caller or the
	 * request context, and the type name is CLUE.
	 */
	private SmartsCaClueStore smartsCaClueStore(Locale locale, RequestContext requestContext)
	{
		CaSearchClient searchClient = caSearchClient(requestContext);
		StoreConfig sc = new StoreConfig(locale, TypeNames.CLUE);

		return new SmartsCaClueStore(sc, searchClient);
	}

	@Override
	public IDataClueStore getDataClueStore(RequestContext requestContext)
	{
		return smartsCaDataClueStore(requestContext.locale, requestContext);
	}

	@Override
	public IDataClueStore getDataClueStore(Locale locale, RequestContext requestContext)
	{
		return smartsCaDataClueStore(locale, requestContext);
	}

	/**
	 * Built the same way as the clue store, but with the DATA_CLUE type name.
	 */
	private SmartsCaDataClueStore smartsCaDataClueStore(Locale locale, RequestContext requestContext)
	{
		CaSearchClient searchClient = caSearchClient(requestContext);
		StoreConfig sc = new StoreConfig(locale, TypeNames.DATA_CLUE);

		return new SmartsCaDataClueStore(sc, searchClient);
	}

	@Override
	public IFeatureStore getFeatureStore(RequestContext requestContext)
	{
		CaSearchClient searchClient = caSearchClient(requestContext);
		StoreConfig sc = new StoreConfig(requestContext.locale, TypeNames.FEATURE);

		// Unlike the clue and onto version stores, there is no locale override; the request
		// context's locale is always used.
		return new SmartsCaFeatureStore(sc, searchClient);
	}

	@Override
	public IMRTStore getMRTStore()
	{
		// A new wrapper on each call, all around the one shared mrtStore.
		return new SmartsMRTStore(mrtStore);
	}

	@Override
	public IOntoVersionStore getOntoVersionStore(RequestContext requestContext)
	{
		return smartsCaOntoVersionStore(requestContext.locale, requestContext);
	}

	@Override
	public IOntoVersionStore getOntoVersionStore(Locale localeOverride, RequestContext requestContext)
	{
		return smartsCaOntoVersionStore(localeOverride, requestContext);
	}

	private SmartsCaOntoVersionStore smartsCaOntoVersionStore(Locale locale, RequestContext requestContext)
	{
		CaSearchClient searchClient = caSearchClient(requestContext);
		// Uses the CLUE type name, the same as the clue store, with its own store class.
		StoreConfig sc = new StoreConfig(locale, TypeNames.CLUE);

		return new SmartsCaOntoVersionStore(sc, searchClient);
	}

	/**
	 * The unchecked cast is needed because MultiRecordTrigger is created without a type argument;
	 * the type name and class are passed through to it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> IMultiRecordTrigger<T> getMultiRecordTrigger(String type, RequestContext requestContext, Class<T> klass)
	{
		// The trigger is backed by the in-memory MRT store.
		return (IMultiRecordTrigger<T>) new MultiRecordTrigger(type, requestContext, klass, mrtStore);
	}

	private CaSearchClient caSearchClient(RequestContext requestContext)
	{
		@SuppressWarnings("unchecked")
		ObjectCreator<SmartsCaClientManager> creator = (ObjectCreator<SmartsCaClientManager>) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager");
		// A new client manager is created on every call from the creator in the request attribute.
		SmartsCaClientManager clientManager = (creator != null) ? creator.create(requestContext) : null;

		if (clientManager == null)
		{
			// A missing creator, or a creator that returns null, becomes an InternalException
			// carrying the request context.
			throw new InternalException("CA client manager not found in request context", new Object[]{requestContext});
		}

		return clientManager.getSearchClient();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("[SmartsCaStoreProvider");
		sb.append(" moduleStore=" + moduleStore);
		sb.append(" mrtStore=" + mrtStore);
		sb.append(" searchServiceConfig=" + searchServiceConfig);
		sb.append("]");

		String ret = sb.toString();
		return ret;
	}

	@Override
	public IPersistenceProvider getPersistenceProvider(StoreConfig config)
	{
		// Config is ignored, and a new persistence provider is returned on each call.
		return new SmartsCaPersistenceProvider();
	}

	@Override
	public IPersistenceProvider getPersistenceProvider(StoreConfig config, RequestContext context)
	{
		// Same as the one-argument form; the context is also ignored.
		return new SmartsCaPersistenceProvider();
	}

	/**
	 * Creates a User Action store for Smarts CA.
	 */
	@Override
	public IUserActionStore getUserActionStore (StoreConfig config, RequestContext requestContext)
	{
		try
		{
		  return new SmartsCaUserActionStore(config, requestContext);
		}
		catch ( Exception e )
		{
		  // Any construction failure becomes an InternalException, with the original exception
		  // passed in the argument array rather than as the cause.
		  throw new InternalException( "Exception thrown when creating SmartsCaUserActionStore.", new Object[]{e} );
		}
	}

	@Override
	public IDataSourceStore getDataSourceStore(StoreConfig config, RequestContext requestContext) {
          // Always throws, so callers must not expect a data source store from this provider.
          throw new InternalException("Smarts CA has no support yet for a data source store.", new Object[]{requestContext});
        }

	@Override
	public IFlowExecutorStore getFlowExecutorStore() {
	  return flowExecutorStore;
	}
        
        /**
         * Returns the construction-time instance unchecked for whatever T the caller asks for.
         */
        @Override
        public <T> IObjectStore<T> getObjectStore() {
          return objectStore;
        }
}
