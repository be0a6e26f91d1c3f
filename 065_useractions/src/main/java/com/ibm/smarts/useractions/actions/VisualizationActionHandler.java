/*
 * Converts a visualization action's JSON payload into a VisualizationPayload and resolves each
 * column id to the column whose expression id matches in the module's datasets. It writes the
 * matches onto the action as JSON augmentations and returns them wrapped in a VisualizationAction
 * for the consumer to score.
 */
package com.ibm.smarts.useractions.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualizationActionHandler implements IGenericActionHandler {

	public static final String MATCH_COLUMN_IDS = "MatchColumnIds";
	public static final String SELECT_CHART_TYPE = "VizType";
	private static final Logger LOGGER = LoggerFactory.getLogger(VisualizationActionHandler.class);

	@Override
	public IGenericUserAction augment(UserAction action, SmartsModule smartsModule) {
		
		
		try {
			ObjectMapper mapper = new ObjectMapper(); 
			List<ColumnInfo> relatedColumns = new ArrayList<ColumnInfo>();
			VisualizationPayload payload = 
					mapper.convertValue(action.getActionPayload(),VisualizationPayload.class);
			
			// payload.getColumns() must be non-null, and so must each VisColumn's id list, or
			// size() throws.
			for (int ii = 0; ii < payload.getColumns().size(); ii++) {
				VisColumn visColumn = payload.getColumns().get(ii);
				for (int jj = 0; jj < visColumn.getId().size(); jj++) {
					
					String id = visColumn.getId().get(jj);
					// Takes the count before the scan because the lambda can only add to the list.
					// An unchanged count afterwards means no dataset held this id.
					int found = relatedColumns.size();
					// Each dataset adds at most its first match, so an id present in two datasets
					// adds two columns.
					smartsModule.getDatasets().forEach(dataset -> {
						ColumnInfo columnInfo = getColumnInfoByIdForExpression(dataset,id);
						if (columnInfo != null) {
							relatedColumns.add(columnInfo);
						}
					});
					if (found == relatedColumns.size()) {
						LOGGER.warn("Could not find column with id for expression '{}' while augmenting user action for SmartModule {}",id,smartsModule.getId());
					}
				}
			}
			// Sets the augmentations before returning. If an IOException is raised in this block,
			// the method returns null and the action's augmentations are left unchanged.
			String json = JAXBHelper.marshalToJSON(relatedColumns,true);
			action.setAugmentations(json);
			return new VisualizationAction(payload,relatedColumns);
		} catch (IOException e) {
			return null;
		}
		
	}
	
	/**
	 * Searches the dataset's flattened columns and returns the first column whose expression id
	 * equals the given id, or null.
	 */
	private ColumnInfo getColumnInfoByIdForExpression(DatasetInfo dataset, String idForExpression) {
		return SmartsModuleUtil.getFlattenedColumns(dataset).stream()
				.filter(c -> c.getIdForExpression().equals(idForExpression))
				.findFirst()
				.orElse(null);
	}
	

}
