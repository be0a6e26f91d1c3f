/*
 * Jackson-mapped registry from module id to that module's REST endpoints, which RestDataProvider
 * reads from the request context; unknown JSON properties are ignored.
 */
package com.ibm.smarts.common.provider.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds remote information about all data providers. Namely, to where which requests should be delegated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestDataProviderInfo {
	
	public static final String MODULE_INFO_FIELD = "moduleInfo";

	/**
	 * Serialized under the name moduleInfo, matching MODULE_INFO_FIELD; initialized here so it is
	 * never null, put replaces any earlier entry for the same id, and get returns null for an
	 * unknown id.
	 */
	@JsonProperty
	private final Map<String, RestDataProviderModuleInfo> moduleInfo = new HashMap<String, RestDataProviderModuleInfo>();
	
	public void putModuleInfo(String moduleId, RestDataProviderModuleInfo info) {
		moduleInfo.put(moduleId, info);
	}

	public void removeModuleInfo(String moduleId) {
		moduleInfo.remove(moduleId);
	}

	public RestDataProviderModuleInfo getModuleInfo(String moduleId) {
		return moduleInfo.get(moduleId);
	}


}
