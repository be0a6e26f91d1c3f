/*
 * Contract for running a prepared query against a data provider for one dataset and getting back a
 * ResultSet.
 */
package com.ibm.smarts.pda.analysis;

import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.qs.ResultSet;

public interface PurposeDrivenAnalysisQuery
{
	ResultSet execute(RequestContext requestContext, 
			 IDataProvider dataProvider, 
			 String datasetID, 
			 String datasetType, 
			 String connections,
			 String baseUri);
}
