package com.ibm.smarts.content.recommender.api.content;

import com.ibm.smarts.schema.SmartsModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class specifies a scope within which the content recommendation engine should compare measures in SMARTS
 * model with measures in a list of insight recipes.
 * One instance of this class corresponds with one {@link SmartsModule} and one list of IRContent and
 * maxComparisonsPerIR values.
 */
public class ComparisonScope {
    private List<String> includedColumns, excludedColumns;
    List<IRContent> irContents;
    int maxComparisonsPerIR;
    SmartsModule smartsModule;
    /**
     * True unless the six-argument constructor is used.
     */
    boolean filterFollowMeasureReplacment = true;
    /**
     * Defaults to an empty mutable map, so callers that never call the setter get an empty map
     * rather than null.
     */
    Map<String, Set<String>> joinableColumnMap = new HashMap<>();  //map of Model table UUIDs to column UUIDs

    /**
     * Stores the lists and the module as given, without copying; later changes by the caller show
     * through the getters.
     */
    public ComparisonScope(List<String> includedColumns, List<String> excludedColumns,
                           List<IRContent> irContents, int maxComparisonsPerIR, SmartsModule smartsModule) {
        this.includedColumns = includedColumns;
        this.excludedColumns = excludedColumns;
        this.irContents = irContents;
        this.maxComparisonsPerIR = maxComparisonsPerIR;
        this.smartsModule = smartsModule;
    }

    public ComparisonScope(List<String> includedColumns, List<String> excludedColumns,
                           List<IRContent> irContents, int maxComparisonsPerIR, SmartsModule smartsModule,
                           boolean filterFollowMeasureReplacment) {
        // Delegates first so the flag is the only field this constructor adds.
        this(includedColumns, excludedColumns, irContents, maxComparisonsPerIR, smartsModule);
        this.filterFollowMeasureReplacment = filterFollowMeasureReplacment;
    }

    /**
     * @return the excludedColumns - content recommender engine should not match these measure names
     */
    public List<String> getExcludedColumns() {
        return excludedColumns;
    }

    /**
     * @return the includedColumns - content recommender engine should match ONLY these measure names
     */
    public List<String> getIncludedColumns() {
        return includedColumns;
    }

    /**
     * @return the list of irContents the content recommender should compare model recommendation against
     */
    public List<IRContent> getIrContents() {
        return irContents;
    }

    /**
     * @return the maxComparisonsPerIR - similar to our topN parameter in the recommender engines
     */
    public int getMaxComparisonsPerIR() {
        return maxComparisonsPerIR;
    }

    /**
     * @return the smartsModule that the recommendations pertain to
     */
    public SmartsModule getSmartsModule() {
        return smartsModule;
    }

    public boolean isFilterFollowMeasureReplacment() {
        return filterFollowMeasureReplacment;
    }

    /**
     * @return joinableColumnMap - map of SMARTSModuleTable UUIDs to Column UUIDs
     */
    public Map<String, Set<String>> getJoinableColumnMap() {
        return joinableColumnMap;
    }

    /**
     * Replaces the map by reference, so null is accepted here and then returned by the getter.
     */
    public void setJoinableColumnMap(Map<String, Set<String>> joinableColumnMap) {
        this.joinableColumnMap = joinableColumnMap;
    }
}
