/*
 * Describes one request to the visualization recommender: where the source module comes from (an
 * ID, a URI or inline JSON), plus the columns, chart-type limits, filters and tuning options.
 * Instances arise in three ways: Jackson calls the @JsonCreator constructor, code calls the
 * convenience constructors that funnel into it, or Builder fills a no-arg instance through the
 * setters. Optional settings are held boxed so that absence stays visible, and most getters turn
 * null into a fixed default (false, 0, true for oneChartPerType, or an empty list) so readers need
 * no null checks. fromJSON and toJSON round-trip the object through CommonJAXBHelper.
 */
package com.ibm.smarts.visualization.recommender.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisRecommenderRequest {
    private static final Logger LOGGER = LoggerFactory.getLogger(VisRecommenderRequest.class);

    /**
     * These are three alternative ways to name the source module. The Builder constructor fills
     * exactly one of them from its ModuleAccess, though the setters can still assign the others.
     */
    private String sourceModuleId;
    private String sourceModule;
    private String sourceModuleURI;
    /**
     * This may be null, and getBoundColumns and getUnboundColumns then return null rather than an
     * empty list.
     */
    private List<VisColumn> columns;
    private String chartType;
    private String originalChartType;
    private String sourceType;
    /**
     * timeout, oneChartPerType, numResults and allowBindingsWithWarnings are boxed so a missing
     * value stays null. Their getters map null to 0, true, 0 and false respectively.
     */
    private Long timeout;
    private Boolean oneChartPerType;
    private Integer numResults;
    private Boolean allowBindingsWithWarnings;

    /**
     * tempModule and tempModuleId have no default in their getters, so callers see null when they
     * are unset. The non-creator constructors set tempModuleId to an empty string instead.
     */
    private String tempModule;
    private String tempModuleId;
    private Boolean shapedModule;
    /**
     * When null, includedCharts, excludedCharts, filters and extraBehaviors read back as an
     * immutable empty list; otherwise they read back as the stored list itself.
     */
    private List<String> includedCharts;
    private List<String> excludedCharts;
    private List<BaseFilter> filters;
    private List<EXTRA_BEHAVIOR> extraBehaviors;
    private Boolean isJoinSafe;

    /**
     * Leaves every field null, so each getter returns its default until a setter runs;
     * Builder.request() starts from this.
     */
    public VisRecommenderRequest() {
    }

    /**
     * This is the Jackson entry point. timeout and numResults arrive as primitives and are boxed
     * on assignment, so after this constructor they are never null, unlike the other optional
     * settings.
     */
    @JsonCreator
    public VisRecommenderRequest(@JsonProperty("sourceModuleId") String sourceModuleId,
                                 @JsonProperty("sourceModule") String sourceModule,
                                 @JsonProperty("sourceModuleURI") String sourceModuleURI,
                                 @JsonProperty("tempModule") String tempModule,
                                 @JsonProperty("tempModuleId") String tempModuleId,
                                 @JsonProperty("columns") List<VisColumn> columns,
                                 @JsonProperty("chartType") String chartType,
                                 @JsonProperty("originalChartType") String originalChartType,
                                 @JsonProperty("sourceType") String sourceType,
                                 @JsonProperty("timeout") long timeout,
                                 @JsonProperty("oneChartPerType") Boolean oneChartPerType,
                                 @JsonProperty("numResults") int numResults,
                                 @JsonProperty("allowBindingsWithWarnings") Boolean allowBindingsWithWarnings,
                                 @JsonProperty("shapedModule") Boolean shapedModule,
                                 @JsonProperty("includedCharts") List<String> includedCharts,
                                 @JsonProperty("excludedCharts") List<String> excludedCharts,
                                 @JsonProperty("filters") List<BaseFilter> filters,
                                 @JsonProperty("extraBehaviors") List<EXTRA_BEHAVIOR> extraBehaviors,
                                 @JsonProperty("isJoinSafe") Boolean isJoinSafe) {
        this.sourceModuleId = sourceModuleId;
        this.sourceModule = sourceModule;
        this.sourceModuleURI = sourceModuleURI;
        this.tempModule = tempModule;
        this.tempModuleId = tempModuleId;
        this.columns = columns;
        this.chartType = chartType;
        this.originalChartType = originalChartType;
        this.sourceType = sourceType;
        this.timeout = timeout;
        this.oneChartPerType = oneChartPerType;
        this.numResults = numResults;
        this.allowBindingsWithWarnings = allowBindingsWithWarnings;
        this.shapedModule = shapedModule;
        this.includedCharts = includedCharts;
        this.excludedCharts = excludedCharts;
        this.filters = filters;
        this.extraBehaviors = extraBehaviors;
        this.isJoinSafe = isJoinSafe;
    }

    /**
     * Works like the creator but fixes tempModuleId to an empty string, so a request built here
     * reports "" rather than null from getTempModuleId.
     */
    public VisRecommenderRequest(@JsonProperty("sourceModuleId") String sourceModuleId,
                                 @JsonProperty("sourceModule") String sourceModule,
                                 @JsonProperty("sourceModuleURI") String sourceModuleURI,
                                 @JsonProperty("tempModule") String tempModule,
                                 @JsonProperty("columns") List<VisColumn> columns,
                                 @JsonProperty("chartType") String chartType,
                                 @JsonProperty("originalChartType") String originalChartType,
                                 @JsonProperty("sourceType") String sourceType,
                                 @JsonProperty("timeout") long timeout,
                                 @JsonProperty("oneChartPerType") Boolean oneChartPerType,
                                 @JsonProperty("numResults") int numResults,
                                 @JsonProperty("allowBindingsWithWarnings") Boolean allowBindingsWithWarnings,
                                 @JsonProperty("shapedModule") Boolean shapedModule,
                                 @JsonProperty("includedCharts") List<String> includedCharts,
                                 @JsonProperty("excludedCharts") List<String> excludedCharts,
                                 @JsonProperty("filters") List<BaseFilter> filters,
                                 @JsonProperty("extraBehaviors") List<EXTRA_BEHAVIOR> extraBehaviors,
                                 @JsonProperty("isJoinSafe") Boolean isJoinSafe) {
        this(sourceModuleId, sourceModule, sourceModuleURI, tempModule, "", columns, chartType, originalChartType, sourceType, timeout, oneChartPerType, numResults, allowBindingsWithWarnings, shapedModule, includedCharts, excludedCharts, filters, extraBehaviors, isJoinSafe);
    }

    /**
     * Accepts the SourceType enum and stores only its name string, e.g. UPLOADED_FILE is kept as
     * "uploadedFile". sourceType must not be null, because getName() is called on it. Like the
     * constructor it delegates to, it sets tempModuleId to "".
     */
    public VisRecommenderRequest(String sourceModuleId, String sourceModule, String sourceModuleURI, String tempModule,
                                 List<VisColumn> columns, String chartType, String originalChartType, SourceType sourceType, long timeout,
                                 Boolean oneChartPerType, int numResults, Boolean allowBindingsWithWarnings, Boolean shapedModule,
                                 List<String> includedCharts, List<String> excludedCharts, List<BaseFilter> filters, List<EXTRA_BEHAVIOR> extraBehaviors, Boolean isJoinSafe) {
        this(sourceModuleId, sourceModule, sourceModuleURI, tempModule, columns, chartType, originalChartType, sourceType.getName(), timeout, oneChartPerType, numResults, allowBindingsWithWarnings, shapedModule, includedCharts, excludedCharts, filters, extraBehaviors, isJoinSafe);
    }

    public void setSourceModuleId(String sourceModuleId) {
        this.sourceModuleId = sourceModuleId;
    }

    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }

    public void setSourceModuleURI(String sourceModuleURI) {
        this.sourceModuleURI = sourceModuleURI;
    }

    public void setColumns(List<VisColumn> columns) {
        this.columns = columns;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public void setTempModule(String tempModule) {
        this.tempModule = tempModule;
    }

    public void setTempModuleId(String tempModuleId) {
        this.tempModuleId = tempModuleId;
    }

    /**
     * Takes a primitive, so this setter can make shapedModule true or false but never null again.
     */
    public void setShapedModule(boolean shapedModule) {
        this.shapedModule = shapedModule;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Accepts null, which getTimeout later reads as 0.
     */
    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public void setOneChartPerType(Boolean oneChartPerType) {
        this.oneChartPerType = oneChartPerType;
    }

    public void setNumResults(Integer numResults) {
        this.numResults = numResults;
    }

    public void setIncludedCharts(List<String> includedCharts) {
        this.includedCharts = includedCharts;
    }

    public void setExcludedCharts(List<String> excludedCharts) {
        this.excludedCharts = excludedCharts;
    }

    public void setFilters(List<BaseFilter> filters) {
        this.filters = filters;
    }

    /**
     * Despite the singular name, this replaces the whole extraBehaviors list; Builder.request()
     * calls it under this name.
     */
    public void setExtraBehavior(List<EXTRA_BEHAVIOR> extraBehaviors) {
        this.extraBehaviors = extraBehaviors;
    }

    public void setIsJoinSafe(Boolean isJoinSafe) {
        this.isJoinSafe = isJoinSafe;
    }

    /**
     * Selects which single source field the Builder constructor assigns the module string to.
     */
    public enum ModuleAccess {
        MODULE_ID, MODULE_URI, MODULE_JSON
    }

    /**
     * Only its string name reaches a request: the sourceType field and setter are plain strings,
     * and only the enum-taking constructor fills them from this enum.
     */
    public enum SourceType {
        UPLOADED_FILE("uploadedFile");

        private String name;
        SourceType(String name) {
            this.name = name;
        }

        /**
         * Package-private. The stored string differs from name(), e.g. "uploadedFile" versus
         * "UPLOADED_FILE".
         */
        String getName() {
            return name;
        }
    }

    /**
     * Collects values, then request() copies them onto a fresh no-arg instance through the
     * setters. Lists are passed by reference, so several requests built from one Builder share the
     * same list objects. Fields it has no method for (originalChartType,
     * allowBindingsWithWarnings, shapedModule, includedCharts, excludedCharts) stay null, so their
     * getters return null, false or an empty list.
     */
    public static class Builder {

        private String sourceModuleId;
        private String sourceModule;
        private String sourceModuleURI;
        private String tempModule;
        private String tempModuleId;
        private List<VisColumn> columns;
        private String chartType;
        private String sourceType;
        private Long timeout;
        private Boolean oneChartPerType;
        private Integer numResults;
        private List<BaseFilter> filters;
        private List<EXTRA_BEHAVIOR> extraBehaviors;
        private Boolean isJoinSafe;

        /**
         * Puts module into exactly one source field chosen by access; the other two stay null
         * unless set later through their own methods. A null access throws NullPointerException
         * when the switch runs.
         */
        public Builder(ModuleAccess access, String module, List<VisColumn> columns) {
            switch (access) {
                case MODULE_ID:
                    this.sourceModuleId = module;
                    break;
                case MODULE_URI:
                    this.sourceModuleURI = module;
                    break;
                case MODULE_JSON:
                    this.sourceModule = module;
                    break;
            }
            this.columns = columns;
        }

        /**
         * Each call builds a new request from the current values, so the Builder can be changed
         * and reused afterwards.
         */
        public VisRecommenderRequest request() {
            VisRecommenderRequest request = new VisRecommenderRequest();
            request.setSourceModuleId(sourceModuleId);
            request.setSourceModule(sourceModule);
            request.setSourceModuleURI(sourceModuleURI);
            request.setChartType(chartType);
            request.setColumns(columns);
            request.setTempModule(tempModule);
            request.setTempModuleId(tempModuleId);
            request.setNumResults(numResults);
            request.setOneChartPerType(oneChartPerType);
            request.setSourceType(sourceType);
            request.setTimeout(timeout);
            request.setFilters(filters);
            request.setExtraBehavior(extraBehaviors);
            request.setIsJoinSafe(isJoinSafe);
            return request;
        }

        public Builder sourceModuleId(String sourceModuleId) {
            this.sourceModuleId = sourceModuleId;
            return this;
        }

        public Builder sourceModule(String sourceModule) {
            this.sourceModule = sourceModule;
            return this;
        }

        public Builder sourceModuleURI(String sourceModuleURI) {
            this.sourceModuleURI = sourceModuleURI;
            return this;
        }

        public Builder tempModule(String tempModule) {
            this.tempModule = tempModule;
            return this;
        }

        public Builder tempModuleId(String tempModuleId) {
            this.tempModuleId = tempModuleId;
            return this;
        }

        public Builder columns(List<VisColumn> columns) {
            this.columns = columns;
            return this;
        }

        public Builder chartType(String chartType) {
            this.chartType = chartType;
            return this;
        }

        public Builder sourceType(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        /**
         * timeout and numResults take primitives here, so the Builder field stays null only when
         * the method is never called.
         */
        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder oneChartPerType(Boolean oneChartPerType) {
            this.oneChartPerType = oneChartPerType;
            return this;
        }

        public Builder numResults(int numResults) {
            this.numResults = numResults;
            return this;
        }

        public Builder filters(List<BaseFilter> filters) {
            this.filters = filters;
            return this;
        }

        public Builder extraBehaviors(List<EXTRA_BEHAVIOR> extraBehaviors) {
            this.extraBehaviors = extraBehaviors;
            return this;
        }

        public Builder isJoinSafe(Boolean isJoinSafe) {
            this.isJoinSafe = isJoinSafe;
            return this;
        }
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

    public String getTempModule() {
        return tempModule;
    }

    public String getTempModuleId() {
        return tempModuleId;
    }

    public boolean isShapedModule() {
        return shapedModule == null ? false : shapedModule;
    }

    public List<VisColumn> getColumns() {
        return columns;
    }

    public String getChartType() {
        return chartType;
    }

    public String getOriginalChartType() {
        return originalChartType;
    }

    public String getSourceType() {
        return sourceType;
    }

    /**
     * Returns 0 when no timeout was set; what 0 means is left to the caller.
     */
    public long getTimeout() {
        return timeout == null ? 0 : timeout;
    }

    /**
     * oneChartPerType is the one setting whose absence means true.
     */
    public boolean getOneChartPerType() {
        return oneChartPerType == null ? true : oneChartPerType;
    }

    public int getNumResults() {
        return numResults == null ? 0 : numResults;
    }

    public boolean getAllowBindingsWithWarnings() {
        return allowBindingsWithWarnings == null ? false : allowBindingsWithWarnings;
    }

    @JsonIgnore
    public List<VisColumn> getBoundColumns() {
        return columns != null ? columns.stream().filter(VisColumn::isBound).collect(Collectors.toList()) : null;
    }

    @JsonIgnore
    public List<VisColumn> getUnboundColumns() {
        return columns != null ? columns.stream().filter(VisColumn::isUnbound).collect(Collectors.toList()) : null;
    }

    /**
     * Collections.emptyList() is immutable. A caller adding to the result therefore fails when
     * nothing was set, but changes the stored list when something was.
     */
    public List<String> getIncludedCharts() {
        return includedCharts == null ? Collections.emptyList() : includedCharts;
    }

    public List<String> getExcludedCharts() {
        return excludedCharts == null ? Collections.emptyList() : excludedCharts;
    }

    public List<BaseFilter> getFilters() {
        return filters == null ? Collections.emptyList() : filters;
    }

    public List<EXTRA_BEHAVIOR> getExtraBehaviors() {
        return  extraBehaviors == null ? Collections.emptyList() : extraBehaviors;
    }

    /**
     * Null and false both read as false.
     */
    public boolean getIsJoinSafe() {
        return (isJoinSafe != null && isJoinSafe);
    }

    /**
     * Logs the error and returns null instead of throwing when parsing fails, so callers must
     * check for null.
     */
    public static VisRecommenderRequest fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(VisRecommenderRequest.class, json);
        } catch (JsonDeserializeException e) {
            LOGGER.error("Error parsing visualization recommender request", e);
            return null;
        }
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    /**
     * Prints raw field values, so unset settings show as null rather than as the getter defaults.
     * originalChartType and allowBindingsWithWarnings are not included.
     */
    @Override
    public String toString() {
        return "VisRecommenderRequest{" +
                "sourceModuleId='" + sourceModuleId + '\'' +
                ", sourceModule='" + sourceModule + '\'' +
                ", sourceModuleURI='" + sourceModuleURI + '\'' +
                ", columns=" + columns +
                ", chartType='" + chartType + '\'' +
                ", sourceType=" + sourceType +
                ", timeout=" + timeout +
                ", oneChartPerType=" + oneChartPerType +
                ", numResults=" + numResults +
                ", tempModule='" + tempModule + '\'' +
                ", tempModuleId='" + tempModuleId + '\'' +
                ", shapedModule=" + shapedModule +
                ", includedCharts=" + includedCharts +
                ", excludedCharts=" + excludedCharts +
                ", filters=" + filters +
                ", extraBehaviors=" + extraBehaviors +
                ", isJoinSafe=" + isJoinSafe +
                '}';
    }
}
