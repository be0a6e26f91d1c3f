package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.core.util.ConfigUtil;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.visualization.recommender.api.config.VisRecommenderProps;
import com.ibm.smarts.visualization.recommender.exceptions.InitializationException;
import com.ibm.smarts.visualization.recommender.internal.VisualizationRecommender;

import java.util.Properties;

/**
 * Static factory only; the private constructor prevents instances.
 */
public class RecommenderFactory {

	private RecommenderFactory() {
	}

	/**
	 *
	 * @param caConfig A Properties object containing configuration properties for the recommender.
	 * @return An {@link IVisualizationRecommender} configured with the defaults overridden by {@code caConfig}
	 * @throws InitializationException If the recommender cannot be instantiated.
	 */
	public static synchronized IVisualizationRecommender createVisualizationRecommender (Properties caConfig)
			throws InitializationException {
		// Defaults are loaded first so that any key in caConfig overrides the matching default.
		Properties visConfig = ConfigUtil.updateProps(VisRecommenderProps.getDefaultConfig(), caConfig);
		// A null field recommender means no interesting-fields recommender is used.
		return new VisualizationRecommender(visConfig, null);
	}

	/**
	 *
	 * @param caConfig A Properties object containing configuration properties for the recommender.
	 * @param fieldRecommender An implementation of an {@link InterestingFieldsRecommender} to be used with the recommender.
	 * @return An {@link IVisualizationRecommender} configured with the defaults overridden by {@code caConfig}
	 * @throws InitializationException If the recommender cannot be instantiated.
	 */
	public static synchronized IVisualizationRecommender createVisualizationRecommender (Properties caConfig, InterestingFieldsRecommender fieldRecommender)
			throws InitializationException {
		Properties visConfig = ConfigUtil.updateProps(VisRecommenderProps.getDefaultConfig(), caConfig);
		return new VisualizationRecommender(visConfig, fieldRecommender);
	}

	/**
	 * Initialize the recommender with default configuration.
	 *
	 * @return An {@link IVisualizationRecommender} configured with the default configuration
	 * @throws InitializationException If the recommender cannot be instantiated.
	 */
	public static synchronized IVisualizationRecommender createVisualizationRecommender ()
			throws InitializationException {
		// Uses only the defaults; nothing is overridden.
		Properties visConfig = VisRecommenderProps.getDefaultConfig();
		return new VisualizationRecommender(visConfig);
	}
}
