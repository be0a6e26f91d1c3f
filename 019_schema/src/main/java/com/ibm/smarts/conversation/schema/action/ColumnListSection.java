/*
 * Serialises a column list section: each column becomes a QueryItemInfo built from its column info
 * and dataset id. A click template and its two parameter arrays are passed through as given.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.provider.ConversationColumnInfo;

import java.util.List;

public class ColumnListSection extends Section {
	private List<ConversationColumnInfo> columns;
	private String clickTemplate;
	private JSONArray clickParams;
	private JSONArray clickTemplateParams;
	
	public ColumnListSection(List<ConversationColumnInfo> columns, String clickTemplate, JSONArray clickParams,
			JSONArray clickTemplateParams) {
		super("column_list");
		this.columns = columns;
		this.clickTemplate = clickTemplate;
		this.clickParams = clickParams;
		this.clickTemplateParams = clickTemplateParams;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject section = super.toJSON();
		section.put("click_template", clickTemplate);
		section.put("click_parameters", clickParams);
		section.put("click_template_parameters", clickTemplateParams);
		JSONArray jsonColumns = new JSONArray();
		// Items keep the input order and columns must be non-null; the click fields may be null
		// and are then put as null values.
		for (ConversationColumnInfo column : columns) {
			jsonColumns.add(new QueryItemInfo(column.getColumnInfo(), column.getDatasetId()).toJSON());
		}
		section.put("items", jsonColumns);
		return section;
	}

}
