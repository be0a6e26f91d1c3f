/*
 * Checks an analysis scope against an ordered set of rules and reports only the first rule that
 * matches. The rules live in a LinkedHashMap built once in a static block, so insertion order is
 * test order. validate turns the first matching entry's KDSStatus into a single-error
 * ValidationErrors, or returns empty when no rule matches.
 */
package com.ibm.smarts.smartsmodule.builder.validation;

import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.util.AnalysisScopes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public class AnalysisScopeValidator {

    private AnalysisScopeValidator() {
    }

    /**
     * Maps each rule to the status reported when it holds; the map is only written during class
     * initialisation.
     */
    private static final Map<Predicate<AnalysisScope>, KDSStatus> criticalErrors = new LinkedHashMap<>();

    static {
        createValidationRules();
    }

    public static Optional<ValidationErrors> validate(AnalysisScope analysisScope) {
        Optional<Map.Entry<Predicate<AnalysisScope>, KDSStatus>> stopper = validateCriticalError(analysisScope);

        return stopper.map(predicateKDSStatusEntry -> new ValidationErrors(predicateKDSStatusEntry.getValue()));
    }

    private static Optional<Map.Entry<Predicate<AnalysisScope>, KDSStatus>> validateCriticalError(AnalysisScope analysisScope) {
        return criticalErrors.entrySet().stream().filter(entry -> entry.getKey().test(analysisScope)).findFirst();
    }

    private static void createValidationRules() {
        // Insertion order is evaluation order, so a scope with out-of-scope tables is reported as
        // REQ_NOT_SUPPORT_OUT_SCOPE_TABLES before the table-count rule is ever tried.
        criticalErrors.put(isOutScopeTablesExisting(), KDSStatus.REQ_NOT_SUPPORT_OUT_SCOPE_TABLES);
        criticalErrors.put(isBothTypeScopeTablesExisting(), KDSStatus.REQ_HAS_BOTH_TYPE_SCOPE_TABLES);
        criticalErrors.put(isScopeExceededMaxSupportTables(), KDSStatus.REQ_EXCEED_MAX_SUPPORT_TABLES);
    }

    private static Predicate<AnalysisScope> isOutScopeTablesExisting() {
        return AnalysisScopes::hasOutScopeTable;
    }

    private static Predicate<AnalysisScope> isBothTypeScopeTablesExisting() {
        return analysisScope -> AnalysisScopes.hasOutScopeTable(analysisScope) && AnalysisScopes.hasInScopeTable(analysisScope);
    }

    public static Predicate<AnalysisScope> isScopeExceededMaxSupportTables() {
        return AnalysisScopes::isScopeExceededMaxSupportTables;
    }
}
