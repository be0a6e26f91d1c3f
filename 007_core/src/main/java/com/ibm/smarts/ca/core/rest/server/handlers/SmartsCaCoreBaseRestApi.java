/*
 * Provides a REST handler base that holds the CA configuration and looks up per-user locales. A
 * static Properties set through setStaticCaConfig is copied into each instance after injection, so
 * the setter must run before handlers are built. The locale getters read the user's preferences
 * from the CA server on first use and keep the JSON on the instance for later keys.
 */
package com.ibm.smarts.ca.core.rest.server.handlers;

import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.smarts.ca.core.rest.client.SmartsCaRestClientHelper;
import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.core.rest.server.BaseRestApi;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

public class SmartsCaCoreBaseRestApi extends BaseRestApi implements SmartsCaCoreRestHandlers {

	// user preferences
	private static final String PRODUCT_LOCALE = "productLocale";
	
    private static final String CONTENT_LOCALE = "contentLocale";
    
    private static final String EN = "en";
	
	private static final String USER_PREFERENCES_URL = "/bi/v1/users/~/preferences";
	
	private static final String COOKIE = "Cookie";
	
	private static final String X_CA_TRANSACTION = "X-CA-Transaction";

	/**
	 * Static so it can be set before the container creates any handler; setUpContext later copies
	 * this reference into each instance.
	 */
	public static void setStaticCaConfig(Properties caConfig) {
		__static_caConfig = caConfig;
	}
	
	private static Properties __static_caConfig;
	
	@Context
    protected HttpServletRequest httpServletRequest;
	
	protected Properties caConfig;
		
	JsonObject userPreferences = null;
	
	@PostConstruct
	public void setUpContext() {
		caConfig = __static_caConfig;
	}

    @Override
    protected RequestContext extractRequestContext() {
        RequestContext rc = super.extractRequestContext();
        // Adds data from the current servlet request to the context the base class built, before
        // it is returned.
        SmartsCaRestClientHelper.injectRCCF(rc, httpServletRequest);
        return rc;
    }

	/**
	 * Reads the contentLocale preference; a missing, non-string or unreachable value yields
	 * Locale.forLanguageTag("en").
	 */
	protected Locale getLocale() {
		String s = getUserPreferenceValue(CONTENT_LOCALE, EN);

		return Locale.forLanguageTag(s);
	}
	
	protected Locale getProductLocale() {
		String s = getUserPreferenceValue(PRODUCT_LOCALE, EN);

		return Locale.forLanguageTag(s);
	}
	
	// Preferences are fetched once from the CA server and cached for later lookups.
	private String getUserPreferenceValue(String key, String defValue) {
		String value = defValue;
		// Fetches only while nothing is cached; a failed fetch leaves the field null, so the next
		// lookup tries the server again.
		if(userPreferences == null) {
			RESTClient client = RESTClientFactory.getInstance().getClient(httpServletRequest);
			try {
				client.getResource(caConfig.getProperty("smarts.ca.core.caServer.url") + USER_PREFERENCES_URL);
				userPreferences = client.getResponseAsJsonObject();
			} catch (IOException e) {
				LOGGER.error("Unable to retrieve setting " + key + " in user preferences.  Using default " + defValue + ".", e);
				return defValue;
			}
		}
		// A value that is present but not a string, such as a number, is treated like a missing
		// key: an error is logged and the default returned.
		Object o = userPreferences.get(key);
		if(o != null && o instanceof String) {
			value = (String)o;
		} else {
			LOGGER.error("Object retrieved from user preferences JSON was null or not a string for key " + key + ".  Using default " + defValue + ".");
		}
		
		return value;
	}

	@Override
	public Properties getCaConfig() {
		return caConfig;
	}
}
