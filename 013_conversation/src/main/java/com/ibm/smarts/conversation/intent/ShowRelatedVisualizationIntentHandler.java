package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.schema.ChatContext;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowChartAction;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.conversation.utils.ConversationUtils;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.List;

/**
 * This intent handler handle "show me recommendations related to the selected view" type of intents.
 */
public class ShowRelatedVisualizationIntentHandler extends IntentHandler {

	/**
	 * Returns a chart action with the visualizations related to the selected chart in the current chat context,
	 * or a text action if no chart is selected or no related visualization is found
	 */
	@Override
	public Action getAction() {
		// The selected chart is checked before the module id and type are read, so a request with
		// no selection never reaches the provider.
		VisRecommendation selectedChart = request.getChatContext().getSelectedChart();

		if (selectedChart == null) {
			return new ShowTextAction(Messages.getString("ShowRelatedVisualizationIntentHandler.SelectChart"));
		}

		ChatContext chatContext = request.getChatContext();
		String moduleId 		= chatContext.getModuleId();
		String moduleType 		= chatContext.getModuleType();
		// The included and excluded chart lists come from the app context and are passed to the
		// provider unchanged.
		List<VisRecommendation> visRecs = getProvider().getRelatedVisRecommendations(moduleId, selectedChart, request.getAppContext().getIncludedCharts(), request.getAppContext().getExcludedCharts());

		// A null list from the provider is handled the same way as an empty one, so both give the
		// "no related" message.
		if (visRecs == null || visRecs.isEmpty()) {
			return new ShowTextAction(Messages.getString("ShowRelatedVisualizationIntentHandler.NoRelatedViz"));
		}

		// Dashboard authoring needs both the chat context permission and the provider capability.
		boolean canAuthorDashboard = ConversationUtils.canAuthorDashboard(request.getChatContext(), getProvider());
		return new ShowChartAction(moduleId, moduleType, visRecs, canAuthorDashboard);	
	}
}
