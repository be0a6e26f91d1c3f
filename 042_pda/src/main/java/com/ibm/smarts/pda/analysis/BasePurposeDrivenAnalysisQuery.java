/*
 * Base class for queries whose spec text and description are set by subclasses. execute packs the
 * dataset ID, dataset type, connections and base URI, together with those two strings, into a
 * DataQueryContext and returns what the provider's getData gives back.
 */
package com.ibm.smarts.pda.analysis;

import com.ibm.smarts.common.provider.DataQueryContext;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.qs.ResultSet;

public abstract class BasePurposeDrivenAnalysisQuery implements PurposeDrivenAnalysisQuery
{
	/**
	 * Classpath location of the query templates; the subclasses shown look up their template in it
	 * by their own simple class name.
	 */
	protected final String QUERIES = "/query/AnomalyQuery.properties";
	
	protected final String ATTR_NAME = "attr:name";
	protected final String ATTR_AGGREGATE = "attr:aggregate";
	protected final String ATTR_REFDATAITEM = "attr:refDataItem";
	protected final String EXPRESSION = "expression";
	protected final String AGGREGATE_TOTAL = "total";
	protected final String AGGREGATE_AUTOMATIC = "automatic";
	
	/**
	 * Must be assigned by the subclass constructor before execute runs, since execute reads it
	 * through getQuerySpec.
	 */
	protected String querySpec;
	protected String description;
	
	public String getQuerySpec() {return querySpec;}
	
	public String getDescription() {return description;}

	@Override
	public ResultSet execute(RequestContext requestContext, IDataProvider dataProvider, String datasetID, String datasetType, String connections, String baseUri) 
	{
		return dataProvider.getData(requestContext, 
				new DataQueryContext(datasetID,datasetType,getQuerySpec(),
									connections,getDescription(),baseUri));		
	}

}
