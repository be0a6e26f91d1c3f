/*
 * Builds the query spec for anomaly analysis on one measure. It defines a Measure item with total
 * aggregation and a Factor item for each factor. The projection lists Measure first and then the
 * factors in index order. The comma-joined items and the projection are formatted into the
 * template stored in the properties file under this class's simple name.
 */
package com.ibm.smarts.pda.analysis.anomaly;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.pda.analysis.BasePurposeDrivenAnalysisQuery;
import com.ibm.smarts.pda.util.PDAUtil;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SingleMeasureAnomalyQuery extends BasePurposeDrivenAnalysisQuery
{	
	public SingleMeasureAnomalyQuery(String id, String measure, List<String> factors, String description) throws IOException
	{
		this.description = description;
		// The spec is fixed at construction; execute only reads it.
		querySpec = buildQuerySpec(id,measure,factors);
	}
	  
    private String buildQuerySpec(String id,String measure,List<String> factors) throws IOException
    {   	
    	JSONArray items = buildItems(measure,factors);
    	JSONArray projections = buildProjection(factors);
    	String strProj = projections.toString();
    	// Removes the array's outer brackets so the template can wrap the projection itself, e.g.
    	// [{"attr:refDataItem":"Measure"}] becomes {"attr:refDataItem":"Measure"}.
    	strProj = strProj.substring(1, strProj.length()-1);
    	Properties queries = 
    			PDAUtil.loadProperties(QUERIES);
    	// The template's specifiers receive, in order, the dataset id, the item list and the
    	// projection.
    	return String.format(
    				queries.getProperty(this.getClass().getSimpleName()), 
    				id,
    				items.stream().map(i -> i.toString()).collect(Collectors.joining(",")),
    				strProj);
    }
    
    private JSONArray buildItems(String measure, List<String> factors)
    {
    	JSONArray result = new JSONArray();
    	// add rather than addAll, because buildMeasure returns one object, not an array.
    	result.add(buildMeasure(measure));
    	result.addAll(buildFactors(factors));
    	return result;
    }
    
    private JSONArray buildProjection(List<String> factors)
    {
    	JSONArray result = new JSONArray();
    	// Measure is projected ahead of the factors, so for two factors the order is Measure,
    	// Factor0, Factor1.
    	JSONObject measure = new JSONObject();
    	measure.put(ATTR_REFDATAITEM, "Measure");
    	result.add(measure);
    	IntStream.range(0,factors.size()).forEach(id->{
    		JSONObject proj = new JSONObject();
    		proj.put(ATTR_REFDATAITEM, "Factor"+id);
    		result.add(proj);
    	});
    	return result;
    }
   
    private JSONObject buildMeasure(String id)
    {
    	JSONObject result = new JSONObject();
        result.put(ATTR_NAME, "Measure");
        // The measure uses total aggregation, while factor items use automatic.
        result.put(ATTR_AGGREGATE, AGGREGATE_TOTAL);
        result.put(EXPRESSION, id);
        return result;
    }
    
    private JSONArray buildFactors(List<String> ids)
    {
    	JSONArray factors = new JSONArray();
    	// Factor names come from list position, so the first factor expression is named Factor0.
    	IntStream.range(0, ids.size()).forEach(id->{
    		JSONObject result=new JSONObject();
    		result.put(ATTR_NAME,"Factor"+id);
    		result.put(ATTR_AGGREGATE,AGGREGATE_AUTOMATIC);
    		result.put(EXPRESSION,ids.get(id));
    		factors.add(result);
    	});
    	return factors;
    }
        
}
