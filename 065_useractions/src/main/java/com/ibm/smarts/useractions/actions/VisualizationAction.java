/*
 * Pairs a parsed visualization payload with the dataset columns its column ids resolved to.
 * VisualizationActionHandler.augment builds it, and RelatedVisualizationConsumer reads only the
 * related columns to derive its store keys.
 */
package com.ibm.smarts.useractions.actions;

import com.ibm.smarts.schema.ColumnInfo;

import java.util.List;

/**
 *  Class to abstract the visualization recommended by Smate
 *  
 *  @see com.ibm.smarts.visualization.recommender.schema.VisColumn
 *  @see com.ibm.smarts.visualization.recommender.schema.VisSpecification
 */
public class VisualizationAction implements IGenericUserAction {

	private VisualizationPayload visPayload = null;		 // Native representation of plot payload 
	/**
	 * May hold the same column more than once, because the handler does not remove repeats and the
	 * consumer removes them when it builds keys.
	 */
	private List<ColumnInfo> relatedColumnInfos = null;  // Related columns 
	

	public VisualizationAction(VisualizationPayload visPayload, List<ColumnInfo> relatedColumnInfos) {
		this.visPayload = visPayload;
		this.relatedColumnInfos = relatedColumnInfos;
	}
	
	
	public VisualizationPayload getVisPayload() {
		return visPayload;
	}
	public void setVisPayload(VisualizationPayload visPayload) {
		this.visPayload = visPayload;
	}
	public List<ColumnInfo> getRelatedColumnInfos() {
		return relatedColumnInfos;
	}
	public void setRelatedColumnInfos(List<ColumnInfo> relatedColumnInfos) {
		this.relatedColumnInfos = relatedColumnInfos;
	}

}
