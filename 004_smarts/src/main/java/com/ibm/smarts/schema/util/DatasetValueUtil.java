/*
 * Builds a DatasetValue ID after checking that seven string fields are all non-blank. Each field's
 * String hash code is printed in hexadecimal, and the results are joined with pipes in a fixed
 * order. The ID depends only on those hash codes, so equal inputs always give equal IDs.
 */
package com.ibm.smarts.schema.util;

import com.ibm.smarts.schema.DatasetValue;

import org.apache.commons.lang3.StringUtils;

public class DatasetValueUtil {

	private static String PIPE = "|";
	
	private DatasetValueUtil() {
	}
	 
	/**
	 * Generates the dataset value ID from all the properties that uniquely identifies Dataset Value.
	 * 
	 *  DatasetValueID = hashcode(value)|hashcode(valueUC)|hashcode(column)|hashcode(columnUC)|hashcode(datasetRef)|hashcode(smartsModuleRef)|hashcode(tenantID)
	 *  
	 */
	
	public static String generateDatasetValueID(DatasetValue datasetValue) {
		
		// Fields are checked in this order, so the exception names the earliest blank field in the
		// sequence.
		String value = datasetValue.getValue();
		if (StringUtils.isBlank(value)) {
			throw new IllegalArgumentException("value must not be blank");
		}
		
		String valueUC = datasetValue.getValueUC();
		if (StringUtils.isBlank(valueUC)) {
			throw new IllegalArgumentException("valueUC must not be blank");
		}
		
		String column = datasetValue.getColumn();
		if (StringUtils.isBlank(column)) {
			throw new IllegalArgumentException("column must not be blank");
		}
		
		String columnUC = datasetValue.getColumnUC();
		if (StringUtils.isBlank(columnUC)) {
			throw new IllegalArgumentException("columnUC must not be blank");
		}
					
		String datasetRef = datasetValue.getDatasetRef();
		if (StringUtils.isBlank(datasetRef)) {
			throw new IllegalArgumentException("datasetRef must not be blank");
		}

		String smartsModuleRef = datasetValue.getSmartsModuleRef();
		if (StringUtils.isBlank(smartsModuleRef)) {
			throw new IllegalArgumentException("smartsModuleRef must not be blank");
		}
		
		String tenantID = datasetValue.getTenantID();
		if (StringUtils.isBlank(tenantID)) {
			throw new IllegalArgumentException("tenantID must not be blank");
		}
		
		StringBuilder idBuilder = new StringBuilder();
		// The first segment has no leading pipe; appendHexString adds one before each later
		// segment. Integer.toHexString prints negative hash codes in unsigned two's-complement
		// form, so each segment has one to eight hex digits. For example, "a" hashes to 97, which
		// gives 61.
		idBuilder.append(Integer.toHexString(value.hashCode()));
		
		 // Changing the order of these calls would change every generated ID.
		 appendHexString(idBuilder, valueUC);
		 appendHexString(idBuilder, column);
		 appendHexString(idBuilder, columnUC);
		 appendHexString(idBuilder, datasetRef);
		 appendHexString(idBuilder, smartsModuleRef);
		 appendHexString(idBuilder, tenantID);

		return idBuilder.toString();
	}
	
	private static void appendHexString(StringBuilder idBuilder, String value) {
		idBuilder.append(PIPE).append(Integer.toHexString(value.hashCode()));
	}
	
}
