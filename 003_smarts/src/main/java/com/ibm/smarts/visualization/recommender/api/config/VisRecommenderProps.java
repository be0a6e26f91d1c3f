/*
 * Builds the default settings for the visualization recommender as a java.util.Properties object.
 * The public KEY_ constants are the property names, and the private DEFAULT_ constants are their
 * values. getDefaultConfig makes a new Properties on every call, so a caller can change or overlay
 * its copy without affecting anyone else. Every value is stored as a String, including scores,
 * thresholds and pool sizes, so code that reads a key must parse the text and handle malformed
 * input itself.
 */
package com.ibm.smarts.visualization.recommender.api.config;

import java.util.Properties;

/**
 * The keys are public so other code can look up or override single entries; the defaults are
 * private and can be reached only through getDefaultConfig.
 */
public class VisRecommenderProps {
    /**
     * The score and confidence defaults are decimal strings with a dot separator, so
     * Double.parseDouble reads them the same way in any locale.
     */
    public static final String KEY_MIN_REQUIRED_SCORE = "smarts.visualization.recommender.minRequiredScore";
    private static final String DEFAULT_MIN_REQUIRED_SCORE_DEFAULT = "0.60";
    public static final String KEY_EXTERNAL_CHARTS_PATH = "smarts.visualization.recommender.externalChartsPath";
    private static final String DEFAULT_EXTERNAL_CHARTS_PATH_DEFAULT = "";
    public static final String KEY_EXTENSION_CHARTS_PATH = "smarts.visualization.recommender.extensionChartsPath";
    private static final String DEFAULT_EXTENSION_CHARTS_PATH_DEFAULT = "";
    public static final String KEY_FEATURE_QUANTITY_FEW_THRESHOLD = "smarts.visualization.recommender.featureQuantityFewThreshold";
    private static final String DEFAULT_FEATURE_QUANTITY_FEW_THRESHOLD_DEFAULT = "9";
    public static final String KEY_FEATURE_QUANTITY_MODERATE_THRESHOLD = "smarts.visualization.recommender.featureQuantityModerateThreshold";
    private static final String DEFAULT_FEATURE_QUANTITY_MODERATE_THRESHOLD_DEFAULT = "19";
    public static final String KEY_CONCEPT_CONFIDENCE_THRESHOLD = "smarts.visualization.recommender.conceptConfidenceThreshold";
    private static final String DEFAULT_CONCEPT_CONFIDENCE_THRESHOLD_DEFAULT = "0.4";
    public static final String KEY_GENERIC_RECOMMENDER_IMPL = "smarts.visualization.recommender.genericRecommenderImpl";
    private static final String DEFAULT_GENERIC_RECOMMENDER_IMPL_DEFAULT = "native";
    public static final String KEY_ML_CLASSIFIER_TYPE = "smarts.visualization.recommender.mlClassifierType";
    private static final String DEFAULT_ML_CLASSIFIER_TYPE_DEFAULT = "OVA_LOGISTIC_REGRESSION";
    public static final String KEY_MATRIX_EXCLUDED_CHARTS = "smarts.visualization.recommender.matrixExcludedCharts";
    /**
     * A comma-separated list with no spaces between entries; splitting on commas gives thirteen
     * chart names, for example "BoxPlot" and "Wordle".
     */
    private static final String DEFAULT_MATRIX_EXCLUDED_CHARTS_DEFAULT = "BoxPlot,Bullet,Calendar,Crosstab,"
            + "Gantt,List,Network,River,Spiral,Tiledmap,Treemap,Waterfall,Wordle";
    public static final String KEY_COLUMN_COMBINATION_SPEC_FILE = "smarts.visualization.recommender.columnCombinationSpecFile";
    private static final String DEFAULT_COLUMN_COMBINATION_SPEC_FILE_DEFAULT = "/configurations/generatorSpec.json";
    /**
     * The server and combinator pool sizes have separate keys so each can be tuned on its own,
     * although both default to "32".
     */
    public static final String KEY_SERVER_THREAD_POOL_SIZE = "smarts.visualization.recommender.serverThreadPoolSize";
    private static final String DEFAULT_SERVER_THREAD_POOL_SIZE_DEFAULT = "32";
    public static final String KEY_COMBINATOR_THREAD_POOL_SIZE = "smarts.visualization.recommender.combinatorThreadPoolSize";
    private static final String DEFAULT_COMBINATOR_THREAD_POOL_SIZE_DEFAULT = "32";

    /**
     * Each of the twelve keys is set exactly once, and no defaults chain is attached, so the
     * result holds twelve entries. A new setting needs both a KEY_/DEFAULT_ pair and a setProperty
     * line here, or it won't appear in the defaults.
     */
    public static Properties getDefaultConfig() {
        Properties ret = new Properties();
        ret.setProperty(KEY_MIN_REQUIRED_SCORE, DEFAULT_MIN_REQUIRED_SCORE_DEFAULT);
        ret.setProperty(KEY_EXTERNAL_CHARTS_PATH, DEFAULT_EXTERNAL_CHARTS_PATH_DEFAULT);
        ret.setProperty(KEY_EXTENSION_CHARTS_PATH, DEFAULT_EXTENSION_CHARTS_PATH_DEFAULT);
        ret.setProperty(KEY_FEATURE_QUANTITY_FEW_THRESHOLD, DEFAULT_FEATURE_QUANTITY_FEW_THRESHOLD_DEFAULT);
        ret.setProperty(KEY_FEATURE_QUANTITY_MODERATE_THRESHOLD, DEFAULT_FEATURE_QUANTITY_MODERATE_THRESHOLD_DEFAULT);
        ret.setProperty(KEY_CONCEPT_CONFIDENCE_THRESHOLD, DEFAULT_CONCEPT_CONFIDENCE_THRESHOLD_DEFAULT);
        ret.setProperty(KEY_GENERIC_RECOMMENDER_IMPL, DEFAULT_GENERIC_RECOMMENDER_IMPL_DEFAULT);
        ret.setProperty(KEY_ML_CLASSIFIER_TYPE, DEFAULT_ML_CLASSIFIER_TYPE_DEFAULT);
        ret.setProperty(KEY_MATRIX_EXCLUDED_CHARTS, DEFAULT_MATRIX_EXCLUDED_CHARTS_DEFAULT);
        ret.setProperty(KEY_COLUMN_COMBINATION_SPEC_FILE, DEFAULT_COLUMN_COMBINATION_SPEC_FILE_DEFAULT);
        ret.setProperty(KEY_SERVER_THREAD_POOL_SIZE, DEFAULT_SERVER_THREAD_POOL_SIZE_DEFAULT);
        ret.setProperty(KEY_COMBINATOR_THREAD_POOL_SIZE, DEFAULT_COMBINATOR_THREAD_POOL_SIZE_DEFAULT);
        return ret;
    }
}
