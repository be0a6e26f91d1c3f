package com.ibm.smarts.visualization.recommender.api;

import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.exceptions.LearningException;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.List;

/**
 * 
 * Permit to set preference on a chart  
 *
 */
public interface IPreferenceLearning {


		
	/**
	 * Notify the Module of a Preference toward a Visualization 
	 * @param module the Visualization pertains to
	 * @param featuresIds features in the Visualization
	 * @param chartId of the visualizaton
	 * @param binding of the Visualization 
	 * @throws LearningException 
	 */
	public void like(RecommendationModel model, SmartsModule module, List<String> featuresIds, String chartId, List<Binding> binding) throws LearningException ;
	
	/**
	 * Notify the Module of a Dislike toward a Visualization 
	 * @param module the Visualization pertains to
	 * @param featuresIds features in the Visualization
	 * @param chartId of the visualizaton
	 * @param binding of the Visualization 
	 * @throws LearningException  
	 */
	void dislike(RecommendationModel model, SmartsModule module, List<String> featuresIds, String chartId, List<Binding> binding) throws LearningException ;
	
	/**
	 * Notify the Module of a Usage toward a Visualization
	 * @param module the Visualization pertains to
	 * @param featuresIds features in the Visualization
	 * @param chartId of the visualizaton
	 * @param binding of the Visualization 
	 * @throws LearningException  
	 */
	public void use(RecommendationModel model,SmartsModule module, List<String> featuresIds, String chartId, List<Binding> binding) throws LearningException ;
	
}
