/*
 * Adds the chosen measure and factor expressions to the base analysis context; Anomaly reads them
 * to pick and build its query.
 */
package com.ibm.smarts.pda.analysis.anomaly;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.pda.analysis.PDAContext;
import com.ibm.smarts.schema.SmartsModule;

import java.util.List;

public class AnomalyContext extends PDAContext
{
	/**
	 * Its size decides the query: one entry selects the single-measure form, otherwise the
	 * multiple-measure form.
	 */
	private List<String> measures;
	/**
	 * Each entry becomes an item named Factor plus its list index.
	 */
	private List<String> factors;
	
	public AnomalyContext(RequestContext requestContext, String datasetID, String datasetType, String connections,
			SmartsModule smartsModule, Module module, JoinGraph joinGraph,
			List<String> measures, List<String> factors) 
	{
		super(requestContext, datasetID, datasetType, connections, smartsModule, module, joinGraph);
		this.measures=measures;
		this.factors=factors;
	}
	
	public List<String> getMeasures() {return measures;}
	
	public List<String> getFactors() {return factors;}

}
