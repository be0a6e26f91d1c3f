/*
 * Carries the input of an explanation request: the source module and column to explain, a
 * qualifier, filters, an aggregation type and an optional temporary module. It converts to and
 * from JSON through CommonJAXBHelper. Its equals and hashCode make requests with matching content
 * compare equal.
 */
package com.ibm.smarts.content.recommender.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.content.recommender.internal.pipeline.explain.QualifierType;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.schema.AggregationType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExplainRequest {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExplainRequest.class);

	private final String sourceModuleId;
	private final String sourceModule;
	private final String sourceModuleURI;
	private final String sourceType;
	private final String targetColumnId;
	private final AggregationType aggregationType;
	private final QualifierType qualifier;
	/**
	 * The empty default is overwritten by the passed value in both constructors, so this field is
	 * null when the JSON has no filters.
	 */
	private List<BaseFilter> filters = new ArrayList<BaseFilter>();
	/**
	 * tempModule is the only field with a setter, so it can be replaced after construction.
	 * Because it takes part in equals and hashCode, changing it on a request already stored in a
	 * hash-based collection leaves the request filed under its old hash.
	 */
	private String tempModule;
	private String tempModuleId;

	@JsonCreator
	public ExplainRequest(@JsonProperty("sourceModuleId") String sourceModuleId, @JsonProperty("sourceModule") String sourceModule,
			@JsonProperty("sourceModuleURI") String sourceModuleURI, @JsonProperty("sourceType") String sourceType,
			@JsonProperty("targetColumnId") String targetColumnId, @JsonProperty("qualifier") QualifierType qualifier,
			@JsonProperty("filters") List<BaseFilter> filters,  @JsonProperty("tempModule") String tempModule, @JsonProperty("tempModuleId") String tempModuleId, @JsonProperty("aggregationType") AggregationType aggregationType) {
		this.sourceModuleId = sourceModuleId;
		this.sourceModule = sourceModule;
		this.sourceModuleURI = sourceModuleURI;
		this.sourceType = sourceType;
		this.targetColumnId = targetColumnId;
		this.qualifier = qualifier;
		this.filters = filters;
		this.tempModule = tempModule;
		this.tempModuleId = tempModuleId;
		this.aggregationType = aggregationType;
	}
	
	public ExplainRequest(@JsonProperty("sourceModuleId") String sourceModuleId, @JsonProperty("sourceModule") String sourceModule,
			@JsonProperty("sourceModuleURI") String sourceModuleURI, @JsonProperty("sourceType") String sourceType,
			@JsonProperty("targetColumnId") String targetColumnId, @JsonProperty("qualifier") QualifierType qualifier,
			@JsonProperty("filters") List<BaseFilter> filters,  @JsonProperty("tempModule") String tempModule, @JsonProperty("aggregationType") AggregationType aggregationType) {
		// Delegates with an empty string for tempModuleId rather than null.
		this(sourceModuleId, sourceModule, sourceModuleURI, sourceType, targetColumnId, qualifier, filters, tempModule, "", aggregationType);
	}

	public String getTargetColumnId() {
		return targetColumnId;
	}

	public QualifierType getQualifier() {
		return qualifier;
	}

	public List<BaseFilter> getFilters() {
		return filters;
	}

	public static Logger getLogger() {
		return LOGGER;
	}

	public String getSourceModuleId() {
		return sourceModuleId;
	}

	public String getSourceModule() {
		return sourceModule;
	}

	public String getSourceModuleURI() {
		return sourceModuleURI;
	}

	public String getSourceType() {
		return sourceType;
	}
	
	public String getTempModuleId(){
		return tempModuleId;
	}

	public String toJSON() {
		return CommonJAXBHelper.marshalToJSON(this, true);
	}

	/**
	 * Logs the error and returns null instead of throwing when the JSON cannot be parsed, so
	 * callers must check for null.
	 */
	public static ExplainRequest fromJSON(String json) {
		try {
			return CommonJAXBHelper.unmarshalFromJSON(ExplainRequest.class, json);
		} catch (JsonDeserializeException e) {
			LOGGER.error("Error parsing ExplainByComparison request", e);
			return null;
		}
	}

	public String getTempModule() {
		return tempModule;
	}

	public void setTempModule(String tempModule) {
		this.tempModule = tempModule;
	}
	
	public AggregationType getAggregationType() {
		return aggregationType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((aggregationType == null) ? 0 : aggregationType.hashCode());
		result = prime * result + ((filters == null) ? 0 : filters.hashCode());
		result = prime * result + ((qualifier == null) ? 0 : qualifier.hashCode());
		result = prime * result + ((sourceModule == null) ? 0 : sourceModule.hashCode());
		result = prime * result + ((sourceModuleId == null) ? 0 : sourceModuleId.hashCode());
		result = prime * result + ((sourceModuleURI == null) ? 0 : sourceModuleURI.hashCode());
		result = prime * result + ((sourceType == null) ? 0 : sourceType.hashCode());
		result = prime * result + ((targetColumnId == null) ? 0 : targetColumnId.hashCode());
		result = prime * result + ((tempModule == null) ? 0 : tempModule.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExplainRequest other = (ExplainRequest) obj;
		// aggregationType and qualifier are compared by identity, not by equals.
		if (aggregationType != other.aggregationType)
			return false;
		// Each object field follows the same pattern: two nulls match, one null does not, and
		// otherwise equals decides.
		if (filters == null) {
			if (other.filters != null)
				return false;
		} else if (!filters.equals(other.filters))
			return false;
		if (qualifier != other.qualifier)
			return false;
		if (sourceModule == null) {
			if (other.sourceModule != null)
				return false;
		} else if (!sourceModule.equals(other.sourceModule))
			return false;
		if (sourceModuleId == null) {
			if (other.sourceModuleId != null)
				return false;
		} else if (!sourceModuleId.equals(other.sourceModuleId))
			return false;
		if (sourceModuleURI == null) {
			if (other.sourceModuleURI != null)
				return false;
		} else if (!sourceModuleURI.equals(other.sourceModuleURI))
			return false;
		if (sourceType == null) {
			if (other.sourceType != null)
				return false;
		} else if (!sourceType.equals(other.sourceType))
			return false;
		if (targetColumnId == null) {
			if (other.targetColumnId != null)
				return false;
		} else if (!targetColumnId.equals(other.targetColumnId))
			return false;
		// tempModuleId is never compared, so requests that differ only in it are equal.
		if (tempModule == null) {
			if (other.tempModule != null)
				return false;
		} else if (!tempModule.equals(other.tempModule))
			return false;
		return true;
	}
}
