/*
 * Serialises a property_list section by putting the given JSON array, unchanged, under properties
 * in the base section JSON.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public class PropertyListSection extends Section {
	private JSONArray properties;

	public PropertyListSection(JSONArray properties) {
		super("property_list");
		this.properties = properties;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject section = super.toJSON();
		section.put("properties", properties);
		return section;
	}
}
