package com.ibm.smarts.common;

import com.ibm.json.java.JSONObject;

/**
 * Represents an object able to be converted to and from a JSONObject
 *
 */
public interface Jsonable {

	/**
	 * Returns a JSONObject representation of this object
	 * 
	 * @return the JSONObject with this object's attributes as fields
	 */
	public JSONObject toJsonObject();

	/**
	 * Populates this object's fields based on what's in the JSONObject.
	 * 
	 * @param obj - JSONObject to populate
	 */
	public void fromJsonObject(JSONObject obj);

}
