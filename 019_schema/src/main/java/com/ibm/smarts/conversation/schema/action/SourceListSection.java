/*
 * Serializes a "source_list" section. It writes each source's JSON as items, the click template,
 * click parameters ("pre.system" followed by the click intent), the source key names the template
 * may use, and a localized message under too_many_sources_message.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.Messages;

import java.util.List;

public class SourceListSection extends Section {

	private List<Source> sources;
	private String template;
	private JSONArray clickParams;
	private JSONArray clickTemplateParams;

	public SourceListSection(List<Source> sources, String template, String clickIntent) {
		super("source_list"); //$NON-NLS-1$
		this.sources = sources;
		this.template = template;
		this.clickParams = new JSONArray();
		this.clickParams.add("pre.system"); //$NON-NLS-1$
		this.clickParams.add(clickIntent);
		this.clickTemplateParams = Source.getClickTemplateParams();
	}

	@Override
	public JSONObject toJSON() {
		JSONObject section = super.toJSON();
		JSONArray jsonSources = new JSONArray();
		// A null list given to the constructor throws NullPointerException here; an empty list
		// yields an empty items array.
		for (Source source : sources)
			jsonSources.add(source.toJSON());
		section.put("items", jsonSources); //$NON-NLS-1$
		section.put("click_template", template); //$NON-NLS-1$
		section.put("click_parameters", clickParams); //$NON-NLS-1$
		section.put("click_template_parameters", clickTemplateParams); //$NON-NLS-1$
        section.put("too_many_sources_message", Messages.getString("ShowSourcesAction.MoreLess")); //$NON-NLS-1$
		return section;
	}
}
