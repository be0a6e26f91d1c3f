/*
 * Wraps an analysis state, built either from JSON by Jackson or from the current analysis state of
 * a SmartsModule.
 */
package com.ibm.smarts.model.module;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.SmartsModule;

public class SmartsModuleStatusInfo {
	private AnalysisStateType status;

	@JsonCreator
	public SmartsModuleStatusInfo(@JsonProperty("status") AnalysisStateType status) {
		this.status = status;
	}

	/**
	 * Takes the module's state at construction time, so a later change of state on the module is
	 * not seen here; a null module throws NullPointerException.
	 */
	public SmartsModuleStatusInfo(SmartsModule smartsModule) {
		this.status = smartsModule.getAnalysisState();
	}

	public AnalysisStateType getStatus() {
		return this.status;
	}
}
