/*
 * Describes one module's REST endpoints: a base URI that selects the client, the module's own URI,
 * and maps from query subject or query item ids to stats, sample and index-data URIs. Unknown JSON
 * properties are ignored on deserialization, and the public fields are read directly by the
 * provider helper.
 */
package com.ibm.smarts.common.provider.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.common.provider.IDataProviderModuleInfo;
import com.ibm.smarts.core.util.RequestContext;

import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestDataProviderModuleInfo implements IDataProviderModuleInfo {

	public static final String BASE_URI_FIELD = "baseUri";
	public static final String MODULE_URI_FIELD = "moduleUri";

	public String baseUri; 
	public String moduleUri; 
	
	public static final String STATS_URIS_FIELD = "statsUris";
	public static final String SAMPLE_URIS_FIELD = "sampleUris";
	public static final String INDEX_DATA_URIS_FIELD = "indexDataUris";

	public Map<String, String> statsUris;
	public Map<String, String> sampleUris;
	public Map<String, String> indexDataUris;

	

	/**
	 * Unlike the helper's own lookup, these accessors do not guard a null map: a null map throws
	 * NullPointerException and an absent key returns null.
	 */
	public String getSampleUri(String querySubjectId) {
		return sampleUris.get(querySubjectId);
	}
	
	public String getIndexDataUris(String queryItemId) {
		return indexDataUris.get(queryItemId);
	}



	@Override
	public boolean isRetrieveSamplesEnabled(RequestContext requestContext,
			String moduleId) {
		// Sampling counts as enabled when sampleUris has at least one entry; both parameters are
		// ignored, and a null map throws NullPointerException.
		return !sampleUris.isEmpty();
	}

    @Override
    public Module getModule(RequestContext requestContext, String moduleURI) {
        throw new NotImplementedException("getModule() is not implemented");
    }

	
}
