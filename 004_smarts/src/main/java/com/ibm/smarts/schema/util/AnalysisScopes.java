/*
 * Offers null-tolerant checks and lookups on an AnalysisScope, plus two shared scopes built once
 * when the class loads: an empty one, and one holding a single in-scope table with ID
 * SmartsModule. The check methods treat a null scope as having no tables, and getInScopeTableNames
 * returns an empty list for it.
 */
package com.ibm.smarts.schema.util;

import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.InScopeTable;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AnalysisScopes {

	
	private AnalysisScopes() {
	}
	
	/**
	 * These are shared instances: every call to emptyAnalysisScope and
	 * globalSmartsModuleAnalysisScope returns the same object, so adding tables to a returned
	 * scope changes it for all callers.
	 */
	public final static AnalysisScope EMPTY_SCOPE = new AnalysisScope();
	public final static AnalysisScope GLOBAL_SMARTS_MODULE_SCOPE = createGlobalSmartsModuleScope();
	

	public final static int MAX_ALLOWABLE_TABLES_SIZE = 50;
	


	public static boolean hasOutScopeTable(AnalysisScope analysisScope) {
		return analysisScope != null && !analysisScope.getOutScopeTables().isEmpty();
	}
	
	public static boolean hasInScopeTable(AnalysisScope analysisScope) {
		return analysisScope != null && !analysisScope.getInScopeTables().isEmpty();
	}
	
	public static boolean isScopeExceededMaxSupportTables(AnalysisScope analysisScope) {
		// The comparison is strictly greater than, so a scope with exactly 50 in-scope tables
		// passes and one with 51 exceeds the limit.
		return analysisScope != null && analysisScope.getInScopeTables().size() > MAX_ALLOWABLE_TABLES_SIZE;
	}
	
	public static List<String> getInScopeTableNames(AnalysisScope analysisScope) {
		if (analysisScope != null) {
			return analysisScope.getInScopeTables().stream().map(InScopeTable::getTableID).collect(Collectors.toList());
		}
		
		return Collections.emptyList();
	}
	
	public static AnalysisScope emptyAnalysisScope() {
		return EMPTY_SCOPE;
	}
	
	public static AnalysisScope globalSmartsModuleAnalysisScope() {
		return GLOBAL_SMARTS_MODULE_SCOPE;
	}
	
	private static AnalysisScope createGlobalSmartsModuleScope() {
		AnalysisScope scope = new AnalysisScope();
		InScopeTable inScopeTable = new InScopeTable();
		inScopeTable.setTableID("SmartsModule");
		scope.getInScopeTables().add(inScopeTable);
		return scope;
	}
}
