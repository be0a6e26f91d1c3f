/*
 * Describes the subject of a recommendation request: a primary topic, secondary topics, intents,
 * filter strings and joinable datasets, filled by Jackson or by callers. Only joinableDatasets
 * gets a default; the other values are kept as given and may be null.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class Context {

    final private TopicScope primaryTopic;
    final private List<TopicScope> secondaryTopics;
    final private List<Intent> intents;
    final private List<String> filters;
    final private List<String> joinableDatasets;

    /**
     * The JSON key for the intents list is the singular intent.
     */
    @JsonCreator
    public Context(@JsonProperty("primaryTopic") TopicScope primaryTopic,
                   @JsonProperty("secondaryTopics") List<TopicScope> secondaryTopics,
                   @JsonProperty("intent") List<Intent> intents,
                   @JsonProperty("filters") List<String> filters,
                   @JsonProperty("joinableDatasets") List<String> joinableDatasets) {
        this.secondaryTopics = secondaryTopics;
        this.intents = intents;
        this.filters = filters;
        this.primaryTopic = primaryTopic;
        // A null joinableDatasets becomes an immutable empty list, so getJoinableDatasets never
        // returns null.
        if(joinableDatasets != null) {
            this.joinableDatasets = joinableDatasets;
        }
        else {
            this.joinableDatasets = Collections.emptyList();
        }
    }

    public TopicScope getPrimaryTopic() {
        return primaryTopic;
    }

    public List<TopicScope> getSecondaryTopics() {
        return secondaryTopics;
    }

    public List<Intent> getIntents() {
        return intents;
    }

    public List<String> getFilters() {
        return filters;
    }

    public List<String> getJoinableDatasets() {
        return joinableDatasets;
    }
}
