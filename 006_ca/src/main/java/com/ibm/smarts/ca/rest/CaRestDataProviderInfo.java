/*
 * Maps module ids to REST connection details; Jackson writes the map as the "moduleInfo" property
 * and skips unknown properties when reading. Putting the same id again replaces the earlier entry.
 */
package com.ibm.smarts.ca.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CaRestDataProviderInfo {
		
	public static final String MODULE_INFO_FIELD = "moduleInfo";

	@JsonProperty
	private final Map<String, CaRestDataProviderModuleInfo> moduleInfo = new HashMap<>();
	
	public void putModuleInfo(String moduleId, CaRestDataProviderModuleInfo info) {
		moduleInfo.put(moduleId, info);
	}
	
	public void removeModuleInfo(String moduleId) {
		moduleInfo.remove(moduleId);
	}
	
	/**
	 * Returns null for unknown ids, which the data provider treats as no info.
	 */
	public CaRestDataProviderModuleInfo getModuleInfo(String moduleId) {
		return moduleInfo.get(moduleId);
	}
	
}
