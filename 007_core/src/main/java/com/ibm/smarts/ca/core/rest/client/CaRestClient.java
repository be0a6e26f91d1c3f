/*
 * Base client for the bi REST API: it adds availability checks, logon, ping and logoff on top of
 * RestClient. Session state comes from logon and ping responses, whose cookies and XSRF token are
 * written into the inherited headers map before getHttpHeaders is returned. CaCredentials builds
 * the JSON body for logon, and anonymous users skip the credentials post. A shared Jackson mapper
 * is configured once in a static block. Subclasses can report created or deleted resources to a
 * set of registered listeners.
 */
package com.ibm.smarts.ca.core.rest.client;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.ToString;
import com.sun.jersey.core.header.reader.HttpHeaderReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

public class CaRestClient
extends RestClient {

	public static class Paths {

		public static final String BI = "bi";
		/**
		 * These paths have no leading slash, e.g. "bi/v1/login".
		 */
		public static final String PING = BI + '/' + "v1" + '/' + "ping";
		public static final String LOGIN = BI + '/' + "v1" + '/' + "login";
	}

	/**
	 * The constructor is private, so instances only come from the camLogonAs factories; all fields
	 * are final.
	 */
	public static class CaCredentials {

		public static final String LDAP_NAMESPACE = "LDAP";
		public static final String LOGON_ACTION = "logonAs";
		public static final String ANONYMOUS = "anonymous";

		public final String camNamespace;
		public final String camAction;
		public final String camUsername;
		public final String camPassword;

		private CaCredentials(final String ns, final String action, final String user, final String password) {
			this.camNamespace = ns;
			this.camAction = action;
			this.camUsername = user;
			this.camPassword = password;
		}

		@Override
		public String toString() {
			// The password is shown as "****", or as null when absent, so the debug log in logon
			// does not print it.
			return ToString.with(this)
					.field("camNamespace", camNamespace)
					.field("camAction", camAction)
					.field("camUsername", camUsername)
					.field("camPassword", camPassword == null ? null : "****")
					.get();
		}

		public boolean isAnonymous() {
			return isAnonymous(camUsername);
		}

		/**
		 * Case-sensitive exact match; null is not anonymous.
		 */
		public static boolean isAnonymous(final String user) {
			return ANONYMOUS.equals(user);
		}

		public boolean usingNamespace() {
			return usingNamespace(camNamespace);
		}

		/**
		 * Both null and "" count as no namespace.
		 */
		public static boolean usingNamespace(final String namespace) {
			if(namespace == null) {
				return false;
			}
			else if(namespace.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}

		/**
		 * Example: ("anonymous", "x") yields a null namespace and null password; ("bob", "pw")
		 * yields namespace "LDAP" with that password.
		 */
		public static CaCredentials camLogonAs(final String user, final String password) {
			if(ANONYMOUS.equals(user)) {
				return new CaCredentials(null, LOGON_ACTION, ANONYMOUS, null);
			}
			else {
				return new CaCredentials(LDAP_NAMESPACE, LOGON_ACTION, user, password);
			}
		}

		public static CaCredentials camLogonAs(final String namespace, final String user, final String password) {
			// The given namespace is kept even for anonymous users; only the password is dropped.
			final String passwordToUse = isAnonymous(user) ? null : password;
			return new CaCredentials(namespace, LOGON_ACTION, user, passwordToUse);
		}

		/**
		 * Anonymous credentials give "{}"; any other user gives {"parameters":[...]} with
		 * name/value objects for namespace, action, username and password, in that order.
		 */
		public String toJson() {
			final JsonNodeFactory f = JsonNodeFactory.instance;
			final ObjectNode root = f.objectNode();
			if(!ANONYMOUS.equals(camUsername)) {
				final ArrayNode params = f.arrayNode();
				root.set("parameters", params);
				params.add(buildObject(f, "CAMNamespace", camNamespace));
				params.add(buildObject(f, "h_CAM_action", camAction));
				params.add(buildObject(f, "CAMUsername", camUsername));
				params.add(buildObject(f, "CAMPassword", camPassword));
			}
			final String ret = root.toString();
			return ret;
		}

		private static ObjectNode buildObject(final JsonNodeFactory f, final String name, final String value) {
			final ObjectNode o = f.objectNode();
			o.put("name", name);
			o.put("value", value);
			return o;
		}
	}

	protected static final ObjectMapper MAPPER = new ObjectMapper();
	public static final String X_XSRF_TOKEN = "X-XSRF-TOKEN";
	private static final String XSRF_TOKEN_COOKIE_NAME = "XSRF-TOKEN";
	private static final String COOKIE_ASSIGNMENT = "=";
	private static final String COOKIE_DELIMITER = "; ";
	static {
		MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// This call replaces the NON_NULL setting above; NON_EMPTY leaves out null values as well
		// as empty ones.
		MAPPER.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		// Unknown JSON properties are ignored instead of failing deserialization.
		MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MAPPER.registerModule(new JaxbAnnotationModule());
	}

	/**
	 * A HashSet: adding the same listener twice registers it once, notification order is
	 * unspecified, and access is not synchronized.
	 */
	private Set<ICaResourceListener> resourceListeners = new HashSet<>();
	public CaRestClient(final RestClient.RestCallContextFactory rccf, final RequestContext requestContext, String uri) {
		super(rccf, requestContext, uri, null);
	}

	@Deprecated
	protected CaRestClient(final RestClient.RestCallContextFactory rccf, final RequestContext requestContext, String uri, final Map<String, List<String>> headers) {
		super(rccf, requestContext, uri, headers);
	}

	public boolean isAvailable() {
		boolean ret = false;
		try {
			// Throws if the server is unreachable
			getResponse("");
			ret = true;
		}
		catch(final Exception ex) {
			// The message lists the whole cause chain, e.g. a failure "refused" caused by
			// "timeout" logs: refused caused by "timeout".
			final StringBuilder sb = new StringBuilder();
			sb.append(ex.getMessage());
			for(Throwable curr = ex.getCause(); curr != null; curr = curr.getCause()) {
				sb.append(" caused by " + doubleQuoted(curr.getMessage()));
			}
			final String msg = sb.toString();

			LOGGER.info("CaServerFacility is not available: " + msg);
			ret = false;
		}
		return ret;
	}

	private String doubleQuoted(final String s) {
		if(s == null) {
			// A null message comes back unquoted, so the log shows: caused by null.
			return s;
		}
		else {
			return "\"" + s + "\"";
		}
	}

	public boolean isDispatcherReady() {
		// Only 404 and 503 mean not ready; any other status, including other errors, counts as
		// ready, and exceptions from getResponse propagate.
		Response response = getResponse(Paths.BI);
		int status = response.getStatus();
		if(status == 404) {
			return false;
		}
		if(status == 503) {
			return false;
		}
		return true;
	}

	public void logoff() {
		final Response resp = deleteResponse(Paths.LOGIN);
		if(resp.getStatus() != 200) {
		}
	}

	public Map<String, List<String>> logon(final CaCredentials creds) {
		LOGGER.debug("Logging on using " + creds);
		// The GET is handled before the credentials POST, so its cookies and XSRF token are
		// already in headers when the POST is built; a 200 or 441 on the POST then replaces the
		// Cookie header as a whole.
		final Response getResp = getResponse(Paths.LOGIN);
		handleLogonResponse(getResp);
		if(!creds.isAnonymous()) {
			final String credsJson = creds.toJson();
			final Response postResp = postResponse(Paths.LOGIN, credsJson);
			handleLogonResponse(postResp);
		}
		return getHttpHeaders();
	}

	public Map<String, List<String>> pingCa() {
		LOGGER.debug("Pinging CA");
		final Response getResp = getResponse(Paths.PING);
		handleLogonResponse(getResp);
		return getHttpHeaders();
	}

	private void handleLogonResponse(final Response response) {
		final int status = response.getStatus();
		// 403 leaves headers unchanged, 200 and 441 rewrite them, and any other status throws
		// InternalException holding the response.
		if(status == 403) {
			// FORBIDDEN is used for when already logged in
			LOGGER.debug("Already logged on");
		}
		else if(status == 200 || status == 441) {
			// Store the returned cookies and the XSRF token as headers for subsequent requests
			final StringBuilder allCookies = new StringBuilder();
			final Map<String, NewCookie> responseCookies = getCookies(response);
			for(final NewCookie responseCookie : responseCookies.values()) {
				if(XSRF_TOKEN_COOKIE_NAME.equals(responseCookie.getName())) {
					headers.put(X_XSRF_TOKEN, Arrays.asList(responseCookie.getValue()));
				}
				final String cookie = responseCookie.getName() + COOKIE_ASSIGNMENT + responseCookie.getValue();
				allCookies.append(cookie);
				allCookies.append(COOKIE_DELIMITER);
			}

			// trim removes only whitespace, so the cookies "XSRF-TOKEN=abc" and "s=xyz" give
			// "XSRF-TOKEN=abc; s=xyz;" in HashMap order, not response order; with no cookies,
			// Cookie is set to "".
			final String cookieString = allCookies.toString().trim();
			headers.put(HttpHeaders.COOKIE, Arrays.asList(cookieString));
		}
		else {
			throw new InternalException("Login failed", new Object[] {response});
		}
	}

	private Map<String, NewCookie> getCookies(final Response response) {
		MultivaluedMap<String, Object> hdrs = response.getMetadata();
		// Each non-null Set-Cookie value must be a String; cookies with the same name keep the
		// last one read.
		List<Object> cookies = hdrs.get("Set-Cookie");
		if(cookies == null || cookies.isEmpty()) {
			return Collections.emptyMap();
		}
		else {
			Map<String, NewCookie> result = new HashMap<String, NewCookie>();
			for(Object cookieObject : cookies) {
				if(cookieObject != null) {
					String cookie = (String) cookieObject;
					NewCookie newCookie = HttpHeaderReader.readNewCookie(cookie);
					result.put(newCookie.getName(), newCookie);
				}
			}
			return result;
		}
	}

	public void addResourceListener(final ICaResourceListener l) {
		resourceListeners.add(l);
	}

	public void removeResourceListener(final ICaResourceListener l) {
		resourceListeners.remove(l);
	}

	protected void notifyCreated(final String id, final String name, final String type) {
		// Listeners run synchronously on the caller's thread, so an exception from one stops the
		// remaining ones.
		resourceListeners.forEach(l -> l.created(this, id, name, type));
	}

	protected void notifyDeleted(final String id) {
		resourceListeners.forEach(l -> l.deleted(this, id));
	}
}
