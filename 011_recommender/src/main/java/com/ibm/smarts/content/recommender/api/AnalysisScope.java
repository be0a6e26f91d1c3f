/*
 * Holds the settings for one content recommendation request: the module, source type and locale
 * fixed at construction, a primary topic and secondary topics, plus intents, filters, column
 * lists, joinable columns and limits on combination size and count. Callers build a scope with a
 * constructor or the copy constructor, refine it through setters, and hand it to a recommender.
 * Intents and filters only ever grow, since their setters append to lists created with the object,
 * while the column lists and joinable-column map are swapped wholesale by reference. Equality and
 * hashing cover every field except maxTopics.
 */
package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.Intent;
import com.ibm.smarts.schema.SmartsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class AnalysisScope {

    /**
     * Starting values for the combination limits and topic cap; a new scope keeps them until the
     * matching setter is called.
     */
    private static final int DEFAULT_MAX_COMBINATION_SIZE = 3;
    private static final int DEFAULT_COLUMN_COMBINATION_COUNT = 20;

    private static final int DEFAULT_MAX_TOPICS = 3;

    /**
     * These three are final and set only by constructors, so a scope for another module, source
     * type or locale needs a new instance.
     */
    private final Locale locale;
    private final SmartsModule smartsModule;
    private final String sourceType;
    private TopicScope primaryTopic;
    /**
     * Holds either a private ArrayList copy or the immutable Collections.emptyList(), so adding
     * through getSecondaryTopics throws UnsupportedOperationException when the scope was built
     * from an empty list.
     */
    private final List<TopicScope> secondaryTopics;
    /**
     * Intents and filters are never reassigned after this initializer; their setters append, so
     * these lists only grow.
     */
    private List<Intent> intents = new ArrayList<>();
    private List<BaseFilter> filters = new ArrayList<>();
    private boolean includePredictiveCombinations;
    private AnalysisType analysisType = AnalysisType.SIMPLE;
    private List<String> includedColumns = new ArrayList<>();
    private List<String> excludedColumns = new ArrayList<>();
    private String queryableAssetId;
    private int maxCombinationSize = DEFAULT_MAX_COMBINATION_SIZE;
    private int maxTopics = DEFAULT_MAX_TOPICS;
    /**
     * Defaults to an empty HashMap; the setter replaces it with the caller's map without copying
     * it.
     */
    private Map<String, Set<String>> joinableColumnMap = new HashMap<>();
    private int maxColumnCombinations = DEFAULT_COLUMN_COMBINATION_COUNT;
    private boolean guidedDashboard;

    /**
     * Copy Constructor
     *
     * @param other AnalysisScope to be copied
     */
    public AnalysisScope(final AnalysisScope other) {
        // Secondary topics, intents and filters are copied into this object's own lists. The
        // primary topic, included and excluded column lists and joinable-column map are shared
        // references, so mutating them through either scope shows in both.
        this.smartsModule = other.smartsModule;
        this.sourceType = other.sourceType;
        this.locale = other.locale;
        this.primaryTopic = other.primaryTopic;

        // Always a fresh ArrayList here, so a copy of a scope whose secondary topics were the
        // immutable empty list becomes mutable.
        this.secondaryTopics = new ArrayList<>();
        this.secondaryTopics.addAll(other.secondaryTopics);
        this.intents.addAll(other.intents);
        this.analysisType = other.analysisType;
        this.maxCombinationSize = other.maxCombinationSize;
        this.joinableColumnMap = other.joinableColumnMap;
        this.maxColumnCombinations = other.maxColumnCombinations;
        this.queryableAssetId = other.queryableAssetId;
        this.filters.addAll(other.filters);
        this.includePredictiveCombinations = other.includePredictiveCombinations;
        this.includedColumns = other.includedColumns;
        this.excludedColumns = other.excludedColumns;
        this.maxTopics = other.maxTopics;
        this.guidedDashboard = other.guidedDashboard;
    }

    /**
     * Analysis scope object from smarts module, locale, and topics
     *
     * @param smartsModule The {@code SmartsModule} to obtain the Content for
     * @param sourceType The source type name
     * @param locale       The locale for the content
     * @param secondaryTopics The secondary topics
     */
    public AnalysisScope(final SmartsModule smartsModule,
                         final String sourceType,
                         final Locale locale,
                         final List<TopicScope> secondaryTopics) {
        this.smartsModule = smartsModule;
        this.locale = locale;
        this.sourceType = sourceType;
        // secondaryTopics must not be null because isEmpty is called on it. An empty input maps to
        // the shared immutable empty list instead of allocating.
        if (!secondaryTopics.isEmpty()) {
            this.secondaryTopics = new ArrayList<>();
            this.secondaryTopics.addAll(secondaryTopics);
        }
        else {
            this.secondaryTopics = Collections.emptyList();
        }
    }

    /**
     * Analysis scope object from smarts module, locale, and topics
     *
     * @param smartsModule The {@code SmartsModule} to obtain the Content for
     * @param sourceType The source type name
     * @param locale       The locale for the content
     * @param primary          The primary topic
     * @param secondaryTopics    The secondary topics
     */
    public AnalysisScope(final SmartsModule smartsModule,
                         final String sourceType,
                         final Locale locale,
                         final TopicScope primary,
                         final List<TopicScope> secondaryTopics) {
        this.smartsModule = smartsModule;
        this.locale = locale;
        this.sourceType = sourceType;
        this.primaryTopic = primary;
        // Same branching as the other constructor: a non-empty list is copied, so later changes to
        // the caller's list don't reach this scope.
        if (!secondaryTopics.isEmpty()) {
            this.secondaryTopics = new ArrayList<>();
            this.secondaryTopics.addAll(secondaryTopics);
        } else {
            this.secondaryTopics = Collections.emptyList();
        }
    }

    public void setPrimaryTopic(TopicScope primaryTopic) {
        this.primaryTopic = primaryTopic;
    }

    /**
     * Wraps the nullable field, so an unset primary topic gives Optional.empty() instead of null.
     */
    public Optional<TopicScope> getPrimaryTopic() {
        if (this.primaryTopic != null) {
            return Optional.of(this.primaryTopic);
        }
        return Optional.empty();
    }

    public void setQueryableAssetId(String assetId) {
        this.queryableAssetId = assetId;
    }

    public String getQueryableAssetId() {
        return queryableAssetId;
    }

    /**
     * Returns the internal list itself, not a copy or a read-only view.
     */
    public List<TopicScope> getSecondaryTopics() {
        return this.secondaryTopics;
    }

    /**
     * A read-only view over the live list, so intents added later through setIntents also appear
     * in a view obtained earlier.
     */
    public List<Intent> getIntents() {
        return Collections.unmodifiableList(intents);
    }

    public List<BaseFilter> getFilters() { return Collections.unmodifiableList(filters); }

    public SmartsModule getSmartsModule() {
        return this.smartsModule;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    /**
     * Appends, not replaces; null is ignored. Calling it twice with [a] leaves [a, a], and there
     * is no way to remove a filter.
     */
    public void setFilters(List<BaseFilter> filters) {
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    public AnalysisType getAnalysisType() {
        return this.analysisType;
    }

    public void setAnalysisType(final AnalysisType type) {
        this.analysisType = type;
    }

    public boolean isIncludePredictiveCombinations() {
        return this.includePredictiveCombinations;
    }

    public void setIncludePredictiveCombinations(boolean value) {
        this.includePredictiveCombinations = value;
    }

    /**
     * Returns the stored reference; the setter below stores the caller's list as-is, so both sides
     * see later edits.
     */
    public List<String> getIncludedColumns() {
        return this.includedColumns;
    }

    public void setIncludedColumns(final List<String> columns) {
        this.includedColumns = columns;
    }

    public List<String> getExcludedColumns() {
        return this.excludedColumns;
    }

    public void setExcludedColumns(final List<String> columns) {
        this.excludedColumns = columns;
    }

    public int getMaxCombinationSize() { return this.maxCombinationSize; }

    public void setMaxCombinationSize(final int size) { this.maxCombinationSize = size; }

    /**
     * Appends like setFilters: null is ignored and duplicates are kept.
     */
    public void setIntents(List<Intent> names){
        if (names != null) {
            this.intents.addAll(names);
        }
    }

    public Map<String, Set<String>> getJoinableColumnMap() {
        return joinableColumnMap;
    }

    public void setJoinableColumnMap(final Map<String, Set<String>> joinableColumnMap) {
        this.joinableColumnMap = joinableColumnMap;
    }

    public int getMaxColumnCombinations() {
        return maxColumnCombinations;
    }

    public void setMaxColumnCombinations(int maxColumnCombinations) {
        this.maxColumnCombinations = maxColumnCombinations;
    }

    public boolean getGuidedDashboard() { return guidedDashboard; }

    public void setGuidedDashboard(boolean guidedDashboard) {
        this.guidedDashboard = guidedDashboard;
    }

    public int getMaxTopics() {
        return this.maxTopics;
    }

    public void setMaxTopics(final int min) {
        this.maxTopics = min;
    }

    @Override
    public boolean equals(final Object o) {
        // Primary topics are compared as Optionals, so two unset primaries are equal. maxTopics
        // takes no part in this comparison.
        if (this == o) return true;
        if (!(o instanceof AnalysisScope)) return false;
        AnalysisScope that = (AnalysisScope) o;
        return isIncludePredictiveCombinations() == that.isIncludePredictiveCombinations() &&
                getMaxCombinationSize() == that.getMaxCombinationSize() &&
                getMaxColumnCombinations() == that.getMaxColumnCombinations() && getGuidedDashboard() ==
                that.getGuidedDashboard() &&
                Objects.equals(getLocale(), that.getLocale()) &&
                Objects.equals(getSmartsModule(), that.getSmartsModule()) &&
                Objects.equals(getSourceType(), that.getSourceType()) &&
                Objects.equals(getPrimaryTopic(), that.getPrimaryTopic()) &&
                Objects.equals(getSecondaryTopics(), that.getSecondaryTopics()) &&
                Objects.equals(getIntents(), that.getIntents()) &&
                Objects.equals(getFilters(), that.getFilters()) &&
                getAnalysisType() == that.getAnalysisType() &&
                Objects.equals(getIncludedColumns(), that.getIncludedColumns()) &&
                Objects.equals(getExcludedColumns(), that.getExcludedColumns()) &&
                Objects.equals(getQueryableAssetId(), that.getQueryableAssetId()) &&
                Objects.equals(getJoinableColumnMap(), that.getJoinableColumnMap());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal scopes give equal hash codes; maxTopics
        // is left out here too.
        return Objects.hash(getLocale(), getSmartsModule(), getSourceType(), getPrimaryTopic(), getSecondaryTopics(),
                getIntents(), getFilters(), isIncludePredictiveCombinations(), getAnalysisType(), getIncludedColumns(),
                getExcludedColumns(), getQueryableAssetId(), getMaxCombinationSize(), getJoinableColumnMap(),
                getMaxColumnCombinations(), getGuidedDashboard());
    }

    @Override
    public String toString() {
        // Reads the fields directly except the joinable map, which goes through its getter.
        return "AnalysisScope{" +
                "locale=" + locale +
                ", smartsModule=" + smartsModule +
                ", sourceType='" + sourceType + '\'' +
                ", primaryTopic=" + primaryTopic +
                ", secondaryTopics=" + secondaryTopics +
                ", intents=" + intents +
                ", filters=" + filters +
                ", includePredictiveCombinations=" + includePredictiveCombinations +
                ", analysisType=" + analysisType +
                ", includedColumns=" + includedColumns +
                ", excludedColumns=" + excludedColumns +
                ", queryableAssetId='" + queryableAssetId + '\'' +
                ", maxCombinationSize=" + maxCombinationSize +
                ", getJoinableColumnMap=" + getJoinableColumnMap() +
                ", maxColumnCombinations=" + maxColumnCombinations +
                ", guidedDashboard=" + guidedDashboard +
                '}';
    }
}
