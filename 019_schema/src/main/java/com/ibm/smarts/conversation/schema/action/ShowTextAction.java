/*
 * Builds the "show_text" action's response: a text section holding the message, followed by
 * whatever global-search sections the inherited helper adds to the list.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.smarts.conversation.schema.Messages;

import java.util.ArrayList;
import java.util.List;

public class ShowTextAction extends Action {
	
	private String message;

	public ShowTextAction(String message) {
		super("show_text"); //$NON-NLS-1$
		this.message = message;		
	}

    /**
     * Chains to the one-argument constructor so the action name and message are set before the
     * sources are handed to addSources with a localized string.
     */
    public ShowTextAction(String message, List<Source> sources, String sentence, String clickIntent) {
        this(message);
        addSources(sources, sentence, Messages.getString("ShowGlobalSearchSourcesHelper.OtherSources"), clickIntent); //$NON-NLS-1$
    }

	@Override
	public List<Section> getSections() {
		List<Section> sections = new ArrayList<Section>();
		// Add the text
		sections.add(new TextSection(message));
		addGlobalSearchSections(sections);
		return sections;
	}

}
