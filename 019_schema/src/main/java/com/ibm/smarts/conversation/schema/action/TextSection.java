/*
 * Serializes a text section whose text is marked as markdown; click_parameters is written only
 * when the two-argument constructor supplied a non-null array.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public class TextSection extends Section {

	private String text;
	private JSONArray clickParams;
	
	public TextSection(String text) {
		super("text"); //$NON-NLS-1$
		this.text = text;
	}
	
	public TextSection(String text, JSONArray clickParams) {
		this(text);
		this.clickParams = clickParams;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject section = super.toJSON();
		section.put("text", text); //$NON-NLS-1$
		section.put("format", "markdown"); //$NON-NLS-1$ //$NON-NLS-2$
		if (clickParams != null)
			section.put("click_parameters", clickParams); //$NON-NLS-1$
		return section;
	}
	
}
