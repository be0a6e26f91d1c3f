package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Common Interface for Base Chart (Internal / External) 
 *
 */
public interface IBaseChartDescriptor {
	

	
	/**
	 * Holder for the Logger shared by Chart Descriptors
	 *
	 */
	final static class LogHolder {
	    static final Logger ILOGGER 	= LoggerFactory.getLogger(IBaseChartDescriptor.class);

	}

	/**
	 * Retrieve a String from a Locale Bundle 
	 * @param id of the String Key
	 * @param bundle to load
	 * @return the String matching Key
	 */
	default String getStringFromBundle(ResourceBundle bundle, String id) { 
		// Stays empty if the key is missing, so callers get "" rather than an exception.
		String stringFromBundle = "";
		try {			
			stringFromBundle = bundle.getString(id);
	       // Re-decodes the bundle text as UTF-8, because properties bundles read their bytes as
	       // ISO-8859-1.
	       return new String(stringFromBundle.getBytes( "ISO-8859-1"), "UTF-8");      
		} catch (final MissingResourceException e) {
		    //The resource does not exist. Return an empty string:
			LogHolder.ILOGGER.warn("Missing Resource {} ", id);
		}
		catch (final UnsupportedEncodingException e) {
			//Issue converting resource from ISO to UTF-8
			LogHolder.ILOGGER.error("The string contains unsupported characters {}", bundle.getString(id));
		}
		return stringFromBundle;
	}

	List<ChartElement> getElements();

	String getName();

	PreferenceLevel getPreference();
	
	/**
	 * Minimum acceptable score of a visualization for this type of chart
	 * @return the minimum score
	 */
	default double getMinChartScore() {
		// Charts whose score is below this are treated as unacceptable unless an implementation
		// overrides it.
		return 0.63;
	};
	
	/**
	 * Should the None aggregation be applied on the measure slot of this chart when it is bound to some categorical,
	 * date or location slots?
	 * By default we don't ask for that
	 * @return Should the None aggregation be applied
	 */
	default boolean acceptsNoneAggregation() {
		return false;
	}
}
