package com.ibm.smarts.visualization.recommender.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONObject;

/**
 * Asks for a column to be grouped automatically into the given number of groups.
 */
public class AutoGrouping {

	/**
	 * Final, so the value never changes after construction and hashCode stays stable.
	 */
	@JsonProperty("size")
	public final int size;

	@JsonCreator
	public AutoGrouping(@JsonProperty("size") final int size) {
		this.size = size;
	}

	/**
	 * The same shape Jackson writes: {"size": n}.
	 */
	public JSONObject toJSONObject() {
		final JSONObject json = new JSONObject();
		json.put("size", this.size);
		return json;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(this.size);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class check, so a subclass never equals an AutoGrouping.
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		return this.size == ((AutoGrouping) obj).size;
	}
}
