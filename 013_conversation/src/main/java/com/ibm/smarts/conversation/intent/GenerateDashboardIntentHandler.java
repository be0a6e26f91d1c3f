/*
 * Turns a dashboard-generation intent into an action. It first checks that the user may author
 * dashboards. It then takes the source module from the chat context for the context variant, or
 * from the client context otherwise. Next it asks the provider for content recommendations and
 * wraps them in a GenerateDashboardAction. Each failure along the way returns a ShowTextAction
 * with a localized message instead of a dashboard.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.json.java.JSONArray;
import com.ibm.smarts.ca.core.impl.dashboardgenerator.Container;
import com.ibm.smarts.conversation.schema.ChatContext;
import com.ibm.smarts.conversation.schema.ClientContext;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.GenerateDashboardAction;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.conversation.utils.ConversationUtils;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.List;

public class GenerateDashboardIntentHandler extends IntentHandler {

	@Override
	public Action getAction() {
		
		if (!ConversationUtils.canAuthorDashboard(request.getChatContext(), getProvider())) {
			return new ShowTextAction(Messages.getString("GenerateDashboardAction.NoCreateDashboardCapability"));
		}
		
		VisRecommendation selectedChart = null;
		JSONArray modifiers = null;
		JSONArray filters = null;
		
		String moduleId;
		String moduleType;
		
		ChatContext chatContext = request.getChatContext();
		ClientContext clientContext = request.getClientContext();
		
		// The context variant reuses the module, modifiers, filters and selected chart of the
		// previous exchange held in the chat context.
		if (getIntent().equals(Intents.GENERATE_DASHBOARD_WITHCONTEXT)) {
			moduleId = chatContext.getModuleId();
			moduleType = chatContext.getModuleType();
			modifiers = chatContext.getVisModifiers();
			filters = chatContext.getVisFilters();
			selectedChart = chatContext.getSelectedChart();
			
			// Filters alone are not enough to build on: with both modifiers and selected chart
			// null the request is refused before any module check.
			if(modifiers == null && selectedChart == null) {				
				return new ShowTextAction(Messages.getString("GenerateDashboardAction.NoRelatedChart"));
			}
		} else {
			// Every other intent takes only the module from the client context, so modifiers,
			// filters and selected chart stay null for the provider call.
			moduleId = clientContext.getModuleId();
			moduleType = clientContext.getModuleType();
		}
		
		if (moduleId == null || moduleId.isEmpty()) {
			return new ShowTextAction(Messages.getString("Conversation.NoSelectedSource"));
		}
		
		// The boolean argument is false only for the simple variant; generate_dashboard and
		// generate_dashboard_context both pass true.
		List<Container> containers = getProvider().getContentRecommendations(moduleId, moduleType,
					getAppContext().getIncludedCharts(), 
					getAppContext().getExcludedCharts(),
					!getIntent().equals(Intents.GENERATE_DASHBOARD_SIMPLE),
					modifiers, 
					filters, 
					selectedChart);
		
		// An empty recommendation list is reported as a text message rather than returned as an
		// empty dashboard.
		if(containers.isEmpty()) {
			return new ShowTextAction(Messages.getString("GenerateDashboardAction.NoGeneratedDashboard"));
		}
		
		return new GenerateDashboardAction(moduleId, moduleType, containers);
	}
}
