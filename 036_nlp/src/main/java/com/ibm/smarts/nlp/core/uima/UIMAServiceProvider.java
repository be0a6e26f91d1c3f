/*
 * Holds one process-wide AnalysisEngine and a pool of CAS objects built from it. createInstance
 * builds it once, and getInstance returns null until then. The constructor publishes the given
 * paths as system properties, reads optional tuning values from a classpath properties file,
 * builds the engine through UIMAResourceHelper and then sizes the CasPool. Callers take a CAS with
 * getCas, which waits up to the configured timeout, and must give it back with returnCAS.
 */
package com.ibm.smarts.nlp.core.uima;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.CasPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIMAServiceProvider {
	private static final String PROPERTY_NUM_SIMULTANEOUS_REQUESTS = "NUM_SIMULTANEOUS_REQUESTS";
	private static final String PROPERTY_NUM_INSTANCES_IN_CASPOOL = "NUM_INSTANCES_IN_CASPOOL";
	private static final String PROPERTY_THREAD_WAIT_TIMEOUT = "THREAD_WAIT_TIMEOUT";
	/**
	 * Defaults are strings because they are Properties fallbacks; a non-numeric value in the file
	 * makes parseInt throw from the constructor.
	 */
	private static final String DEFAULT_NUM_INSTANCES_IN_CASPOOL = "25";
	private static final String DEFAULT_NUM_SIMULTANEOUS_REQUESTS = "25";
	private static final String DEFAULT_THREAD_WAIT_TIMEOUT = "2000";
	private static final int DEFAULT_TIMEOUT_PERIOD = 0;

	private static UIMAServiceProvider instance = null;
	
	private final AnalysisEngine analysisEngine;
	private final CasPool casPool;
	private final int threadTimeout;
	private final String uimaDatapath;
	
	private static final Logger LOGGER = LoggerFactory
			.getLogger(UIMAServiceProvider.class);

	private UIMAServiceProvider(String uimaDatapath, String uimaDescriptor) {
		this.uimaDatapath = uimaDatapath;
		UIMAResourceHelper.setSystemProperties(uimaDatapath, uimaDescriptor);
		Properties performanceProperties = loadPerformanceTuningProperties();
		// Milliseconds that getCas waits for a free CAS in the pool.
		threadTimeout = Integer.parseInt(performanceProperties.getProperty(
				PROPERTY_THREAD_WAIT_TIMEOUT, DEFAULT_THREAD_WAIT_TIMEOUT));
		try {
			analysisEngine = UIMAResourceHelper.createAnalysisEngine(uimaDatapath, uimaDescriptor,
					getAnalysisEngineParams(performanceProperties));
		} catch (ResourceInitializationException e) {
			throw new UIMAServiceProviderException("failed to create AnalysisEngine", e);
		}
		try {
			// Created after the engine because the pool builds its CAS instances from that engine.
			casPool = new CasPool(getCasPoolInstanceCount(performanceProperties),
					analysisEngine);
		} catch (ResourceInitializationException e) {
			throw new UIMAServiceProviderException("failed to create CasPool", e);
		}
		LOGGER.info("UIMA service provider initialized.");
	}

    public static UIMAServiceProvider getInstance() {
		return instance;
	}
    
    /**
     * Requires createInstance to have run first; otherwise getInstance() is null and this throws
     * NullPointerException.
     */
    public static String getDatapath() {
    	return getInstance().getUimaDatapath();
    }

	/**
	 * Only the first call builds the instance; later calls, even with other paths, are ignored
	 * without notice.
	 */
	public static synchronized void createInstance(String uimaDatapath, String uimaDescriptor) {
		if (instance == null) {
			instance = new UIMAServiceProvider(uimaDatapath, uimaDescriptor);
		}
	}

	private Properties loadPerformanceTuningProperties() {
		Properties properties = new Properties();
		InputStream stream = UIMAServiceProvider.class.getClassLoader().getResourceAsStream("performanceTuning.properties");
		if (stream == null) {
			LOGGER.info("performanceTuning.properties resource not found, defaults will be used instead");
			return properties;
		}
		try {
			properties.load(stream);
		} catch (IOException e) {
			LOGGER.info("performanceTuning.properties resource not found, defaults will be used instead", e);
		}
		return properties;
	}

	private Map<String,Object> getAnalysisEngineParams(Properties properties) {
		Map<String,Object> params = new HashMap<String,Object>();
		int simultaneousRequests = Integer.parseInt(properties.getProperty(
				PROPERTY_NUM_SIMULTANEOUS_REQUESTS,
				DEFAULT_NUM_SIMULTANEOUS_REQUESTS));
		params.put(PROPERTY_NUM_SIMULTANEOUS_REQUESTS, simultaneousRequests);
		params.put("TIMEOUT_PERIOD", DEFAULT_TIMEOUT_PERIOD);
		return params;
	}

	private int getCasPoolInstanceCount(Properties properties) {
		return Integer.parseInt(properties.getProperty(
				PROPERTY_NUM_INSTANCES_IN_CASPOOL,
				DEFAULT_NUM_INSTANCES_IN_CASPOOL));
	}

	public String getUimaDatapath() {
		return uimaDatapath;
	}

	public boolean isInitialized() {
		return analysisEngine != null && casPool != null;
	}

	/**
	 * Waits at most threadTimeout milliseconds for a free CAS from the pool.
	 */
	public CAS getCas() {
		if (casPool != null) {
			return casPool.getCas(threadTimeout);
		}
		return null;
	}

	/**
	 * Each CAS taken from getCas must be released here, or the pool runs out and later getCas
	 * calls wait for the timeout.
	 */
	public void returnCAS(CAS aCas) {
		if (casPool != null) {
			casPool.releaseCas(aCas);
		}
	}

	public AnalysisEngine getAnalysisEngine() {
		return analysisEngine;
	}
}
