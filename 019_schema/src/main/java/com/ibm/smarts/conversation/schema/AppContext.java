/*
 * Reads the app-level part of a request: a list of data sources and two lists of chart names,
 * included and excluded, each from an optional JSON array. A null object or a missing key leaves
 * the matching list empty rather than null, so callers can iterate it without a check.
 */
package com.ibm.smarts.conversation.schema;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.action.Source;

import java.util.ArrayList;
import java.util.List;

public class AppContext {
	List<Source> sources = new ArrayList<Source>();
	List<String> includedList = new ArrayList<String>();
	List<String> excludedList = new ArrayList<String>();

	public AppContext(JSONObject json) {
		if (json != null) {
			JSONArray jsonSources = (JSONArray) json.get("sources");
			if (jsonSources != null) {
				for(int i = 0; i < jsonSources.size(); i++) {
					Source source = new Source((JSONObject) jsonSources.get(i));
					sources.add(source);
				}
			}
			JSONArray includedCharts = (JSONArray) json.get("includedCharts");
			if (includedCharts != null) {
				for(int i = 0; i < includedCharts.size(); i++) {
					// toString keeps any element type, so a numeric entry is stored as its text
					// form.
					String included = includedCharts.get(i).toString();
					includedList.add(included);
				}
			}
			JSONArray excludedCharts = (JSONArray) json.get("excludedCharts");
			if (excludedCharts != null) {
				for(int i = 0; i < excludedCharts.size(); i++) {
					String excluded = excludedCharts.get(i).toString();
					excludedList.add(excluded);
				}
			}
		}
	}

	public List<Source> getSources() {
		return sources;
	}

	public List<String> getIncludedCharts() {
		return includedList;
	}

	public List<String> getExcludedCharts() {
		return excludedList;
	}
	
	/**
	 * Scans in list order and returns the first source whose isActive is true; it returns null
	 * when none is active or the list is empty.
	 */
	public Source getActiveSource() {
		// return active source in the list of sources
		if(sources != null && !sources.isEmpty()) {
			for(Source source : sources) {
				if(source.isActive()) {
					return source;
				}
			}
		}
		return null;
	}
}
