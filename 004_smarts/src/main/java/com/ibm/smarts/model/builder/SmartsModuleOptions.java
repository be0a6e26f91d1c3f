/*
 * Immutable set of eleven flags that shape a built SMARTS module: three include switches, a
 * concepts-only switch, six exclude switches and a prettify switch. Instances come either from the
 * nested builder, which starts every flag false except prettifyLabels, or from Jackson through the
 * eleven-argument constructor. Because equals and hashCode compare values, two separately built
 * instances with the same flags are equal, so options can be matched against the shared constants
 * below or used as map keys.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Options for building Smarts Modules
 */
public class SmartsModuleOptions {
    /**
     * Builder defaults only: every flag false except prettifyLabels, which is true.
     */
    public static final SmartsModuleOptions DEFAULT_GET_PATTERN = new SmartsModuleOptionsBuilder().build();
    /**
     * The get defaults with bivariates and column embeddings switched on.
     */
    public static final SmartsModuleOptions DEFAULT_CREATE_PATTERN = new SmartsModuleOptionsBuilder()
            .addBivariates(true)
            .addColumnEmbedding(true)
            .build();

    /**
     * The get defaults with excludeSmartsData on, so isIncludeSmartsData returns false for this
     * constant.
     */
    public static final SmartsModuleOptions GET_EMPTY_PATTERN = new SmartsModuleOptionsBuilder()
            .excludeSmartsData(true)
            .build();

    /**
     * All fields are final and there are no setters, so the shared constants above cannot be
     * changed by any caller.
     */
    private final boolean includeFailedDataSets;
    private final boolean includeBivariates;
    private final boolean includeColumnEmbedding;
    private final boolean conceptsOnly;
    private final boolean excludeSmartsData;
    private final boolean excludeStatistics;
    private final boolean excludeSampleStatistics;
    private final boolean excludeLogicGroups;
    private final boolean excludeHierarchies;
    private final boolean excludeLabels;
    private final boolean prettifyLabels;


    /**
     * Serves four-flag callers by setting the six exclude flags to false and prettifyLabels to
     * true, matching the builder defaults. For example, new SmartsModuleOptions(false, true, true,
     * false) equals DEFAULT_CREATE_PATTERN.
     */
    @Deprecated // use builders instead
    public SmartsModuleOptions(@JsonProperty("includeFailedDataSets") boolean includeFailedDataSets,
                               @JsonProperty("includeBivariates") boolean includeBivariates,
                               @JsonProperty("includeColumnEmbedding") boolean includeColumnEmbedding,
                               @JsonProperty("conceptsOnly") boolean conceptsOnly) {
        this(includeFailedDataSets, includeBivariates, includeColumnEmbedding, conceptsOnly, false, false, false, false, false, false, true);
    }

    /**
     * Jackson builds instances through this constructor, matching each argument to the JSON
     * property of the same name; the four-argument constructor is not used for JSON.
     */
    @JsonCreator
    public SmartsModuleOptions(@JsonProperty("includeFailedDataSets") boolean includeFailedDataSets,
                               @JsonProperty("includeBivariates") boolean includeBivariates,
                               @JsonProperty("includeColumnEmbedding") boolean includeColumnEmbedding,
                               @JsonProperty("conceptsOnly") boolean conceptsOnly,
                               @JsonProperty("excludeSmartsData") boolean excludeSmartsData,
                               @JsonProperty("excludeStatistics") boolean excludeStatistics,
                               @JsonProperty("excludeSampleStatistics") boolean excludeSampleStatistics,
                               @JsonProperty("excludeLogicGroups") boolean excludeLogicGroups,
                               @JsonProperty("excludeHierarchies") boolean excludeHierarchies,
                               @JsonProperty("excludeLabels") boolean excludeLabels,
                               @JsonProperty("prettifyLabels") boolean prettifyLabels) {
        this.includeFailedDataSets = includeFailedDataSets;
        this.includeBivariates = includeBivariates;
        this.includeColumnEmbedding = includeColumnEmbedding;
        this.conceptsOnly = conceptsOnly;
        this.excludeSmartsData = excludeSmartsData;
        this.excludeStatistics = excludeStatistics;
        this.excludeSampleStatistics = excludeSampleStatistics;
        this.excludeLogicGroups = excludeLogicGroups;
        this.excludeHierarchies = excludeHierarchies;
        this.excludeLabels = excludeLabels;
        this.prettifyLabels = prettifyLabels;
    }

    public boolean isIncludeFailedDataSets() {
        return includeFailedDataSets;
    }

    public boolean isIncludeBivariates() {
        return includeBivariates;
    }

    public boolean isIncludeColumnEmbedding() {
        return includeColumnEmbedding;
    }

    public boolean isConceptsOnly() {
        return conceptsOnly;
    }


    @JsonIgnore
    public boolean isIncludeSmartsData() {
        return !isExcludeSmartsData();
    }

    public boolean isExcludeSmartsData() {
        return excludeSmartsData;
    }

    public boolean isExcludeStatistics() {
        return excludeStatistics;
    }

    public boolean isExcludeSampleStatistics() {
        return excludeSampleStatistics;
    }

    public boolean isExcludeLogicGroups() {
        return excludeLogicGroups;
    }

    public boolean isExcludeHierarchies() {
        return excludeHierarchies;
    }

    public boolean isExcludeLabels() {
        return excludeLabels;
    }

