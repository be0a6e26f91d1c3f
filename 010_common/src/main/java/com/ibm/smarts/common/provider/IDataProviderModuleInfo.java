package com.ibm.smarts.common.provider;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.core.util.RequestContext;

/**
 * Module access for a batch, and whether samples may be retrieved.
 */
public interface IDataProviderModuleInfo
{
	/**
	 * @param requestContext context for the get call
	 * @param batchId batch id of interest
	 * @return returns the module for the batch id
	 */
	Module getModule(RequestContext requestContext, String batchId);

	/**
	 * @param requestContext context for the get call
	 * @param moduleId module id of interest
	 * @return returns true if retrieving samples is enabled for the module
	 */
	boolean isRetrieveSamplesEnabled(RequestContext requestContext, String moduleId);
}
