/*
 * Holds the parameters of a card comparison request: a source module given by id, content or URI,
 * an optional temporary module, column include and exclude lists, the IR contents to compare, a
 * per-IR card cap and two flags. Jackson builds it through the @JsonCreator constructor, which
 * fills defaults for the two flags when they are absent. The shorter constructor delegates to that
 * one with an empty tempModuleId. No setters are shown, so fields are fixed once constructed, and
 * fromJSON and toJSON convert through CommonJAXBHelper.
 */
package com.ibm.smarts.content.recommender.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With Include.ALWAYS every property, null ones included, is written by toJSON rather than
 * dropped, so a serialized request lists all its keys.
 */
@JsonInclude(JsonInclude.Include.ALWAYS) 
public class CompareCardRequest {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(CompareCardRequest.class);

	private final String sourceModuleId;
	private final String sourceModule;
	private final String sourceModuleURI;
	private String tempModule;
	private String tempModuleId;
	private final String sourceType;
	private final List<String> includedColumns;
	private final List<String> excludedColumns;
	private final List<IRContent> irContents;
	/**
	 * Stored as received; the constructor does no range check, so zero or negative values reach
	 * callers unchanged.
	 */
	private final int maxCardsPerIR;
	private final boolean filterFollowMeasureReplacement;
	private boolean shapedModule;

	@JsonCreator
	public CompareCardRequest(@JsonProperty("sourceModuleId") String sourceModuleId,
			@JsonProperty("sourceModule") String sourceModule,
			@JsonProperty("sourceModuleURI") String sourceModuleURI,
			@JsonProperty("tempModule") String tempModule,
			@JsonProperty("tempModuleId") String tempModuleId,
			@JsonProperty("sourceType") String sourceType,
			@JsonProperty("includedColumns") List<String> includedColumns,
			@JsonProperty("excludedColumns") List<String> excludedColumns,
			@JsonProperty("irContents") List<IRContent> irContents,
			@JsonProperty("maxCardsPerIR") int maxCardsPerIR,
			@JsonProperty("filterFollowMeasureReplacement") Boolean filterFollowMeasureReplacement,
			@JsonProperty("shapedModule") Boolean shapedModule) {
		this.sourceModuleId = sourceModuleId;
		this.sourceModule = sourceModule;
		this.sourceModuleURI = sourceModuleURI;
		this.tempModule = tempModule;
		this.tempModuleId = tempModuleId;
		this.sourceType = sourceType;
		// The lists keep the references the caller passed, so later changes to them show through
		// the getters, and a null list stays null.
		this.includedColumns = includedColumns;
		this.excludedColumns = excludedColumns;
		this.irContents = irContents;
		this.maxCardsPerIR = maxCardsPerIR;
		// A null flag means the key was missing or null. filterFollowMeasureReplacement then
		// defaults to true, and shapedModule below defaults to false. For example, a body of
		// {"maxCardsPerIR":3} yields true and false.
		if (filterFollowMeasureReplacement != null) {
			this.filterFollowMeasureReplacement = filterFollowMeasureReplacement;
		} else {
			this.filterFollowMeasureReplacement = true;
		}
		if (shapedModule != null) {
			this.shapedModule = shapedModule;
		} else {
			this.shapedModule = false;
		}
	}

	public CompareCardRequest(
			@JsonProperty("sourceModuleId") String sourceModuleId,
			@JsonProperty("sourceModule") String sourceModule,
			@JsonProperty("sourceModuleURI") String sourceModuleURI,
			@JsonProperty("tempModule") String tempModule,
			@JsonProperty("sourceType") String sourceType,
			@JsonProperty("includedColumns") List<String> includedColumns,
			@JsonProperty("excludedColumns") List<String> excludedColumns,
			@JsonProperty("irContents") List<IRContent> irContents,
			@JsonProperty("maxCardsPerIR") int maxCardsPerIR,
			@JsonProperty("filterFollowMeasureReplacement") Boolean filterFollowMeasureReplacement,
			@JsonProperty("shapedModule") Boolean shapedModule) {
		// Delegates with an empty string, not null, for tempModuleId, so getTempModuleId returns
		// "" for requests built this way.
		this(sourceModuleId, sourceModule,sourceModuleURI,tempModule,"",sourceType,includedColumns,excludedColumns,irContents,maxCardsPerIR,filterFollowMeasureReplacement,shapedModule);
	}

	/**
	 * @return the sourceModuleId
	 */
	public String getSourceModuleId() {
		return sourceModuleId;
	}

	/**
	 * @return the sourceModule
	 */
	public String getSourceModule() {
		return sourceModule;
	}

	/**
	 * @return the sourceModuleURI
	 */
	public String getSourceModuleURI() {
		return sourceModuleURI;
	}

	/**
	 * @return the sourceType
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * @return the includedColumns
	 */
	public List<String> getIncludedColumns() {
		return includedColumns;
	}

	/**
	 * @return the excludedColumns
	 */
	public List<String> getExcludedColumns() {
		return excludedColumns;
	}

	/**
	 * @return the irs to be compared
	 */
	public List<IRContent> getIrContents() {
		return irContents;
	}

	/**
	 * @return the maxCardsPerIR
	 */
	public int getMaxCardsPerIR() {
		return maxCardsPerIR;
	}

	/**
	 * @return the filterFollowMeasureReplacement
	 */
	public boolean isFilterFollowMeasureReplacement() {
		return filterFollowMeasureReplacement;
	}

	/**
	 * @return the tempModule
	 */
	public String getTempModule() {
		return tempModule;
	}

	/**
	 * @return the tempModuleId
	 */
	public String getTempModuleId() {
		return tempModuleId;
	}

	/**
	 * @return the shapedModule
	 */
	public boolean getShapedModule() {
		return shapedModule;
	}

	/**
	 * Convert the object to JSON
	 * 
	 * @return The generated JSON representation of this object
	 */
	public String toJSON() {
		return CommonJAXBHelper.marshalToJSON(this, true);
	}

	// ----- //
	// Utils //
	// ----- //

	/**
	 * Create a CompareCardRequest from JSON
	 * 
	 * @param json
	 *            String representation of CompareCardRequest
	 * @return the parsed request, or null if parsing failed
	 */
	public static CompareCardRequest fromJSON(String json) {
		try {
			// Deserialization runs through CommonJAXBHelper into the @JsonCreator constructor,
			// where the flag defaults are applied.
			return CommonJAXBHelper.unmarshalFromJSON(CompareCardRequest.class, json);
		} catch (JsonDeserializeException e) {
			LOGGER.error("Error parsing compare card request", e);
			// Failure is reported as null rather than as an exception, so callers must null-check
			// the result before use.
			return null;
		}
	}
}
