/*
 * Holds one source's label, id, type, location and active flag. It converts the source to and from
 * a JSON object using the same five J_* keys, so a round trip keeps every field. Sources sort
 * alphabetically by label, ignoring case.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public class Source implements Comparable<Source> {

	private String label;
	private String id;
	private String type;
	private String location;
	private boolean isActive;
	
	public final static String J_LABEL = "label"; //$NON-NLS-1$
	public final static String J_ID = "id"; //$NON-NLS-1$
	public final static String J_TYPE = "type"; //$NON-NLS-1$
	private final static String J_LOCATION = "location"; //$NON-NLS-1$
	private final static String J_ACTIVE = "active"; //$NON-NLS-1$

	public final static int INFO_IDX = 1;
	
	public Source(String label, String id, String type, String location) {
		this.label = label;
		this.id = id;
		this.type = type;
		this.location = location;
		this.isActive = false;
	}
	
	public Source(JSONObject json) {
		this.label = (String) json.get(J_LABEL);
		this.id = (String) json.get(J_ID);
		this.type = (String) json.get(J_TYPE);
		this.location = (String) json.get(J_LOCATION);
		// A missing "active" key means inactive. A value that is present but not a Boolean throws
		// ClassCastException.
		this.isActive = (json.get(J_ACTIVE) == null) ? false : (boolean) json.get(J_ACTIVE);
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put(J_LABEL, label);
		json.put(J_ID, id);
		json.put(J_TYPE, type);
		json.put(J_LOCATION, location);
		json.put(J_ACTIVE, isActive);
		return json;
	}
	
	/*
	 * Accessors
	 */
	
	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getLocation() {
		return location;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Lists only the id, label and type key names; location and active are not offered as click
	 * template parameters.
	 */
	public static JSONArray getClickTemplateParams() {
		JSONArray jsonArray = new JSONArray();
		jsonArray.add(J_ID);
		jsonArray.add(J_LABEL);
		jsonArray.add(J_TYPE);
		return jsonArray;
	}
	
	@Override
	public int compareTo(Source o) {
		// Throws NullPointerException when either label is null; for example, "beta" and "Alpha"
		// sort with Alpha first.
		return this.label.compareToIgnoreCase(o.getLabel());
	}

}
