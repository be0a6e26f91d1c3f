/*
 * Holds the request, the dataset identity, the connections and the model objects that an analysis
 * needs. Fields are set only by the constructor and have no setters, so an analysis can read them
 * but not change them. Anomaly analysis extends it with measure and factor lists.
 */
package com.ibm.smarts.pda.analysis;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;

public class PDAContext 
{
	private RequestContext requestContext;
	private String datasetID;
	private String datasetType;
	private String connections;
	private SmartsModule smartsModule;
	private Module module;
	private JoinGraph joinGraph;
	
	/**
	 * Stores each argument as given; nothing is checked, so null values reach whichever analysis
	 * reads them.
	 */
	public PDAContext(RequestContext requestContext,
						String datasetID,
						String datasetType,
						String connections,
						SmartsModule smartsModule,
						Module module,
						JoinGraph joinGraph)
	{
		this.requestContext=requestContext;
		this.datasetID=datasetID;
		this.datasetType=datasetType;
		this.connections=connections;
		this.smartsModule=smartsModule;
		this.module=module;
		this.joinGraph=joinGraph;
	}
	
	public RequestContext getRequestContext() {return requestContext;}
	
	public String getDatasetID() {return datasetID;}
	
	public String getDatasetType() {return datasetType;}
	
	public String getConnections() {return connections;}
	
	public SmartsModule getSmartsModule() {return smartsModule;}
	
	public Module getModule() {return module;}
	
	public JoinGraph getJoinGraph() {return joinGraph;}
	
}
