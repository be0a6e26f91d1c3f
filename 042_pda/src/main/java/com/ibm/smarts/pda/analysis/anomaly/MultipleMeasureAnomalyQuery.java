/*
 * Builds the query spec for anomaly analysis over several measures. For each measure index i it
 * defines Measure i, its average Avg i and standard deviation SD i over the report, and a z-score
 * Z i. A final ZMeasure combines all of them into one Euclidean distance. Factor items follow the
 * measures. Only the factors are projected. The JSON pieces are formatted into a template that is
 * loaded from the properties file under this class's simple name.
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

public class MultipleMeasureAnomalyQuery extends BasePurposeDrivenAnalysisQuery
{	
	public MultipleMeasureAnomalyQuery(String id, List<String> measures, List<String> factors, String description) throws IOException
	{
		this.description = description;
		// The spec is built once, at construction; the properties file is read again for every new
		// instance.
		querySpec = buildQuerySpec(id,measures,factors);
	}
	
	  
    private String buildQuerySpec(String id,List<String> measures,List<String> factors) throws IOException
    {   	
    	JSONArray items = buildItems(measures,factors);
    	JSONArray projections = buildProjection(factors);
    	String strProj = projections.toString();
    	// Strips the enclosing brackets of the JSON array so the template supplies its own, e.g.
    	// [{"x":1},{"y":2}] becomes {"x":1},{"y":2}.
    	strProj = strProj.substring(1, strProj.length()-1);
    	Properties queries = 
    			PDAUtil.loadProperties(QUERIES);
    	// The template's format specifiers are filled in order with the dataset id, the
    	// comma-joined items and the projection list.
    	return String.format(
    				queries.getProperty(this.getClass().getSimpleName()), 
    				id,
    				items.stream().map(i -> i.toString()).collect(Collectors.joining(",")),
    				strProj);
    }
    
    private JSONArray buildItems(List<String> measures, List<String> factors)
    {
    	JSONArray result = new JSONArray();
    	// Measures go in before factors, so every measure-derived item precedes the Factor items
    	// in the spec.
    	result.addAll(buildMeasure(measures));
    	result.addAll(buildFactors(factors));
    	return result;
    }
    
    private JSONArray buildProjection(List<String> factors)
    {
    	JSONArray result = new JSONArray();
    	// Only factors are projected, e.g. two factors give Factor0 and Factor1; the measure items
    	// are defined but not listed here.
    	IntStream.range(0,factors.size()).forEach(id->{
    		JSONObject proj = new JSONObject();
    		proj.put(ATTR_REFDATAITEM, "Factor"+id);
    		result.add(proj);
    	});
    	return result;
    }
   
    private JSONArray buildMeasure(List<String> ids)
    {
    	JSONArray measures = new JSONArray();
    	// Items are named by index, so for measures [a, b] the order is Measure0, Avg0, SD0, Z0,
    	// Measure1, Avg1, SD1, Z1; Z0 evaluates as (total([Measure0]) - [Avg0])/[SD0].
    	IntStream.range(0,ids.size()).forEach(id->{
    		JSONObject result = new JSONObject();
    		result.put(ATTR_NAME, "Measure"+id);
    		result.put(ATTR_AGGREGATE, "automatic");
    		result.put(EXPRESSION, ids.get(id));
    		measures.add(result);
    		result=new JSONObject();
    		result.put(ATTR_NAME,"Avg"+id);
    		result.put(ATTR_AGGREGATE, "automatic");
    		result.put(EXPRESSION, String.format("average(total([Measure%s]) for report prefilter)",id));
    		measures.add(result);
    		result=new JSONObject();
    		result.put(ATTR_NAME,"SD"+id);
    		result.put(ATTR_AGGREGATE,"automatic");
    		result.put(EXPRESSION,String.format("standard-deviation (total([Measure%s]) for report prefilter)",id));
    		measures.add(result);
    		result=new JSONObject();
    		result.put(ATTR_NAME,"Z"+id);
    		result.put(ATTR_AGGREGATE,"automatic");
    		result.put(EXPRESSION,String.format("(total([Measure%s]) - [Avg%s])/[SD%s]",id,id,id));
    		measures.add(result);
    	});
    	JSONObject result=new JSONObject();
		result.put(ATTR_NAME,"ZMeasure");
		result.put(ATTR_AGGREGATE,"automatic");
		// Squares each z-score and sums them inside sqrt, e.g. for two measures sqrt(power([Z0],
		// 2)+power([Z1], 2)).
		String expr = IntStream.range(0, ids.size()).mapToObj(i->"power([Z"+i+"], 2)").collect(Collectors.joining("+"));
		expr = "sqrt("+expr+")";
		result.put(EXPRESSION,expr);
		measures.add(result);
    	return measures;
    }
    
    private JSONArray buildFactors(List<String> ids)
    {
    	JSONArray factors = new JSONArray();
    	// The index becomes the item name, while the given string becomes its expression.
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
