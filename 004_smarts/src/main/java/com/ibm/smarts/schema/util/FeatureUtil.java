/*
 * Derives a Feature ID from hex String hash codes joined by pipes. Blank required strings or a
 * null feature type throw IllegalArgumentException before anything is built. Dataset and asset
 * references are optional and contribute only when not blank.
 */
package com.ibm.smarts.schema.util;

import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.FeatureType;

import org.apache.commons.lang3.StringUtils;

public class FeatureUtil {

	private static String PIPE = "|";
	
	private FeatureUtil() {
	}
	
	public static String generateFeatureID(Feature feature) {
		
		String smartsModuleRef = feature.getSmartsModuleRef();
		if (StringUtils.isBlank(smartsModuleRef)) {
			throw new IllegalArgumentException("smartsModuleRef must not be blank");
		}
		
		String featureKey = feature.getFeatureKey();
		if (StringUtils.isBlank(featureKey)) {
			throw new IllegalArgumentException("featureKey must not be blank");
		}
		
		String tenantID = feature.getTenantID();
		if (StringUtils.isBlank(tenantID)) {
			throw new IllegalArgumentException("tenantID must not be blank");
		}
		
		FeatureType featureType = feature.getFeatureType();
		if (featureType == null) {
			throw new IllegalArgumentException("featureType must not be null");
		}	
		
		//ID = Hashcode(featureKey) | Hashcode(smartsModuleRef) | Hashcode(tenantID) | Hashcode(featureType) | Hashcode(datasetRef) if not blank | Hashcode(assetRef) if not blank
		StringBuilder idBuilder = new StringBuilder();
		idBuilder.append(Integer.toHexString(featureKey.hashCode()));

		appendHexString(idBuilder, smartsModuleRef);
		appendHexString(idBuilder, tenantID);
		// The type contributes through its toString text, so changing what toString returns
		// changes the IDs.
		appendHexString(idBuilder, featureType.toString());
		
		String datasetRef = feature.getDatasetRef();
		// With both references blank the ID has four segments, and each reference that is present
		// adds one more.
		if (!StringUtils.isBlank(datasetRef)) {
			appendHexString(idBuilder, datasetRef);
		}

		String assetRef = feature.getAssetRef();
		if (!StringUtils.isBlank(assetRef)) {
			appendHexString(idBuilder, assetRef);
		}

		return idBuilder.toString();
	}
	
	private static void appendHexString(StringBuilder idBuilder, String value) {
		idBuilder.append(PIPE).append(Integer.toHexString(value.hashCode()));
	}
}
