/*
 * Holds the chat-panel state sent with a request: the module in view, a selected chart
 * recommendation, chart modifiers and filters, click parameters and one capability flag. The
 * constructor reads each value from an optional JSON key, and anything absent stays null. The
 * selected chart is rebuilt from its JSON text by JAXB unmarshalling.
 */
package com.ibm.smarts.conversation.schema;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.ArrayList;
import java.util.List;

public class ChatContext {
	private String moduleId;
	private String moduleType;
	private VisRecommendation selectedChart;
	private List<String> clickParams;
	private JSONArray visModifiers;
	private JSONArray visFilters;
	/**
	 * Stays true unless capability_override carries an explicit canAuthorDashboard boolean, so a
	 * missing override or a missing key never revokes it.
	 */
	private boolean canAuthorDashboard = true;

	
	public ChatContext(JSONObject json) {
		if (json != null) {
			moduleId = (String) json.get("module_id");
			moduleType = (String) json.get("module_type");
			JSONObject jsonSelectedChart = (JSONObject)json.get("vis_recommendation");
			if (jsonSelectedChart != null) {
				selectedChart = CommonJAXBHelper.unmarshalFromJSON(VisRecommendation.class, jsonSelectedChart.toString());
			}
			visModifiers = (JSONArray) json.get("vis_modifiers");
			visFilters = (JSONArray) json.get("vis_filters");
			
			// clickParams is left null, not empty, when click_intent is absent, so callers of
			// getClickParams must check for null.
			JSONArray params = (JSONArray) json.get("click_intent");
			if (params != null) {
				clickParams = new ArrayList<String>();
				for (int i = 0; i < params.size(); i++) {
					clickParams.add((String) params.get(i));
				}
			}
			
			JSONObject jsonCapabilityOverride = (JSONObject)json.get("capability_override");
			if (jsonCapabilityOverride != null) {
				Boolean capability = (Boolean)jsonCapabilityOverride.get("canAuthorDashboard");
				if (capability != null) {
					canAuthorDashboard = capability; 
				}
			}
			
		}
	}
	
	public List<String> getClickParams() {
		return clickParams;
	}

	public String getModuleId() {
		return moduleId;
	}
	
	public String getModuleType() {
		return moduleType;
	}
	
	public VisRecommendation getSelectedChart() {
		return selectedChart;
	}

	public JSONArray getVisModifiers() {
		return visModifiers;
	}
	
	public JSONArray getVisFilters() {
		return visFilters;
	}

	public boolean canAuthorDashboard() {
		return canAuthorDashboard;
	}

}
