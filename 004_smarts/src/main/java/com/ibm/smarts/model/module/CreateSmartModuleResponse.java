/*
 * Holds a JSON reply with three string fields, smartModuleId, smartModuleUri and
 * progressSummaryUri, each set once in the constructor and exposed as a public final field.
 */
package com.ibm.smarts.model.module;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra properties in the JSON are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateSmartModuleResponse {
	@JsonProperty("smartModuleId")
	public final String smartModuleId;

	@JsonProperty("smartModuleUri")
	public final String smartModuleUri;

	@JsonProperty("progressSummaryUri")
	public final String progressSummaryUri;

	/**
	 * Jackson builds the object through this constructor, and a property absent from the JSON
	 * arrives as null.
	 */
	@JsonCreator
	public CreateSmartModuleResponse( //
			@JsonProperty("smartModuleId") String smartModuleId, //
			@JsonProperty("smartModuleUri") String smartModuleUri, //
			@JsonProperty("progressSummaryUri") String progressSummaryUri //
	) {
		this.smartModuleId = smartModuleId;
		this.smartModuleUri = smartModuleUri;
		this.progressSummaryUri = progressSummaryUri;
	}
}
