/*
 * Captures the local address, scheme, context path and headers of an incoming servlet request into
 * a BIRestClientConfigInfo, keeps it as a RequestContext request attribute, and builds a
 * RestCallContextFactory from it, which injectRCCF publishes in the same context. Later,
 * buildRESTClientConfig reads that stored config back, merges its headers with caller-supplied
 * ones, and exposes them through an anonymous HttpServletRequest from which a RESTClientConfig is
 * built. The two-argument injectRCCF (or setConfigIntoRequestContext) has to run first; otherwise
 * the one-argument injectRCCF and buildRESTClientConfig find no config.
 */
package com.ibm.smarts.ca.core.rest.client;

import com.ibm.bi.rest.RESTClientConfig;
import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.smarts.ca.core.rest.util.ThrowingHttpServletRequest;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class SmartsCaRestClientHelper {

	/**
	 * Shared by the setter and getter below, so both always address the same request attribute.
	 */
	private static final String REST_CLIENT_INFO_KEY = "com.ibm.smarts.restClientConfigInfo";
	
	/** Request context attribute key under which the ServletContext is stored. */
	public static final String SERVLETCONTEXT = "ServletContext";

	public static void setConfigIntoRequestContext(BIRestClientConfigInfo config, RequestContext rc) {
		rc.setRequestAttribute(REST_CLIENT_INFO_KEY, config);
	}
	
	/**
	 * Returns null when nothing was stored under the key; any other attribute type stored there
	 * makes the cast throw ClassCastException.
	 */
	public static BIRestClientConfigInfo getConfigFromRequestContext(RequestContext rc) {
		BIRestClientConfigInfo ret = (BIRestClientConfigInfo)rc.getRequestAttribute(REST_CLIENT_INFO_KEY);
		return ret;
	}
	
	/**
	 * Calls startup on the shared RESTClientFactory every time a factory is built, before wrapping
	 * the config.
	 */
	public static RestClient.RestCallContextFactory buildRccf(BIRestClientConfigInfo config) {
		RESTClientFactory.getInstance().startup();
		return new BIRestCallContextFactory(config);
	}
	
	/**
	 * The config is read back from the context, so it must already be stored; if none is, a null
	 * config is passed to buildRccf as is.
	 */
	public static RestClient.RestCallContextFactory injectRCCF(RequestContext rc) {
		BIRestClientConfigInfo ci = getConfigFromRequestContext(rc);

		RestClient.RestCallContextFactory rccf = buildRccf(ci);
		
		rc.setAttribute("com.ibm.smarts.rest.restCallContextFactory", rccf);
		
		return rccf;
	}

	/**
	 * Local name and port describe the server interface that received the request, not the Host
	 * header the client sent.
	 */
	public static BIRestClientConfigInfo from(HttpServletRequest sr) {
		String contextPath = sr.getContextPath();
		String scheme = sr.getScheme();
		String server = sr.getLocalName();
		int port = sr.getLocalPort();
		
		Map<String, List<String>> headers = buildHeaderMap(sr);
		
		BIRestClientConfigInfo ret = new BIRestClientConfigInfo(contextPath, scheme, server, port, headers);
		
		return ret;
	}
	
	/**
	 * Each header name maps to all its values in arrival order, so repeated header lines keep
	 * every value; keys keep the container's spelling, and later lookups such as "Cookie" are
	 * exact and case-sensitive.
	 */
	private static Map<String, List<String>> buildHeaderMap(HttpServletRequest sr) {
		Map<String, List<String>> ret = new HashMap<>();
		
		Enumeration<String> iterNames = sr.getHeaderNames();
		while (iterNames.hasMoreElements()) {
			String name = iterNames.nextElement();
			List<String> values = new ArrayList<>();
			// The list is put into the map before it is filled; the loop below fills that same
			// list object.
			ret.put(name, values);
			Enumeration<String> iterValues = sr.getHeaders(name);
			while (iterValues.hasMoreElements()) {
				String value = iterValues.nextElement();
				values.add(value);
			}
		}
		
		return ret;
	}
	
	/* Stores the config built from the servlet request and the servlet context in the
	 * request context, then injects a RestCallContextFactory built from that config.
	 */
	public static RestClient.RestCallContextFactory injectRCCF(RequestContext rc, HttpServletRequest req) {
		// The config must be stored before the delegated call below, because injectRCCF(rc) reads
		// it back from the context; the servlet context is kept so getServletContext of the
		// request built in buildRESTClientConfig can return it.
		BIRestClientConfigInfo biConfig = from(req);
		setConfigIntoRequestContext(biConfig, rc);
		rc.setAttribute(SERVLETCONTEXT, req.getServletContext());
		
		return injectRCCF(rc);
	}
	
	/**
	 * Builds a RESTClientConfig for an outgoing call from the config stored in rc plus the given
	 * headers; with no stored config, a default RESTClientConfig is returned and only a stored
	 * Cookie header could be added.
	 */
	public static RESTClientConfig buildRESTClientConfig(RequestContext rc, Map<String, List<String>> headers) {
		BIRestClientConfigInfo biConfig = getConfigFromRequestContext(rc);
		
		// With no stored config, combineHeaders returns the caller's map unchanged, which may
		// itself be null.
		Map<String, List<String>> configHeaders = (biConfig == null ? null : biConfig.headers);
		Map<String, List<String>> combinedHeaders = combineHeaders(configHeaders, headers);
		
		// The overridden methods read combinedHeaders, biConfig and rc captured from this call, so
		// the request reflects the state at the time it was built.
		HttpServletRequest mockRequest = new ThrowingHttpServletRequest() {

			@Override
			public String getHeader(String name) {
				// Returns the first value for the name; an unknown name or an empty value list
				// gives null.
				if (combinedHeaders != null) {
					Map<String, List<String>> hdrs = combinedHeaders;
					List<String> values = hdrs.get(name);
					if (values != null) {
						if (values.size() > 0) {
							return values.get(0);
						}
					}
				}

				return null;
			}

			@Override
			public Enumeration<String> getHeaders(String name) {
				// An unknown name yields an empty enumeration, never null.
				List<String> values = (combinedHeaders != null ? combinedHeaders.get(name) : null);
				if (values == null) {
					values = new ArrayList<>();
				}

				Enumeration<String> ret = Collections.enumeration(values);

				return ret;
			}

			@Override
			public Enumeration<String> getHeaderNames() {
				Map<String, List<String>> hdrs = (combinedHeaders != null ? combinedHeaders : new HashMap<>());

				Enumeration<String> ret = Collections.enumeration(hdrs.keySet());

				return ret;
			}

			@Override
			public String getContextPath() {
				return (biConfig.context.length() > 0 ? biConfig.context : "/");
			}

			@Override
			public String getLocalName() {
				return biConfig.server;
			}

			@Override
			public int getLocalPort() {
				return biConfig.port;
			}

			@Override
			public String getScheme() {
				return biConfig.scheme;
			}

			@Override
			public Object getAttribute(String name) {
				return null;
			}

			@Override
			public Enumeration<String> getAttributeNames() {
				return Collections.emptyEnumeration();
			}

			@Override
			public Cookie[] getCookies() {
				return new Cookie[0];
			}
			
			@Override
			public ServletContext getServletContext() {
				// Returns whatever the two-argument injectRCCF stored under SERVLETCONTEXT.
				return (ServletContext)rc.getAttribute(SERVLETCONTEXT);
			}					
		};
		
		RESTClientConfig ret = (biConfig == null ? new RESTClientConfig() : new RESTClientConfig(mockRequest));
		
		// Only the stored config's headers are checked, not the caller's, and only the first value
		// is set; for Cookie values ["a=1", "b=2"] the header becomes "a=1".
		if (configHeaders != null && configHeaders.containsKey("Cookie")) {
			List<String> cookieList = configHeaders.get("Cookie");
			ret.setRequestHeader("Cookie", cookieList.get(0));
		}
		
		return ret;
	}
	
	// Combine two maps of headers: all values of the left map are kept and
	// values of the right map are appended to the same key when not already present
	private static Map<String, List<String>> combineHeaders(Map<String, List<String>> left, Map<String, List<String>> right) {
		// When one side is null the other map itself is returned, not a copy; both null gives
		// null.
		if (left == null) {
			return right;
		}
		
		if (right == null) {
			return left;
		}
		
		// Left lists are copied so that appending right-hand values never changes the stored
		// config's own lists.
		Map<String, List<String>> ret = new HashMap<>();
		
		for (String name : left.keySet()) {
			String newName = name;
			List<String> newValues = new ArrayList<>();
			List<String> oldValues = left.get(name);
			for (String value : oldValues) {
				newValues.add(value);
			}
			ret.put(newName, newValues);
		}
		
		// Example: left {Accept:[a]} and right {Accept:[a, b], X:[c]} give {Accept:[a, b], X:[c]};
		// repeated values inside left are kept, while a right value already present is skipped.
		for (String name : right.keySet()) {
			String newName = name;
			List<String> newValues = (ret.containsKey(newName) ? ret.get(newName) : new ArrayList<>());
			ret.put(newName, newValues);
			List<String> oldValues = right.get(name);
			for (String value : oldValues) {
				if (!newValues.contains(value)) {
					newValues.add(value);
				}
			}
		}
		
		return ret;
	}
}
