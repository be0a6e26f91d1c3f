package com.ibm.smarts.internal.ontology.api.config;

import java.util.Properties;

/**
 * Property keys and defaults for the ontology component.
 */
public class KnowledgeDiscoveryProps {
    /**
     * Whether overrides are defined for the specified language.
     */
    public static final String KEY_LANGUAGE_OVERRIDES = "smarts.ontology.resource.languageOverrides";
    
    /**
     * The properties file which holds the list of ontologies to load
     */
    public static final String KEY_RESOURCE_SETTINGS = "smarts.ontology.resource.settings";
    
    /**
     * Whether parallel execution is enabled or not.
     */
    public static final String KEY_PARALLEL_EXEC = "smarts.ontology.classification.parallel";

    /**
     * List of ontologies the user selected.
     */
    public static final String KEY_SELECTED_ONTO_IDS = "smarts.ontology.selected";
    
    /**
     * An empty value means no language overrides are configured by default.
     */
    private static final String DEFAULT_LANGUAGE_OVERRIDES = "";
    private static final String DEFAULT_RESOURCE_SETTINGS = "/ontologies/domain.properties";
    /**
     * Stored as text because Properties holds only strings; parallel classification is off by
     * default.
     */
    private static final String DEFAULT_PARALLEL_EXEC = "false";
    
    /**
     * Also used when picking grouping concepts, so changing it changes which concepts reach the
     * grouping columns.
     */
    public static final String DEFAULT_SELECTED_ONTO_ID = "http://www.ibm.com/ontologies/waca/domain/common";
    
    public static final String SMA_ONTOLOGY_ID = "http://www.ibm.com/ontologies/waca/domain/sma";
    private static final String SMA_CONCEPT_MAPPING_FILE = "/ontologies/domain/sma_default_concept_mapping.tsv";

    private KnowledgeDiscoveryProps() {
    }
    
    /**
     * Returns an instance populated with the minimal default properties.
     * 
     * @return the default instance with default properties
     */
    public static Properties getDefaultConfig() {
        Properties props = new Properties();
        props.setProperty(KEY_LANGUAGE_OVERRIDES, DEFAULT_LANGUAGE_OVERRIDES);
        props.setProperty(KEY_RESOURCE_SETTINGS, DEFAULT_RESOURCE_SETTINGS);
        props.setProperty(KEY_SELECTED_ONTO_IDS, DEFAULT_SELECTED_ONTO_ID);
        props.setProperty(KEY_PARALLEL_EXEC, DEFAULT_PARALLEL_EXEC);
        // The key here is the SMA ontology ID itself, mapping that ontology to its default concept
        // mapping file.
        props.setProperty(SMA_ONTOLOGY_ID, SMA_CONCEPT_MAPPING_FILE);
        return props;
    }
}
