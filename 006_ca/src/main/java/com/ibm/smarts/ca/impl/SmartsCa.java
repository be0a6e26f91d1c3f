/*
 * Serves the CA smarts-module operations by calling into the held SmartsCaSystem and its store
 * provider. Most public methods pass a lambda to the inherited handle helper along with the
 * request context stored at construction. analyze is the exception: it works directly on the
 * context it is given. Before a module is fetched or created, a CaRestDataProviderInfo is built
 * and set as the "com.ibm.smarts.restDataProviderInfo" request attribute, ahead of the system
 * call. Status and progress lookups try the module store first and then fall back to the
 * persistence provider. Any failure in those lookups is logged and returned as null.
 */
package com.ibm.smarts.ca.impl;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.ca.api.ISmartsCa;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.content.CaMoserRestClient;
import com.ibm.smarts.ca.rest.CaRestDataProviderInfo;
import com.ibm.smarts.common.mq.progress.SmartsModuleCancel;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.ToString;
import com.ibm.smarts.dds.api.ISmartsModuleDescriptor;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.module.SmartsModuleStatusInfo;
import com.ibm.smarts.model.progress.SmartsModuleProgressSummary;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.CancelOption;
import com.ibm.smarts.schema.InScopeTable;
import com.ibm.smarts.schema.LoadOptions;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.AnalysisScopes;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.store.api.TypeNames;
import com.ibm.smarts.store.api.config.StoreConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsCa implements ISmartsCa, SmartsCaHandlers {

	private static final Logger LOGGER = LoggerFactory.getLogger(SmartsCa.class);

	final private SmartsCaSystem system;
	private final RequestContext requestContext;

	public SmartsCa(final SmartsCaSystem system, final RequestContext requestContext) {
		this.system = system;
		this.requestContext = requestContext;
	}

	/**
	 * Releases nothing: the system and request context are left as they are.
	 */
	@Override
	public void close() throws IOException {
	}

	@Override
	public SmartsCaSystem getSystem() {
		return system;
	}

	@Override
	public ISmartsModuleDescriptor getSmartsModule(String host, Module moduleDef, String metadataSource) {
		// The host string is used as the module id when the provider info is built, and the
		// connection id is passed as null. The attribute is set on the lambda's context, while the
		// system call receives the stored context.
		return handle(requestContext, (rc) -> {
			CaRestDataProviderInfo dataProviderInfo = SmartsCaHelper.buildDataProviderInfo(system.caConfig, host,
					moduleDef, metadataSource, null);
			rc.setRequestAttribute("com.ibm.smarts.restDataProviderInfo", dataProviderInfo);
			return system.getSmartsModule(requestContext, host, moduleDef);
		}, rc -> {
		});
	}

	public Properties getCaConfig() {
		return system.getCaConfig();
	}

	@Override
	public String toString() {
		return ToString.with(this).field("system", system).field("requestContext", requestContext).get();
	}

	@Override
	public String analyze(RequestContext requestContext, Module module, String metadataSource,
			Set<String> excludedTables, String connectionId, String modulePath, String assetId, LoadOptions loadOptions) {

		// The asset id keys the provider info and modulePath is used as-is for the module URI. The
		// excluded tables and load options set which query subjects are described and how many
		// samples are taken.
		CaRestDataProviderInfo dataProviderInfo = SmartsCaHelper.buildDataProviderInfo(system.caConfig, assetId,
				modulePath, module, metadataSource, connectionId, excludedTables, loadOptions);
		requestContext.setRequestAttribute("com.ibm.smarts.restDataProviderInfo", dataProviderInfo);

		// The same excluded set goes to module creation as to the provider info, so both describe
		// the same tables.
		system.createSmartsModule(requestContext, assetId, module, excludedTables);

		// The returned URI comes from the asset id alone; it does not depend on anything
		// createSmartsModule does.
		return SmartsCaHelper.buildSmartsModuleUri(assetId);
	}
	
	@Override
	public SmartsModuleProgressSummary getProgressSummary(String smartsModuleId, AnalysisScope analysisScope) {
		return handle(requestContext, (rc) -> getSmartsModuleProgressSummary(rc, smartsModuleId, analysisScope));
	}
	
	@Override
	public SmartsModuleStatusInfo getStatus(String smartsModuleId) {
		return handle(requestContext, (rc) -> getStatus(rc, smartsModuleId));
	}
	
	@Override
	public SmartsModuleCancel cancelSmartModule(String smartsModuleId, CancelOption cancelOption) {
		SmartsModuleCancel cancel = handle(requestContext, (requestContext) -> system.cancelSmartModule(requestContext, smartsModuleId, cancelOption),
				(rc) -> {});
		return cancel;
	}

	@Override
	public SmartsModuleCancel deleteSmartModule(String smartsModuleId) {
		SmartsModuleCancel cancel = handle(requestContext, (requestContext) -> system.deleteSmartModule(requestContext, smartsModuleId),
				(rc) -> {});
		return cancel;
	}
	
	@Override
	public SmartsModule getSmartsModule(String smartsModuleId, SmartsModuleOptions smartsModuleOptions) {
		// Reads the full persisted record with an empty list and the caller's options.
		SmartsModule smartsModule = handle(requestContext, (rc) ->
		system.getStoreProvider().getPersistenceProvider(new StoreConfig(rc.locale, TypeNames.DDS)).get(rc, smartsModuleId, Collections.emptyList(), smartsModuleOptions).getRecord());
		
		// Only package-type modules are filtered against the security view; other modules are
		// returned unfiltered.
		if (smartsModule != null && SmartsModuleUtil.isPackageType(smartsModule)) {
			applySecurityView(smartsModule, smartsModuleId);
		}
		return smartsModule;
	}
	
	/**
	 * Gets a client-manager factory from the "com.ibm.smarts.rest.clientManager" request attribute
	 * and opens a manager, which try-with-resources closes. It then fetches the business module
	 * metadata under the same id and filters the smarts module against it in place. If the fetch
	 * throws IOException, the error is logged and the module is left unfiltered.
	 */
	private void applySecurityView(SmartsModule smartsModule, String smartsModuleId) {
		Module module = null;
		@SuppressWarnings("unchecked")
		ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>)requestContext
		.getRequestAttribute("com.ibm.smarts.rest.clientManager");
		try (SmartsCaClientManager clientManager = clientManagerCreator.create(requestContext)){
			CaMoserRestClient moser = clientManager.getMoserClient();
			module = moser.getBusinessModuleMetadata(smartsModuleId);
		} catch (IOException e) {
			LOGGER.error("Error getting Module when building shallow SmartsModule. {}", e.getMessage());
		}
		if (module != null) {
			com.ibm.smarts.common.util.SmartsModuleUtil.filter(smartsModule, module);
		}
	}
	
	/**
	 * Returns a summary from the module store when the store has the module, otherwise from a
	 * progress query on the persistence provider. A missing module, or any exception, yields null
	 * rather than a thrown error.
	 */
	private SmartsModuleProgressSummary getSmartsModuleProgressSummary(RequestContext requestContext, String smartsModuleId, AnalysisScope analysisScope) {
		try {
			SmartsModule smartsModule = system.getStoreProvider().getModuleStore(new StoreConfig(requestContext.locale, TypeNames.DDS), requestContext)
					.getById(smartsModuleId);			
			if(smartsModule != null) {
				// The in-scope table names act as tags; an empty list means the whole module is
				// summarised without shrinking.
				List<String> tags = AnalysisScopes.getInScopeTableNames(analysisScope);
				if (!tags.isEmpty()) {
					smartsModule = tryToShrinkSmartsModule(smartsModule, tags);
				}
				return new SmartsModuleProgressSummary(smartsModule);
			}
			
			// Failed data sets are included so that the progress query also reports them.
			SmartsModuleOptions options = new SmartsModuleOptions.SmartsModuleOptionsBuilder().addFailedDataSets(true).build();
			// A null scope is replaced by an empty one before it reaches getProgress.
			if (analysisScope == null) {
				analysisScope = AnalysisScopes.emptyAnalysisScope();
			}

			smartsModule = system.getStoreProvider().getPersistenceProvider(new StoreConfig(requestContext.locale, TypeNames.DDS))
					.getProgress(requestContext, smartsModuleId, analysisScope, options);
			
			// Thrown only to reach the shared catch, which logs it and returns null.
			if(smartsModule == null) {
				throw new IOException("Could not find smarts module for id: " + smartsModuleId);
			}
			return new SmartsModuleProgressSummary(smartsModule);
		} catch (Exception e) {
			LOGGER.error("Error getting smarts module progress summary. {}", e.getMessage());
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			return null;
		}
		
	}
	
	/**
	 * If cloning is not supported, the error is logged and the original, unshrunk module is
	 * returned, so the caller can still build a summary.
	 */
	private SmartsModule tryToShrinkSmartsModule(SmartsModule smartsModule, List<String> tags) {
		try {
			smartsModule = com.ibm.smarts.common.util.SmartsModuleUtil.shrinkSmartsModule(smartsModule, tags);
		} catch (CloneNotSupportedException e) {
			LOGGER.error("Can not clone and shrink SmartsModule", e);
		}
		return smartsModule;
	}

	/**
	 * Tries three sources in turn: the module store, then a progress query scoped to the module
	 * itself, then a full record read. The first non-null result is wrapped; if all three miss,
	 * the result is null.
	 */
	private SmartsModuleStatusInfo getStatus(RequestContext requestContext, String smartsModuleId) {
		try {
			SmartsModule smartsModule = system.getStoreProvider().getModuleStore(new StoreConfig(requestContext.locale, TypeNames.DDS), requestContext)
					.getById(smartsModuleId);
			if (smartsModule != null) {
				return new SmartsModuleStatusInfo(smartsModule);
			}

			// The scope holds a single in-scope table with id "SmartsModule", so the progress
			// query covers only that table.
			AnalysisScope scope = new AnalysisScope();
			InScopeTable inScopeTable = new InScopeTable();
			inScopeTable.setTableID("SmartsModule");
			scope.getInScopeTables().add(inScopeTable);
			SmartsModuleOptions options = new SmartsModuleOptions.SmartsModuleOptionsBuilder().addFailedDataSets(true)
					.build();
			smartsModule = system.getStoreProvider().getPersistenceProvider(new StoreConfig(requestContext.locale, TypeNames.DDS))
					.getProgress(requestContext, smartsModuleId, scope, options);

			if (smartsModule != null) {
				return new SmartsModuleStatusInfo(smartsModule);
			}

			// Last resort: reads the full record with the same failed-data-set options.
			smartsModule = system.getStoreProvider().getPersistenceProvider(new StoreConfig(requestContext.locale, TypeNames.DDS))
					.get(requestContext, smartsModuleId, Collections.emptyList(), options).getRecord();

			if (smartsModule == null) {
				throw new IOException("Could not find smarts module for id: " + smartsModuleId);
			}
			LOGGER.info("Status for smarts-module is computed by iterating over each DataSet's analysis state");

			return new SmartsModuleStatusInfo(smartsModule);
		} catch (Exception e) {
			LOGGER.error("Error getting smarts module status. {}", e.getMessage());
			// As in the progress summary, errors return null; the interrupt flag is restored only on interruption.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			return null;
		}
	}
}
