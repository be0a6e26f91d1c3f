package com.ibm.smarts.core.config;

import java.util.Properties;

/**
 * Properties specific to the smarts ca components. 
 */
public class SmartsCaProps {
    // ca-core
    
    /** property to set the server install dir. */
    public static final String KEY_SERVER_INSTALL_DIR = "smarts.ca.core.installDir"; 
    
    /** 
     * Property key for the server URL. 
     */
    public static final String KEY_SERVER_URL = "smarts.ca.core.caServer.url";
    
    /** 
     * Property key for the MQ thread pool size. 
     */
    public static final String KEY_MQ_THREAD_POOL_SIZE = "smarts.ca.core.mq.threadPoolSize";
    
    
    // ca-data-provider
    
    /** 
     * Property key for the data provider index data size. 
     */
    public static final String KEY_DP_INDEX_DATA_SIZE = "smarts.ca.dataProvider.indexDataSize";

    // internal default value
    
    /** 
     * Default value for {@link #KEY_DP_INDEX_DATA_SIZE}. 
     */
    private static final String DEFAULT_DP_INDEX_DATA_SIZE_DEFAULT = "10000";

    // ca-utils
    
    /** 
     * Property to control random sampling. 
     * Set this to a fixed number to reproduce runs. 
     */
    public static final String KEY_SAMPLE_SEED = "smarts.ca.samples.seed";

    // internal default value
    
    /** 
     * Default value for {@link #KEY_SAMPLE_SEED}. 
     */
    private static final String DEFAULT_SAMPLE_SEED = "1234";

    /** Property to control the sample size. */
    public static final String KEY_SAMPLE_SIZE = "smarts.ca.samples.size";

    // internal default value
    
    /** 
     * Default value for {@link #KEY_SAMPLE_SIZE}. 
     */
    private static final String DEFAULT_SAMPLE_SIZE = "10000";
        
    // some convenience values and methods
    
    /** 
     * Filename for ca properties file. 
     */
    public static final String PROPERTIES_FILE_NAME = "smarts.ca.properties";
    

    /** Returns default config properties. */
    public static Properties getDefaultConfig() {
        // Builds a new instance on every call, so a caller may change it without affecting the
        // defaults other callers get.
        Properties props = new Properties();
        
        // set some bootstrap values
        
        props.setProperty(KEY_DP_INDEX_DATA_SIZE, DEFAULT_DP_INDEX_DATA_SIZE_DEFAULT);
        
        // ca-utils
        props.setProperty(KEY_SAMPLE_SEED, DEFAULT_SAMPLE_SEED);
        props.setProperty(KEY_SAMPLE_SIZE, DEFAULT_SAMPLE_SIZE);

        // Only the index data size and the two sample keys get defaults. The install dir, server
        // URL and MQ thread pool size stay unset, so lookups for them return null. Values are
        // strings such as "10000", and parsing them is left to readers.
        return props;
    }
}
