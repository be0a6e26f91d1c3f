/*
 * Builds the "show_sources" action's response: a localized header text section, then a source list
 * section with click intent "showsource" and a localized click template.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.smarts.conversation.schema.Messages;

import java.util.ArrayList;
import java.util.List;

public class ShowSourcesAction extends Action {
	
	List<Source> sources = new ArrayList<Source>();
	
	public ShowSourcesAction(List<Source> sources) {
		super("show_sources"); //$NON-NLS-1$
		this.sources = sources;
	}

	@Override
	public List<Section> getSections() {
		List<Section> sections = new ArrayList<Section>();
		// Add an header text
		sections.add(new TextSection(Messages.getString("ShowSourcesAction.Found"))); //$NON-NLS-1$
		// Add the source list
		sections.add(new SourceListSection(sources, getLoadSourceTemplate(), "showsource")); //$NON-NLS-1$
		return sections;	
	}
	
	/**
	 * Formats the localized template with "{{label}}", built from Source.J_LABEL, which is the
	 * same key Source.toJSON uses for each item's label.
	 */
	private String getLoadSourceTemplate() {
		String template = Messages.getString("ShowSourcesAction.Template"); //$NON-NLS-1$
		return String.format(template, "{{" + Source.J_LABEL + "}}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
