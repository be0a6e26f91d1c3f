/*
 * Standard concepts that chart elements can look for, each paired with an identifier string read
 * through getId().
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

public enum StdChartConcepts {
	/**
	 * Some identifiers are full ontology URIs.
	 */
	LONGITUDE("http://www.ibm.com/ontologies/waca/domain/common#Longitude"),
	LATITUDE("http://www.ibm.com/ontologies/waca/domain/common#Latitude"),
	/**
	 * Others, such as HIERARCHY, BIVALUED and ORDINAL, just repeat the constant name.
	 */
	HIERARCHY("HIERARCHY"),
	CYCLICAL("http://www.ibm.com/ontologies/waca/application#Cyclical"),
	BIVALUED("BIVALUED"),
	CUMULATIVE("http://www.ibm.com/ontologies/waca/application#Cumulative"),
	PLANNED("http://www.ibm.com/ontologies/waca/domain/common#Planned"),
	ACTUAL("http://www.ibm.com/ontologies/waca/domain/common#Actual"),
	ORDINAL("ORDINAL");
	
	private String id;

	StdChartConcepts(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
}
