/*
 * Carries the parameters of a content recommendation call and turns them into JSON for the REST
 * client. Callers normally use the nested Builder: its constructor records the module under one of
 * three fields chosen by ModuleAccess, the fluent setters fill the rest, and request copies every
 * value into a new mutable bean. toJSON then serialises the bean through the shared JAXB helper,
 * and the client posts that string as the request body.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.ibm.smarts.common.util.CommonJAXBHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentRecommenderRequest {

    private static final Logger LOGGER =  LoggerFactory.getLogger( ContentRecommenderRequest.class);

    /**
     * The Builder's constructor sets one of these three module fields; the other two stay null
     * unless a fluent setter fills them as well.
     */
    private String sourceModuleId;
    private String sourceModule;
    private String sourceModuleURI;
    private String sourceType;
    /**
     * Topic, intent and filter details; null when the Builder never sets it.
     */
    private Context context;
    private AnalysisType analysisType;
    /**
     * Primitive fields, so an unset flag is false and an unset maxCombinationLength is 0 in the
     * bean and in its JSON.
     */
    private boolean includePredictiveCharts;
    /**
     * Column and artifact lists are stored by reference, not copied, in both the bean and the
     * Builder.
     */
    private List<String> includedColumns;
    private List<String> excludedColumns;
    private List<Artifact> includedArtifacts;
    private List<Artifact> excludedArtifacts;
    private int maxCombinationLength;

    /**
     * Chooses which module field the Builder's constructor fills: MODULE_ID the id, MODULE_URI the
     * URI, and MODULE_JSON the module text itself.
     */
    public enum ModuleAccess {
        MODULE_ID,
        MODULE_URI,
        MODULE_JSON
    }

    public String getSourceModuleId() {
        return sourceModuleId;
    }

    public void setSourceModuleId(String sourceModuleId) {
        this.sourceModuleId = sourceModuleId;
    }

    public String getSourceModule() {
        return sourceModule;
    }

    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }

    public String getSourceModuleURI() {
        return sourceModuleURI;
    }

    public void setSourceModuleURI(String sourceModuleURI) {
        this.sourceModuleURI = sourceModuleURI;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AnalysisType getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(AnalysisType analysisType) {
        this.analysisType = analysisType;
    }

    public boolean isIncludePredictiveCharts() {
        return includePredictiveCharts;
    }

    public void setIncludePredictiveCharts(boolean includePredictiveCharts) {
        this.includePredictiveCharts = includePredictiveCharts;
    }

    public List<String> getIncludedColumns() {
        return includedColumns;
    }

    public void setIncludedColumns(List<String> includedColumns) {
        this.includedColumns = includedColumns;
    }

    public List<String> getExcludedColumns() {
        return excludedColumns;
    }

    public void setExcludedColumns(List<String> excludedColumns) {
        this.excludedColumns = excludedColumns;
    }

    public List<Artifact> getIncludedArtifacts() {
        return includedArtifacts;
    }

    public void setIncludedArtifacts(List<Artifact> includedArtifacts) {
        this.includedArtifacts = includedArtifacts;
    }

    public List<Artifact> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    public void setExcludedArtifacts(List<Artifact> excludedArtifacts) {
        this.excludedArtifacts = excludedArtifacts;
    }

    public int getMaxCombinationLength() {
        return maxCombinationLength;
    }

    public void setMaxCombinationLength(int maxCombinationLength) {
        this.maxCombinationLength = maxCombinationLength;
    }

    /**
     * Collects the same fields as the bean; request may be called more than once, and each call
     * yields a separate bean that shares the same list objects.
     */
    public static class Builder {
        private String sourceModuleId;
        private String sourceModule;
        private String sourceModuleURI;
        private String sourceType;
        private Context context;
        private AnalysisType analysisType;
        private boolean includePredictiveCharts;
        private List<String> includedColumns;
        private List<String> excludedColumns;
        private List<Artifact> includedArtifacts;
        private List<Artifact> excludedArtifacts;
        private int maxCombinationLength;

        /**
         * @param access either module-id, module-uri or module-json
         * @param module the module itself
         */
        public Builder(ModuleAccess access, String module) {
            // A null access throws NullPointerException from the switch; a later call such as
            // sourceModuleURI can still set a second module field alongside the first.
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
        }

        /**
         * Copies every builder field into a new bean through its setters; the Builder stays usable
         * afterwards.
         */
        public ContentRecommenderRequest request() {
            final ContentRecommenderRequest request = new ContentRecommenderRequest();
            request.setSourceModuleId(this.sourceModuleId);
            request.setSourceModule(this.sourceModule);
            request.setSourceModuleURI(this.sourceModuleURI);
            request.setSourceType(this.sourceType);
            request.setContext(this.context);
            request.setAnalysisType(this.analysisType);
            request.setIncludePredictiveCharts(this.includePredictiveCharts);
            request.setIncludedArtifacts(this.includedArtifacts);
            request.setExcludedArtifacts(this.excludedArtifacts);
            request.setIncludedColumns(this.includedColumns);
            request.setExcludedColumns(this.excludedColumns);
            request.setMaxCombinationLength(maxCombinationLength);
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

        public Builder sourceType(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder analysisType(AnalysisType analysisType) {
            this.analysisType = analysisType;
            return this;
        }

        /**
         * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
         * NullPointerException.
         */
        public Builder includePredictiveCharts(Boolean includePredictiveCharts) {
            this.includePredictiveCharts = includePredictiveCharts;
            return this;
        }

        public Builder includedArtifacts(List<Artifact> includedArtifacts) {
            this.includedArtifacts = includedArtifacts;
            return this;
        }

        public Builder excludedArtifacts(List<Artifact> excludedArtifacts) {
            this.excludedArtifacts = excludedArtifacts;
            return this;
        }

        public Builder includedColumns(List<String> includedColumns) {
            this.includedColumns = includedColumns;
            return this;
        }

        public Builder excludedColumns(List<String> excludedColumns) {
            this.excludedColumns = excludedColumns;
            return this;
        }

        /**
         * No range check is made; the value is passed through to the request unchanged.
         */
        public Builder maxCombinationLength(int maxCombinationLength) {
            this.maxCombinationLength = maxCombinationLength;
            return this;
        }
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    @Override
    public String toString() {
        // Text for logging; maxCombinationLength does not appear in it.
        return "ContentRecommenderRequest{" +
                "sourceModuleId='" + sourceModuleId + '\'' +
                ", sourceModule='" + sourceModule + '\'' +
                ", sourceModuleURI='" + sourceModuleURI + '\'' +
                ", sourceType='" + sourceType + '\'' +
                ", context=" + context +
                ", analysisType=" + analysisType +
                ", includePredictiveCharts=" + includePredictiveCharts +
                ", includedColumns=" + includedColumns +
                ", excludedColumns=" + excludedColumns +
                ", includedArtifacts=" + includedArtifacts +
                ", excludedArtifacts=" + excludedArtifacts +
                '}';
    }
}
