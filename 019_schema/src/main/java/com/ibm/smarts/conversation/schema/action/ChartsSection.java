/*
 * Serialises a charts section: the chart recommendations and the module they apply to, plus, when
 * columns are given, the modifiers, filters and filter descriptions gathered from those columns.
 * Each of these three arrays is written only if it is non-empty.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.List;

public class ChartsSection extends Section {
	private List<VisRecommendation> visRecs;
	private List<Column> columns;
	private String moduleId;
	private String moduleType;

	public List<Column> getVisMods() {
		return columns;
	}

	public ChartsSection(List<VisRecommendation> visRecs, List<Column> columns, String moduleId, String moduleType) {
		super("charts");
		this.visRecs = visRecs;
		this.columns = columns;
		this.moduleId = moduleId;
		this.moduleType = moduleType;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject section = super.toJSON();
		JSONArray jsonRecs = new JSONArray();
		// visRecs must be non-null; vis_recommendations is always written, even as an empty array.
		for (VisRecommendation visRec: visRecs) {
			jsonRecs.add(visRec.toJSONObject());
		}
		
		// Example: with two columns, one modified and one filtered by two filters, the output
		// holds one vis_modifiers entry and two vis_filters entries. Filters are flattened with
		// addAll, while modifiers add one element per column. Descriptions are collected from
		// every column, whatever its flags.
		if (columns != null) {
			JSONArray jsonMods = new JSONArray();
			JSONArray jsonFilters = new JSONArray();
			JSONArray jsonFilterDescriptions = new JSONArray();
			for(Column column : columns) {
				if(column.isModified()) {
					jsonMods.add(column.getModifiersJSON());
				}
				if(column.isFiltered()) {
					jsonFilters.addAll(column.getFiltersJSON());
				}
				List<String> discs = column.getFilterDescription();
				jsonFilterDescriptions.addAll(discs);					
			}
			if(!jsonMods.isEmpty()) {
				section.put("vis_modifiers", jsonMods);
			}
			if(!jsonFilters.isEmpty()){
				section.put("vis_filters", jsonFilters);
			}
			if(!jsonFilterDescriptions.isEmpty()){
				section.put("vis_filter_description", jsonFilterDescriptions);
			}
		}
		section.put("vis_recommendations", jsonRecs);
		section.put("module_id", moduleId);
		section.put("module_type", moduleType);

		return section;
	}
}
