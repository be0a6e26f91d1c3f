/*
 * Holds the topic, intent, filter and dataset context parsed from a JSON request. Its fields are
 * set once in the constructor and only read afterwards.
 */
package com.ibm.smarts.content.recommender.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.Intent;
import com.ibm.smarts.content.recommender.api.TopicScope;

import java.util.Collections;
import java.util.List;

public class Context {
	private final List<TopicScope> secondaryTopics;
	private final List<Intent> intents;
	/**
	 * These filters are plain strings, unlike the BaseFilter lists of the request classes.
	 */
	private final List<String> filters;
	private final TopicScope primaryTopic;
	private final List<String> joinableDatasets;
	
	@JsonCreator
	public Context(@JsonProperty("primaryTopic") TopicScope primaryTopic, @JsonProperty("secondaryTopics") List<TopicScope> secondaryTopics, @JsonProperty("intent") List<Intent> intents, @JsonProperty("filters") List<String> filters, @JsonProperty("joinableDatasets") List<String> joinableDatasets) {
		this.secondaryTopics = secondaryTopics;
		this.intents = intents;
		this.filters = filters;
		this.primaryTopic = primaryTopic;
		if (joinableDatasets != null)
			this.joinableDatasets = joinableDatasets;
		else
			this.joinableDatasets = Collections.emptyList();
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
	
	public List<String> getJoinableDatasets(){
		return joinableDatasets;
	}
}
