/*
 * Serialises a generate_dashboard section holding the module id and type and a content array with
 * one JSON object per container, in list order; containers must be non-null.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.impl.dashboardgenerator.Container;

import java.util.List;

public class DashboardSection extends Section {	
	private String moduleId;
	private String moduleType;
	private List<Container> containers;

	public DashboardSection(String moduleId, String moduleType, List<Container> containers) {		
		super("generate_dashboard");
		this.moduleId = moduleId;
		this.moduleType = moduleType;
		this.containers = containers;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject section = super.toJSON();
		// The keys here are module and type, unlike the module_id and module_type keys the charts
		// section uses.
		section.put("module", moduleId);
		section.put("type", moduleType);
		JSONArray content = new JSONArray();
		for (Container container: containers) {
			content.add(container.toJSONObject());
		}
		section.put("content", content);
		return section;
	}
}
