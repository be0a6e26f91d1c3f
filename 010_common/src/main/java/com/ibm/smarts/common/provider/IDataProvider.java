package com.ibm.smarts.common.provider;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.common.pipeline.SampleQueryContext;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.qs.ResultSet;
import com.ibm.smarts.schema.DatasetInfo;

/**
 * Source of module definitions, sample data and query results for the pipeline.
 */
public interface IDataProvider
{
	/**
	 * Retrieves the Module definition.
	 */
	Module getModule(RequestContext requestContext, String moduleId);

	/**
	 * Retrieves the data for use with the retrieve of samples or distinct values.
	 */
	ISampleData getSampleData(RequestContext requestContext, String btQueryRunResultId);

	/**
	 * Retrieves the sample data described by the given sample query context.
	 */
	ISampleData getSampleData(RequestContext requestContext, SampleQueryContext sampleQueryContext, DatasetInfo datasetInfo);

	/**
	 * Module lookups plus the per-module switch for sample retrieval.
	 */
	IDataProviderModuleInfo getDataProviderModuleInfo(RequestContext requestContext, String moduleId);

	/**
	 * Retrieves the data described by the given query context.
	 */
	ResultSet getData(RequestContext requestContext, DataQueryContext queryContext);
}
