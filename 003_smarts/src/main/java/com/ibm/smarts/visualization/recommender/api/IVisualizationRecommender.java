/*
 * Declares the contract for a visualization recommender: given a recommendation model and the
 * columns to chart, it returns a list of suggested visualizations, and it can bind chosen columns
 * into a named chart type. The like, dislike and use feedback calls that VisRecommenderSupport
 * makes come from IPreferenceLearning, which this interface extends. Columns are named either by
 * plain identifiers or by dataset and column id pairs, and each form has overloads with and
 * without a module, locale and parameters.
 */
package com.ibm.smarts.visualization.recommender.api;

import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.smarts.combinations.generator.api.IFilter;
import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface IVisualizationRecommender extends IPreferenceLearning {

	/**
	 * The fullest form takes the module and locale alongside the column ids. VisRecommenderSupport
	 * fills the parameters with column filters, included and excluded charts, base filters,
	 * aggregations, hidden items and a per-combination chart limit.
	 */
	List<IRecommendedVisualization> recommend(RecommendationModel model, SmartsModule smartsModule, Locale locale,
			List<String> columnIdentifiers, VisualizationParameters parameters) throws RecommendationException;

	List<IRecommendedVisualization> recommend(RecommendationModel model, List<String> columnIdentifiers,
			VisualizationParameters parameters) throws RecommendationException;

	List<IRecommendedVisualization> recommend(RecommendationModel model, SmartsModule smartsModule, Locale locale,
			List<String> columnIdentifiers) throws RecommendationException;

	List<IRecommendedVisualization> recommendWithPair(RecommendationModel model, SmartsModule smartsModule,
			Locale locale, List<Pair<String, String>> datasetAndColumnIdPairs, VisualizationParameters parameters)
			throws RecommendationException;
	
	List<IRecommendedVisualization> recommendWithPair(RecommendationModel model,
			List<Pair<String, String>> datasetAndColumnIdPairs, VisualizationParameters parameters)
			throws RecommendationException;
	
	List<IRecommendedVisualization> recommendWithPair(RecommendationModel model, SmartsModule smartsModule,
			Locale locale, List<Pair<String, String>> datasetAndColumnIdPairs)
			throws RecommendationException;

	/**
	 * Binds columns to a given chart and parcel type, and reports failures as BindingException
	 * rather than RecommendationException.
	 */
	List<IBindingResult> bind(RecommendationModel model, SmartsModule smartsModule, Locale locale, String chartType,
			String parcelType, List<Binding> bindings, List<String> optionalBindingColumns,
			Map<String, IFilter> columnFilterMap, boolean useDefaultParcelBinding,
			List<ItemType> optionalBindingRequiredMetadata) throws BindingException;

	Set<String> getSupportedCharts();
}
