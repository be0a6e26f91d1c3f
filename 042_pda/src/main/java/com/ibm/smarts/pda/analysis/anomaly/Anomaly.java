/*
 * Runs an anomaly analysis from an AnomalyContext. It picks the single- or multiple-measure query
 * by how many measures there are. It then runs that query through the data provider and serializes
 * every result row into one JSON array string. It returns null when the query yields no rows.
 */
package com.ibm.smarts.pda.analysis.anomaly;

import com.ibm.json.java.JSONArray;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.model.qs.ResultSet;
import com.ibm.smarts.pda.analysis.BasePurposeDrivenAnalysisQuery;
import com.ibm.smarts.pda.analysis.PDAContext;
import com.ibm.smarts.pda.analysis.PurposeDrivenAnalysis;
import com.ibm.smarts.pda.util.RowIterator;

import java.io.IOException;

public class Anomaly implements PurposeDrivenAnalysis
{
	private InterestingFieldsRecommender fieldRecommender;
	private IDataProvider dataProvider;
	private final String baseUri;
			
    public Anomaly(IDataProvider dataProvider, InterestingFieldsRecommender fieldRecommender,String baseUri)
    {
    	this.dataProvider = dataProvider;
    	this.fieldRecommender = fieldRecommender;
		this.baseUri = baseUri;
    }

    public String analyze(PDAContext context) throws IOException
    {
    	// The caller must pass an AnomalyContext; any other PDAContext fails here with
    	// ClassCastException.
    	AnomalyContext anomalyContext = (AnomalyContext) context;
    	BasePurposeDrivenAnalysisQuery query;
    	// Exactly one measure selects the single-measure query; zero or several measures go to the
    	// multiple-measure query.
    	if(anomalyContext.getMeasures().size()==1){
    		query = new SingleMeasureAnomalyQuery(
    									anomalyContext.getDatasetID(), 
    									anomalyContext.getMeasures().get(0), 
    									anomalyContext.getFactors(), 
    									"Anomaly Analysis");
    	}else{
    		query = new MultipleMeasureAnomalyQuery(
											anomalyContext.getDatasetID(), 
											anomalyContext.getMeasures(), 
											anomalyContext.getFactors(), 
											"Anomaly Analysis");
    	}
    	// The dataset values come from the base context, the same objects the query constructor
    	// above was given.
    	ResultSet result = query.execute(
    											context.getRequestContext(), 
    											dataProvider, 
    											context.getDatasetID(), 
    											context.getDatasetType(), 
    											context.getConnections(),
    											baseUri);
        RowIterator it = new RowIterator(result);
        // An empty result gives null rather than "[]", so callers must handle null.
        if (!it.hasNext()) {
            return null;
        }
        JSONArray rows = new JSONArray();
        while (it.hasNext()) {
            rows.add(it.next());
        }
        return rows.toString();
    }

}