    public boolean isPrettifyLabels() {
        return prettifyLabels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SmartsModuleOptions that = (SmartsModuleOptions) o;
        return includeFailedDataSets == that.includeFailedDataSets && includeBivariates == that.includeBivariates &&
                includeColumnEmbedding == that.includeColumnEmbedding && conceptsOnly == that.conceptsOnly &&
                excludeSmartsData == that.excludeSmartsData && excludeStatistics == that.excludeStatistics &&
                excludeSampleStatistics == that.excludeSampleStatistics && excludeLogicGroups == that.excludeLogicGroups &&
                excludeHierarchies == that.excludeHierarchies && excludeLabels == that.excludeLabels &&
                prettifyLabels == that.prettifyLabels;
    }

    @Override
    public int hashCode() {
        return Objects.hash(includeFailedDataSets, includeBivariates, includeColumnEmbedding, conceptsOnly,
                excludeSmartsData, excludeStatistics, excludeSampleStatistics, excludeLogicGroups, excludeHierarchies,
                excludeLabels, prettifyLabels);
    }

    /**
     * Builder for {@link SmartsModuleOptions}
     */
    public static class SmartsModuleOptionsBuilder {
        /**
         * The builder state mirrors the option fields one for one; the primitive flags start
         * false.
         */
        private boolean includeFailedDataSets;
        private boolean includeBivariates;
        private boolean includeColumnEmbedding;
        private boolean conceptsOnly;
        private boolean excludeSmartsData;
        private boolean excludeStatistics;
        private boolean excludeSampleStatistics;
        private boolean excludeLogicGroups;
        private boolean excludeHierarchies;
        private boolean excludeLabels;
        /**
         * This is the only flag that starts true, matching the default of the deprecated
         * four-argument constructor.
         */
        private boolean prettifyLabels = true;

        /**
         * Each builder method sets one flag and returns this so that calls can chain; calling the
         * same method twice keeps the last value.
         */
        public SmartsModuleOptionsBuilder addFailedDataSets(boolean includeFailedDataSets) {
            this.includeFailedDataSets = includeFailedDataSets;
            return this;
        }

        public SmartsModuleOptionsBuilder addBivariates(boolean includeBivariates) {
            this.includeBivariates = includeBivariates;
            return this;
        }

        public SmartsModuleOptionsBuilder addColumnEmbedding(boolean includeColumnEmbedding) {
            this.includeColumnEmbedding = includeColumnEmbedding;
            return this;
        }

        public SmartsModuleOptionsBuilder addConceptsOnly(boolean conceptsOnly) {
            this.conceptsOnly = conceptsOnly;
            return this;
        }

        /**
         * Do not include the SMARTS specific data such as Dataset data schemas, statistics etc. Just include the
         * embedded source Q* model
         *
         * @param excludeSmartsData true if the smarts data should not be included.
         */
        public SmartsModuleOptionsBuilder excludeSmartsData(boolean excludeSmartsData) {
            this.excludeSmartsData = excludeSmartsData;
            return this;
        }

        /**
         * exclude the dataset statistics.
         *
         * @param excludeStatistics true if the dataset statistics should not be included.
         */
        public SmartsModuleOptionsBuilder excludeStatistics(boolean excludeStatistics) {
            this.excludeStatistics = excludeStatistics;
            return this;
        }

        /**
         * exclude the dataset statistics samples.
         *
         * @param excludeSampleStatistics true if the dataset statistic samples should not be included.
         */
        public SmartsModuleOptionsBuilder excludeSampleStatistics(boolean excludeSampleStatistics) {
            this.excludeSampleStatistics = excludeSampleStatistics;
            return this;
        }

        /**
         * exclude the dataset hierarchies.
         *
         * @param excludeHierarchies true if the dataset hierarchies should not be included.
         */
        public SmartsModuleOptionsBuilder excludeHierarchies(boolean excludeHierarchies) {
            this.excludeHierarchies = excludeHierarchies;
            return this;
        }

        /**
         * exclude the dataset logic groups.
         *
         * @param excludeLogicGroups true if the dataset logic groups should not be included.
         */
        public SmartsModuleOptionsBuilder excludeLogicGroups(boolean excludeLogicGroups) {
            this.excludeLogicGroups = excludeLogicGroups;
            return this;
        }

        /**
         * exclude the dataset labels and label translations.
         *
         * @param excludeLabels true if the dataset labels and label translations should not be included.
         */
        public SmartsModuleOptionsBuilder excludeLabels(boolean excludeLabels) {
            this.excludeLabels = excludeLabels;
            return this;
        }
        /**
         * Prettify the translations of labels and dataset descriptions.
         *
         * @param prettifyLabels true if the labels and data set descriptions should be prettified.
         */
        public SmartsModuleOptionsBuilder prettifyLabels(boolean prettifyLabels) {
            this.prettifyLabels = prettifyLabels;
            return this;
        }


        /**
         * Copies the current flags into a new instance on each call. Later builder changes do not
         * touch instances already built, so one builder can produce several variants.
         */
        public SmartsModuleOptions build() {
            return new SmartsModuleOptions(includeFailedDataSets, includeBivariates, includeColumnEmbedding,
                    conceptsOnly, excludeSmartsData, excludeStatistics,
                    excludeSampleStatistics, excludeLogicGroups, excludeHierarchies, excludeLabels,
                    prettifyLabels);
        }
    }
}
