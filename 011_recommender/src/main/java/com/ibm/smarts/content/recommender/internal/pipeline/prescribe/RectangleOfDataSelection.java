/*
 * Fetches the data that the prescriptive analysis fits on and stores it in the shared context.
 * Columns are requested as target first, then key drivers, then the first filter's column,
 * matching the positions the analysis step reads.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.prescribe;

import com.ibm.smarts.content.recommender.internal.context.PrescribeContext;
import com.ibm.smarts.db.query.util.DataQueryLib;
import com.ibm.smarts.db.query.util.QueryParameters;
import com.ibm.smarts.db.query.util.RectangleOfData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Rectangle of data retrieval step */
public class RectangleOfDataSelection implements IPrescribeStep{
	
	@Override
	public void accept(PrescribeContext context) {
		
        List<String> columnsToGetDataFor = new ArrayList<>();
        // Collect the filters columns
        List<String> filterColumnIds = context.getPrescribeScope().getFilters().stream().map(f -> f.getColumnId()).collect(Collectors.toList());
        
        // The order is significant. With drivers [a, b] and a filter on c, the request becomes
        // [target, a, b, c].
        columnsToGetDataFor.add(context.getPrescribeScope().getTargetColumnId());
        columnsToGetDataFor.addAll(context.getKeyDrivers());
        // Without filters, only the target and drivers are requested.
        if(!filterColumnIds.isEmpty()) {
        	// Add the filtered column
            // Other filters columns ignored (not expected)
            columnsToGetDataFor.add(filterColumnIds.get(0));
        }
        
        QueryParameters queryParameters = new QueryParameters(context.getPrescribeScope().getSmartsModule(), columnsToGetDataFor, Collections.emptyList());
        // The query runs against the scope's queryable asset and source type.
        RectangleOfData rectangleOfData = DataQueryLib.execute(context.getClientManager(),
        		context.getPrescribeScope().getQueryableAssetId(), context.getPrescribeScope().getSourceType(), queryParameters);
        context.setRectangleOfData(rectangleOfData);
	}
}
