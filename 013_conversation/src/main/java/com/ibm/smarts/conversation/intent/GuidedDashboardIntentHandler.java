/*
 * Builds a dashboard from the columns the user named, on top of the column-resolution flow of
 * ShowColumnsIntentHandler. The three overridden flags return true to opt into modified items,
 * filters and a join check. createActionFromItems then checks authoring rights and asks the
 * provider for recommendations built from the resolved columns themselves.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.ca.core.impl.dashboardgenerator.Container;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.GenerateDashboardAction;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.schema.action.Source;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.conversation.utils.ConversationUtils;

import java.util.List;

public class GuidedDashboardIntentHandler extends ShowColumnsIntentHandler {

	@Override
	public boolean canHandleModifiedItem() {
		return true;
	}
	
	@Override
	public boolean canHandleFilters() {
		return true;
	}
	
	@Override
	public boolean requireJoinCheck() {
		return true;
	}
	
	@Override
	public Action createActionFromItems(List<Column> columns, List<Source> sources) {
		// The authoring check comes first, so a user without the capability gets its message even
		// when no columns resolved.
		if (!ConversationUtils.canAuthorDashboard(request.getChatContext(), getProvider())) {
			return new ShowTextAction(Messages.getString("GenerateDashboardAction.NoCreateDashboardCapability"));
		}
		String moduleId = request.getClientContext().getModuleId();
		String moduleType = request.getClientContext().getModuleType();
		// findAny takes a single column from the stream, and only that one column's ColumnInfo is
		// tested. An empty list, or a picked column without ColumnInfo, falls through to the
		// no-dashboard message.
		if (columns.stream().findAny().filter(e -> e.getColumnInfo() != null).isPresent()) {
			// This overload receives the columns and a fixed true flag in place of the modifiers,
			// filters and selected chart used by the plain dashboard handler.
			List<Container> containers = getProvider().getContentRecommendations(moduleId, moduleType, 
					getAppContext().getIncludedCharts(), getAppContext().getExcludedCharts(), true, columns);
			if (containers.isEmpty()) {
				return new ShowTextAction(Messages.getString("GenerateDashboardAction.NoGeneratedDashboard"));
			}
			return new GenerateDashboardAction(moduleId, moduleType, containers);
		}
		return new ShowTextAction(Messages.getString("GenerateDashboardAction.NoGeneratedDashboard"));
	}		
	
}
