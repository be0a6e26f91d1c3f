/*
 * Holds a user's chart preference contexts; the @JsonCreator constructor fills it from a JSON
 * "contexts" array, while the no-argument constructor starts with an empty list. getUserProfile
 * returns the first profile in a stored list.
 */
package com.ibm.smarts.visualization.recommender.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.visualization.recommender.internal.learning.ChartPreferenceContext;

import java.util.ArrayList;
import java.util.List;

public class UserProfile {

	private final List<ChartPreferenceContext> contexts;

	@JsonCreator
	public UserProfile(@JsonProperty("contexts") List<ChartPreferenceContext> contexts) {
		this.contexts = contexts;
	}

	public UserProfile() {
		this.contexts = new ArrayList<ChartPreferenceContext>();
	}

	public List<ChartPreferenceContext> getContexts() {
		return contexts;
	}
	
	

}
