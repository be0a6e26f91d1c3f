/*
 * Builds preset AnalysisPhase objects. Each factory method creates a new phase, fills its id, name
 * and description from the constants declared beside it, and attaches the analysis state the
 * caller passes in. Both ids start with one shared dotted prefix, so the suffix tells the phases
 * apart.
 */
package com.ibm.smarts.schema.util;

import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisStateType;

public class AnalysisPhaseUtil {

	private static final String ANALYSIS_PHASE_PREFIX = "smarts.analysis.phase";
	
	/**
	 * Private, so the class is used only through its static members.
	 */
	private AnalysisPhaseUtil() {
	}
	

	public static final String INITIAL_ANALYSIS_PHASE = ANALYSIS_PHASE_PREFIX + ".initial";
	public static final String INITIAL_ANALYSIS_PHASE_NAME = "Initial analysis phase";
	public static final String INITIAL_ANALYSIS_PHASE_DESCRIPTION = "Initial data module analysis";

	/**
	 * Returns a new object on every call, so callers may change it without affecting other
	 * callers. analysisState is handed to setAnalysisState unchanged, null included.
	 */
	public static AnalysisPhase createInitialAnalysisPhase(AnalysisStateType analysisState) {
		AnalysisPhase result = new AnalysisPhase();
		result.setId(INITIAL_ANALYSIS_PHASE);
		result.setName(INITIAL_ANALYSIS_PHASE_NAME);
		result.setDescription(INITIAL_ANALYSIS_PHASE_DESCRIPTION);
		result.setAnalysisState(analysisState);
		return result;
	}

	public static final String ANALYTICS_MIGRATION_ANALYSIS_PHASE = ANALYSIS_PHASE_PREFIX + ".analytics.migration";
	public static final String ANALYTICS_MIGRATION_ANALYSIS_PHASE_NAME = "Initial analysis phase";
	public static final String ANALYTICS_MIGRATION_ANALYSIS_PHASE_DESCRIPTION = "Initial data module analysis";
	
	public static AnalysisPhase createAnalyticsMigrationAnalysisPhase(AnalysisStateType analysisState) {
		AnalysisPhase result = new AnalysisPhase();
		result.setId(ANALYTICS_MIGRATION_ANALYSIS_PHASE);
		result.setName(ANALYTICS_MIGRATION_ANALYSIS_PHASE_NAME);
		result.setDescription(ANALYTICS_MIGRATION_ANALYSIS_PHASE_DESCRIPTION);
		result.setAnalysisState(analysisState);
		return result;
	}	

}
