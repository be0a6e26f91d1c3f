/*
 * Answers a dashboard request with two sections in fixed order: the dashboard content for the
 * given module and containers, then a confirmation text.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.smarts.ca.core.impl.dashboardgenerator.Container;
import com.ibm.smarts.conversation.schema.Messages;

import java.util.ArrayList;
import java.util.List;

public class GenerateDashboardAction extends Action {	
	private String moduleId;
	private String moduleType;
	private List<Container> containers;

	public GenerateDashboardAction(String moduleId, String moduleType, List<Container> containers) {		
		super("generate_dashboard");
		this.moduleId = moduleId;
		this.moduleType = moduleType;
		this.containers = containers;
	}
	
	@Override
	public List<Section> getSections() {
		// A new list is built on every call, so each toJSON call produces fresh section objects.
		List<Section> sections = new ArrayList<Section>();

		sections.add(new DashboardSection(moduleId, moduleType, containers));
		sections.add(new TextSection(Messages.getString("GenerateDashboardAction.OK")));
		
		return sections;
	}
}
