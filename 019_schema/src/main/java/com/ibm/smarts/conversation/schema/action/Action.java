/*
 * Base of the response actions: each action has an id and an ordered list of sections, which
 * toJSON writes after the id. Subclasses supply sections by overriding getSections. They can
 * append the search-sources prompt with addGlobalSearchSections once addSources has stored
 * sources. addModuleInfo records a module as a serialised Source string in the click parameters.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Action {
	public static final String SYSTEM_SKILL_ID = "pre.system"; //$NON-NLS-1$

	public static final int CLICK_SKILL_IDX = 0;
	/**
	 * Index 0 serves as both the skill slot and the intent slot; ids follow the module info,
	 * starting at index 2.
	 */
	public static final int CLICK_INTENT_IDX = CLICK_SKILL_IDX;
	
	public static final int CLICK_MODULE_INFO_IDX = 1;
	public static final int CLICK_ID_START_IDX = CLICK_MODULE_INFO_IDX + 1;

	
	protected String id;
	protected String type;
	private List<String> sentences;
	private ShowGlobalSearchSourcesHelper globalSearchSources;
	private JSONArray moduleClickParams = new JSONArray();

	public Action(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public List<Section> getSections() {
		return Collections.<Section>emptyList();
	}
	
	public JSONObject toJSON() {
		JSONObject action = new JSONObject();
		action.put("id", id);
		List<Section> sections = getSections();
		// The sections key is left out entirely when the list is empty, as it is for actions that
		// do not override getSections.
		if (!sections.isEmpty()) {
			JSONArray jsonSections = new JSONArray();
			for (Section section : sections) {
				jsonSections.add(section.toJSON());
			}
			action.put("sections", jsonSections);
		}
		return action;
	}
	
	/**
	 * Appends two sections, a sentence followed by the source list, only when addSources has
	 * stored a non-empty list.
	 */
	protected void addGlobalSearchSections(List<Section> sections) {
		if (globalSearchSources != null && globalSearchSources.hasSources()) {
			sections.add(new TextSection(globalSearchSources.getSroucesSentence()));
			sections.add(new SourceListSection(globalSearchSources.getSources(), globalSearchSources.getSourcesTemplate(), globalSearchSources.getClickIntent()));
		}
	}
	
	public void addSources(List<Source> sources, String sentence, String clickIntent) {
		addSources(sources, sentence, null, clickIntent);
	}
	
	public void addSources(List<Source> sources, String sentence, String message, String clickIntent) {
		// A null or empty list keeps any earlier sources, while a non-empty list replaces them.
		if(sources != null && !sources.isEmpty()) {
			globalSearchSources = new ShowGlobalSearchSourcesHelper(sources, sentence, message, clickIntent);
		}
	}
	
	public void addSentence(String sentence) {
		if (this.sentences == null) {
			this.sentences = new ArrayList<String>();
		}
		sentences.add(sentence);
	}
	
	public void addModuleInfo(String moduleId, String moduleName, String moduleType) {
		Source src = new Source(moduleName, moduleId, moduleType, null);
		// Each call appends another entry, but type keeps only the last module's type.
		moduleClickParams.add(src.toJSON().toString());
		type = moduleType;
	}

	public String getModuleType() {
		return type;
	}
	
	public JSONArray getModuleClickParams() {
		return moduleClickParams;
	}
}
