package com.ibm.smarts.insights.rest;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsightsUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(InsightsUtils.class);
	/**
	 * Shared defaults: bivariates on, labels off; used whenever a caller passes null options.
	 */
	public static final SmartsModuleOptions INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS = new SmartsModuleOptions.SmartsModuleOptionsBuilder().addBivariates(true).excludeLabels(true).build();
	
	/**
     * Retrieves Smarts Module information,
     * Required Modules will return from first entry to be non-empty in given order.
     * Required moduleId || smartsModuleURI || smartsModuleJSON
	 * 
	 * @param provider - {@link IPersistenceProvider}
	 * @param context - {@link RequestContext}
	 * @param moduleId - String
	 * @param smartsModuleURI - String
	 * @param smartsModuleJSON - String
	 * @param options - {@link SmartsModuleOptions}
	 * @return {@link SmartsModule}
	 */
	public static SmartsModule getSmartsModule(IPersistenceProvider provider, RequestContext context, String moduleId, String smartsModuleURI, String smartsModuleJSON, SmartsModuleOptions options) {
		return getSmartsModule(provider, context, moduleId, smartsModuleURI, smartsModuleJSON, Optional.empty(), options);
	}
	
	/**
	 * Retrieves Smarts Module information,
     * Required Modules will return from first entry to be non-empty in given order.
     * Required moduleId || smartsModuleURI || smartsModuleJSON
	 * 
	 * @param provider - {@link IPersistenceProvider}
	 * @param context - {@link RequestContext}
	 * @param moduleId - String
	 * @param smartsModuleURI - String
	 * @param smartsModuleJSON - String
	 * @param module - {@link Module}
	 * @param options - {@link SmartsModuleOptions}
	 * @return {@link SmartsModule}
	 */
	public static SmartsModule getSmartsModule(IPersistenceProvider provider, RequestContext context, String moduleId, String smartsModuleURI, String smartsModuleJSON, Optional<Module> module, SmartsModuleOptions options) {
		// Sources are tried in fixed order: moduleId, then URI, then inline JSON; only the first
		// non-empty one is used.
		try {
			SmartsModule smartsModule = null;
			if(moduleId != null && !moduleId.isEmpty()) {
				// The Module narrows the fetch to its query subjects' columns via tags.
				if(module.isPresent()) {
					smartsModule = getSmartsModuleByModuleIdTags(provider, context, moduleId, module.get(), options);
				} else {
					smartsModule = getSmartsModuleByModuleId(provider, context, moduleId, options);
				}
			} else if(smartsModuleURI != null && !smartsModuleURI.isEmpty()) {
				smartsModule = getSmartsModuleBySmartsModuleURI(provider, context, smartsModuleURI, options);
			} else if(smartsModuleJSON != null && !smartsModuleJSON.isEmpty()) {
				smartsModule = JAXBHelper.unmarshalFromJSON(SmartsModule.class, smartsModuleJSON);
			}
			// Null when all three sources are null or empty.
			return smartsModule;
		} catch (Exception e) {
			LOGGER.error("Error retrieving smarts module", e);
		}
		// Any exception, including a rethrown non-404 response, ends up logged and returned as
		// null here, so callers cannot tell failure from absence.
		return null;
	}
	
	/**
	 * Retrieves {@link SmartsModule} from persistence with given tags.
	 * 
	 * @param provider - {@link IPersistenceProvider}
	 * @param context - {@link RequestContext}
	 * @param smartsModuleId - String
	 * @param module - {@link Module}
	 * @param options - {@link SmartsModuleOptions}
	 * @return {@link SmartsModule}
	 */
	 public static SmartsModule getSmartsModuleByModuleIdTags(IPersistenceProvider provider, RequestContext context, String smartsModuleId, Module module, SmartsModuleOptions options) {
		 // An empty tag list is passed for a null module; this list is immutable, so the add below
		 // runs only on the collected list.
		 List<String> columnIdTags = Collections.emptyList();
	     if(module != null) {
	    	 columnIdTags = module.getQuerySubject().stream().map(qs -> qs.getIdentifier()).collect(Collectors.toList());
	    	 // Global calculations are always fetched along with the query subjects' columns.
	    	 columnIdTags.add("_global_calculations");
	     }
	
	     try {
	    	 IRecord<SmartsModule> record = provider.get(context, smartsModuleId, columnIdTags, options != null ? options : INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS);
	    	 return record != null ? record.getRecord() : null;
	     } catch (JaxRs20Exceptions.ResponseProcessingException e) {
	    	 // Only a 404 maps to null; other response errors propagate.
	    	 if (e.getResponse().getStatus() == 404) {
	    		 LOGGER.warn("SmartsModule [{}] was not found.", smartsModuleId);
	    		 return null;
	    	 } else {
	             throw e;
	    	 }
	     }
	 }
	 
	 /**
	  * Retrieves {@link SmartsModule} from given moduleId.
	  * 
	  * @param provider
	  * @param context
	  * @param smartsModuleId
	  * @param option
	  */
	 public static SmartsModule getSmartsModuleByModuleId(IPersistenceProvider provider, RequestContext context, String smartsModuleId, SmartsModuleOptions option) {
		return getSmartsModuleByModuleIdTags(provider, context, smartsModuleId, null, option);
	 }
	 
	 /**
	  * Retrieves {@link SmartsModule} from given Smarts Module URI.
	  * 
	  * @param provider
	  * @param context
	  * @param smartsModuleURI
	  * @param option
	  */
	 @SuppressWarnings("deprecation")
	 public static SmartsModule getSmartsModuleBySmartsModuleURI(IPersistenceProvider provider, RequestContext context, String smartsModuleURI, SmartsModuleOptions option) {
		 // The URI is reduced to a module id, then handled like an id lookup with no tags.
		 String smartsModuleId = SmartsCaCoreHelper.extractModuleId(smartsModuleURI);
		 return getSmartsModuleByModuleIdTags(provider, context, smartsModuleId, null, option);
	 }
	 
	 /**
	  * Verifies if any entry in params is neither null nor empty.
	  * @param params
	  * @return true if an entry is neither null nor empty
	  */
	 public static boolean checkSmartsModule(String... params) {
		// An empty array returns false.
		for(String param : params) {
			if(param != null && !param.isEmpty())
				return true;
		}
		return false;
	}

}
