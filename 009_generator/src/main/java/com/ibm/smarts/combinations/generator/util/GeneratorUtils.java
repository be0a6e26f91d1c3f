package com.ibm.smarts.combinations.generator.util;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.combinations.generator.exceptions.ColumnNotFoundException;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class contains helper functions for the combinations generator
 *
 */
public class GeneratorUtils {
	private GeneratorUtils() {}
	
	/**
	 * 
	 * @param columns to get ID from
	 * @return List of columnIDs
	 */
	public static List<String> toColumnIDs(List<IDataColumn> columns){
		List<String> columnIds = new ArrayList<>();
		for(IDataColumn c: columns)
			columnIds.add(c.getIdForExpression());
				
		return columnIds;
	}

	
	
	/**
	 * Finds the datasets of the columns specified in 'uniqueIds'
	 * 
	 * @param uniqueIds IDs of these columns should be unique
	 * @return Set of dataset IDs
	 * @throws ColumnNotFoundException 
	 */
	public static Set<String> toUniqueDatasetIDS(Set<String> uniqueIds, SmartsModule smartsModule) throws ColumnNotFoundException {
		// Each ID is removed once matched, so a column is credited to the first dataset holding it
		// and later duplicates are skipped.
		List<String> columnIds = new LinkedList<>(uniqueIds);
		Set<String> dataSetIds = new HashSet<>();
		// Returns an empty set when uniqueIds is empty.
		smartsModule.getDatasets().forEach(dataSet -> {
				SmartsModuleUtil.getFlattenedColumns(dataSet).forEach(column -> {
					if(columnIds.contains(column.getIdForExpression())){
						dataSetIds.add(dataSet.getId());
						columnIds.remove(column.getIdForExpression());
					}
				});
		});
		
		// Throw an exception if all the columns were not in the smartsModule
		if(columnIds.isEmpty() == false) {
			throw new ColumnNotFoundException("These columns were not found: " + columnIds.toString());
		}
		
		return dataSetIds;
	}
}
