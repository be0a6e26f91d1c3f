/*
 * Request body for relationship exploration. Because of FIELD access, JAXB binds it directly to
 * its fields, so the getters and setters play no part in marshalling. It extends
 * InfluencersRequest with source module fields, a timeout, influencer and relationship limits,
 * connections and filters. All of these are strings or boxed numbers, so an element absent from
 * the input stays null.
 */
package com.ibm.smarts.explore.rest.handlers;

import com.ibm.smarts.schema.InfluencersRequest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists every mapped field, including maxRelationships, minRelationshipStrength and
 * tempModuleId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExploreRelationshipRequest", propOrder = {
		"dataFilters", "exploreAnalysisScope", "sourceModuleId", "sourceModuleURI", 
		"sourceModule", "timeout", "maxInfluencerFields", "totalInfluencerFields", "maxRelationships",
		"minRelationshipStrength", "connections", "tempModuleId" 
})
public class ExploreRelationshipRequest extends InfluencersRequest {

	// Each @XmlElement field's name must also appear in the propOrder list above. A field added
	// without being listed there makes JAXB reject the class when it builds its context.
	@XmlElement
	private String dataFilters;
	@XmlElement
	private String exploreAnalysisScope;
	@XmlElement
	private String sourceModuleId;
	@XmlElement
	private String sourceModuleURI;
	@XmlElement
	private String sourceModule;
	// The protected fields from here through connections can be read and written directly by
	// subclasses and same-package classes, bypassing the setters.
	@XmlElement
	protected Long timeout;
	@XmlElement
	protected Integer maxInfluencerFields;
	@XmlElement
	protected Integer totalInfluencerFields;
	@XmlElement
	protected Integer maxRelationships;
	// A boxed Float, so null means no minimum strength was supplied, and callers must check before
	// unboxing.
	@XmlElement
	protected Float minRelationshipStrength;
	@XmlElement
	protected String connections;
	// Marshalled last, because propOrder places it after connections.
	@XmlElement
	private String tempModuleId;

	/**
	 * @return the dataFilters
	 */
	public String getDataFilters() {
		return dataFilters;
	}

	/**
	 * @param dataFilters the dataFilters to set
	 */
	public void setDataFilters(String dataFilters) {
		this.dataFilters = dataFilters;
	}

	public String getExploreAnalysisScope() {
		return exploreAnalysisScope;
	}

	public void setExploreAnalysisScope(String exploreAnalysisScope) {
		this.exploreAnalysisScope = exploreAnalysisScope;
	}

	public String getSourceModuleId() {
		return sourceModuleId;
	}

	public void setSourceModuleId(String sourceModuleId) {
		this.sourceModuleId = sourceModuleId;
	}

	public String getSourceModuleURI() {
		return sourceModuleURI;
	}

	public void setSourceModuleURI(String sourceModuleURI) {
		this.sourceModuleURI = sourceModuleURI;
	}

	public String getSourceModule() {
		return sourceModule;
	}

	public void setSourceModule(String sourceModule) {
		this.sourceModule = sourceModule;
	}

	// Returns the stored boxed value, which is null when the element was absent. Unboxing it into
	// a long without a check throws NullPointerException.
	public Long getTimeout() {
		return timeout;
	}

	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}

	public Integer getMaxInfluencerFields() {
		return maxInfluencerFields;
	}

	public void setMaxInfluencerFields(Integer maxInfluencerFields) {
		this.maxInfluencerFields = maxInfluencerFields;
	}

	public Integer getTotalInfluencerFields() {
		return totalInfluencerFields;
	}

	public void setTotalInfluencerFields(Integer totalInfluencerFields) {
		this.totalInfluencerFields = totalInfluencerFields;
	}

	public Integer getMaxRelationships() {
		return maxRelationships;
	}

	public void setMaxRelationships(Integer maxRelationships) {
		this.maxRelationships = maxRelationships;
	}

	public Float getMinRelationshipStrength() {
		return minRelationshipStrength;
	}

	public void setMinRelationshipStrength(Float minRelationshipStrength) {
		this.minRelationshipStrength = minRelationshipStrength;
	}

	public String getConnections() {
		return connections;
	}

	public void setConnections(String connections) {
		this.connections = connections;
	}

	public String getTempModuleId() {
		return tempModuleId;
	}

	public void setTempModuleId(String tempModuleId) {
		this.tempModuleId = tempModuleId;
	}

}
