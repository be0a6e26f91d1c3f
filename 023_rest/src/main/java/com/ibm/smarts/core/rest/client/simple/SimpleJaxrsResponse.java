/*
 * Emulates a JAX-RS Response from a status code, a header map and a body that is already held as a
 * String, so the body can be read any number of times. The constructor turns the code into a
 * standard Response.Status, or into an anonymous StatusType with family OTHER when the code is not
 * in that enum. Header lookups join several values with commas. Cookies are parsed from the
 * Set-Cookie values with Jersey's header reader. getMetadata copies the headers into a new
 * OutBoundHeaders map.
 */
package com.ibm.smarts.core.rest.client.simple;

import com.ibm.smarts.core.util.StringUtils;
import com.ibm.smarts.core.util.ToString;
import com.sun.jersey.core.header.OutBoundHeaders;
import com.sun.jersey.core.header.reader.HttpHeaderReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

/**
 * Response backed by an in-memory status, header map and string body; entity and non-String
 * reads are not supported.
 */
public class SimpleJaxrsResponse extends Response {

	private final int status;

	private final Response.StatusType statusType;

	private final Map<String, List<String>> headers;

	private final String body;

	// Store the body as a string, so we can read it as many times as we like.
	public SimpleJaxrsResponse(int status, Map<String, List<String>> headers, String body) {
		this.status = status;
		// fromStatusCode returns null for a code outside the Response.Status enum, such as 299,
		// and the fallback below then supplies that code with family OTHER.
		Object o = Response.Status.fromStatusCode(status);
		if (o == null) {
			o = new Response.StatusType() {

				public int getStatusCode() {
					return status;
				}

				@Override
				public Response.Status.Family getFamily() {
					return Response.Status.Family.OTHER;
				}

				public String getReasonPhrase() {
					return "unknown";
				}

			};
		}
		// Both branches produce a StatusType, so the cast holds.
		this.statusType = (Response.StatusType) o;
		this.headers = headers;
		this.body = body;
	}

	private <T> T notThere() {
		// Do a "normal" return for compile's sake
		return null;
	}

	@Override
	public int getStatus() {
		return status;
	}

	public Response.StatusType getStatusInfo() {
		return statusType;
	}

	@Override
	public Object getEntity() throws IllegalStateException {
		// The raw body string is returned, so getEntity and readEntity(String.class) return the
		// same object.
		return body;
	}

	public <T> T readEntity(Class<T> entityType) throws WebApplicationException, IllegalStateException {
		if (entityType == String.class) {
		    @SuppressWarnings("unchecked")
			// At this point we know T is String
			T t = (T) body;
			return t;
		}
		T t = notThere();
		return t;
	}

	public boolean hasEntity() {
		return false;
	}

	public boolean bufferEntity() throws WebApplicationException {
		return false;
	}

	public void close() throws WebApplicationException {
	}

	public String getHeaderString(String name) {
		// The map's own key matching is used; with a HashMap, lookups are case-sensitive.
		List<String> values = headers.get(name);
		if (values == null) {
			return null;
		}
		if (values.isEmpty()) {
			return "";
		}
		// *** TODO *** Which separator: , or ;
		String ret = StringUtils.join(values, ",");
		return ret;
	}

	public Map<String, NewCookie> getCookies() {
		List<String> cookies = headers.get("Set-Cookie");
		if (cookies == null || cookies.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String, NewCookie> result = new HashMap<>();
		for (String cookie : cookies) {
			if (cookie == null) {
				continue;
			}
			NewCookie newCookie = HttpHeaderReader.readNewCookie(cookie);
			// A later cookie with the same name replaces the earlier one.
			result.put(newCookie.getName(), newCookie);
		}
		return result;
	}

	@Override
	public MultivaluedMap<String, Object> getMetadata() {
		MultivaluedMap<String, Object> map = new OutBoundHeaders();
		// Each value list is copied, so changes to the returned map do not reach this response's
		// headers.
		headers.forEach((name, values) -> map.put(name, new ArrayList<Object>(values)));
		return map;
	}

	@Override
	public String toString() {
		return ToString.with(this).field("status", status).field("headers", headers).field("body", body).get();
	}

}
