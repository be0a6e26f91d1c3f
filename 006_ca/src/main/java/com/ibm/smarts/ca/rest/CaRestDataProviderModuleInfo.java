/*
 * Describes how to reach one module over REST: baseUri chooses the client, moduleUri names the
 * module, and sampleQueryContext drives sample queries. Jackson builds it through the constructor,
 * which takes only baseUri, and fills the public fields by name; sample retrieval starts enabled.
 */
package com.ibm.smarts.ca.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.common.pipeline.SampleQueryContext;
import com.ibm.smarts.common.provider.IDataProviderModuleInfo;
import com.ibm.smarts.common.rest.ModuleRestClient;
import com.ibm.smarts.common.rest.SmartsClientManager;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CaRestDataProviderModuleInfo implements IDataProviderModuleInfo {

	public static final String BASE_URI_FIELD = "baseUri";
	public static final String MODULE_URI_FIELD = "moduleUri";

	public String baseUri;
	public String moduleUri;
	public boolean isRetrieveSamplesEnabled = true;
	public SampleQueryContext sampleQueryContext;
	
	@JsonCreator
    public CaRestDataProviderModuleInfo(
            @JsonProperty(BASE_URI_FIELD) String baseUri) {
		super();
		this.baseUri = baseUri;
	}

	/**
	 * Ignores both arguments and reports the flag, which only disableRetrieveSamples or a direct
	 * field write turns off.
	 */
	public boolean isRetrieveSamplesEnabled(RequestContext requestContext, String moduleId) {
		return isRetrieveSamplesEnabled;
	}

	public void disableRetrieveSamples() {
		isRetrieveSamplesEnabled = false;
	}

	public SampleQueryContext getSampleQueryContext() {
		return sampleQueryContext;
	}

	/**
	 * Fetches the module named by the argument, not the moduleUri field, through a manager created
	 * and closed within this call; any IOException caught here is rethrown as an unchecked
	 * InternalException.
	 */
	public Module getModule(RequestContext requestContext, String moduleUri) {
		try (SmartsClientManager clientManager = new SmartsClientManager(requestContext)) {
			ModuleRestClient moduleClient = clientManager.getModuleClient(baseUri);
			return moduleClient.getModule(moduleUri);
		} catch (IOException e) {
			throw new InternalException(e, "failed to close SmartsClientManager ");
		}
	}
	
}
