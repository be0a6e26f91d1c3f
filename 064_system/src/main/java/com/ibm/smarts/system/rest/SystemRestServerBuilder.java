package com.ibm.smarts.system.rest;

import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.system.SimpleSmartsAdaptor;
import com.ibm.smarts.system.SmartsSystem;
import com.ibm.smarts.system.rest.handlers.SystemModuleApi;
import com.ibm.smarts.system.rest.handlers.SystemPingApi;
import com.ibm.smarts.system.rest.handlers.SystemSemanticApi;

import java.util.Properties;
import java.util.concurrent.ExecutorService;

import javax.ws.rs.ext.Provider;

/**
 * The builder for the REST server
 */
public class SystemRestServerBuilder extends AbstractRestServerBuilder {

	private final SmartsSystem<?> smartsSystem;

	/**
	 * Creates a private new REST builder instance backed by its own system
	 *
	 * @param requestContext
	 * @param config
	 * @param dataProvider
	 * @param storeProvider
	 * @param messageQueueing
	 * @param executorService
	 */
	public SystemRestServerBuilder(RequestContext requestContext, Properties config,
			IDataProvider dataProvider, IStoreProvider storeProvider,
			MessageQueueingSystem messageQueueing, ExecutorService executorService) {
		super(requestContext, config);
		SimpleSmartsAdaptor adaptor = new SimpleSmartsAdaptor();
		// This system is built here and owned by the builder; nothing else holds it unless handed
		// out through the context resolver.
		this.smartsSystem = new SmartsSystem<>( adaptor, config, dataProvider, storeProvider, messageQueueing, executorService);
	}
	
	/**
	 * Creates a new REST builder instance for use with a shared smarts system
	 * 
	 * @param requestContext
	 * @param config
	 * @param smartsSystem
	 */
	public SystemRestServerBuilder(RequestContext requestContext, Properties config, SmartsSystem<?> smartsSystem) {
		super(requestContext, config);
		// The system is shared, not copied, so changes made through REST handlers are seen by
		// every other user of it.
		this.smartsSystem = smartsSystem;
	}

	public static RestServerStaticConfig staticConfig() {
		// Only these three handler classes are registered; a handler not listed here is not
		// served, as with SystemRootApi.
		Class<?>[] handlers = {SystemPingApi.class, SystemModuleApi.class, SystemSemanticApi.class};
		RestServerStaticConfig ret = new RestServerStaticConfig(handlers);
		return ret;
	}
	@Override
	public RestServerStaticConfig getStaticConfig() {
		// Delegates to the static method so callers without a builder instance get the same
		// handler list.
		return staticConfig();
	}
	
	/**
	 * Registered as a provider so the runtime can resolve the builder's system for handlers that
	 * ask for it by context.
	 */
	@Provider
	public static class SmartsSystemContextResolver extends AbstractContextResolver<SmartsSystem<?>> {
		public SmartsSystemContextResolver(SmartsSystem<?> ss) {
			super(ss);
		}

		@Override
		public SmartsSystem<?> getContext(Class<?> type) {
			// The cast holds because the resolver is constructed with a single system instance and
			// returns it as its singleton.
			return (SmartsSystem<?>) getSingleton(type);
		}
	}
		
	/**
	 * Adds singleton providers
	 * 
	 *  @param rsConfig
	 */
	@Override
	public void addSingletonProviders(IRestServerConfiguration rsConfig) {
		// One resolver per builder, always wrapping the builder's own system, whichever
		// constructor set it.
		rsConfig.addSingletonProvider(new SmartsSystemContextResolver(smartsSystem));
	}
}
