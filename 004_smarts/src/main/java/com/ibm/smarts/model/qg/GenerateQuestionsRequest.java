/*
 * Carries the input for generating questions: a module id, an analysis scope, an optional intent
 * and sentence, and sets of column ids to include or exclude. Both convenience constructors pass
 * through the JSON constructor. The sentence form starts with empty column sets, and the column
 * form leaves intent and sentence null. The set getters create empty sets lazily, so callers never
 * receive null, and they return the stored set itself, so adding to it changes the request.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.AnalysisScope;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateQuestionsRequest {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateQuestionsRequest.class);

    private String smartsModuleId;
    private AnalysisScope analysisScope;
    private String intent;
    private String sentence;
    private Set<String> includedColumnIds;
    private Set<String> excludedColumnIds;

    /**
     * Stores the sets as given, so a set missing from the JSON is null until its getter replaces
     * it.
     */
    @JsonCreator
    public GenerateQuestionsRequest(@JsonProperty(value = "smartsModuleId") String smartsModuleId,
                                    @JsonProperty(value = "analysisScope") AnalysisScope analysisScope,
                                    @JsonProperty(value = "intent") String intent,
                                    @JsonProperty(value = "sentence") String sentence,
                                    @JsonProperty(value = "includedColumnIds") Set<String> includedColumnIds,
                                    @JsonProperty(value = "excludedColumnIds") Set<String> excludedColumnIds) {
        this.smartsModuleId = smartsModuleId;
        this.analysisScope = analysisScope;
        this.intent = intent;
        this.sentence = sentence;
        this.includedColumnIds = includedColumnIds;
        this.excludedColumnIds = excludedColumnIds;
    }

    /**
     * Each call creates two new empty HashSets, so requests never share column sets.
     */
    public GenerateQuestionsRequest(String smartsModuleId, AnalysisScope analysisScope, String intent, String sentence) {
        this(smartsModuleId, analysisScope, intent, sentence, new HashSet<>(), new HashSet<>());
    }

    /**
     * intent and sentence become null, and the sets are kept as passed, null included; the getters
     * cover the null case.
     */
    public GenerateQuestionsRequest(String smartsModuleId, AnalysisScope analysisScope, Set<String> includedColumnIds, Set<String> excludedColumnIds) {
        this(smartsModuleId, analysisScope, null, null, includedColumnIds, excludedColumnIds);
    }

    public String getSmartsModuleId() {
        return smartsModuleId;
    }

    public void setSmartsModuleId(String smartsModuleId) {
        this.smartsModuleId = smartsModuleId;
    }

    public AnalysisScope getAnalysisScope() {
        return analysisScope;
    }

    public void setAnalysisScope(AnalysisScope analysisScope) {
        this.analysisScope = analysisScope;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }


    /**
     * Replaces a null set with an empty HashSet on first access and returns the stored set; for
     * example, calling getIncludedColumnIds().add("c1") on a request built with null leaves the
     * request holding {c1}.
     */
    public Set<String> getIncludedColumnIds() {
        if (this.includedColumnIds == null) {
            this.includedColumnIds = new HashSet<>();
        }

        return this.includedColumnIds;
    }

    /**
     * Behaves like getIncludedColumnIds: it creates the set lazily and returns the stored set,
     * which callers can change in place.
     */
    public Set<String> getExcludedColumnIds() {
        if (this.excludedColumnIds == null) {
            this.excludedColumnIds = new HashSet<>();
        }

        return this.excludedColumnIds;
    }
}
