/*
 * Holds request headers and the cookies received from servers for a REST client, and builds the
 * header map for each outgoing request. addFromSetCookies parses Set-Cookie response headers into
 * setCookies, grouped by cookie name. For each cookie name, headersForUrl copies the fixed headers
 * and picks the one best cookie that matches the URL's host, scheme and path. It appends that
 * cookie as "name=value" to the Cookie header. Both maps are plain HashMaps with no locking.
 */
package com.ibm.smarts.core.rest.client.util;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.ToString;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.core.NewCookie;

public class HttpHeaderContext {
	private final Map<String, List<String>> headers = new HashMap<>();
	private final Map<String, List<NewCookie>> setCookies = new HashMap<>();

	@Override
	public String toString() {
		return ToString.with(this)
			.field("headers", headers)
			.field("setCookies", setCookies)
			.get();
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public Map<String, List<NewCookie>> getSetCookies() {
		return setCookies;
	}

	public void addHeader(String name, String value) {
		headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	public void addHeaders(String name, List<String> values) {
		// Stores only when the name is absent, and then stores the caller's list itself. If the
		// name already has an entry, that entry keeps its values and the new ones are dropped.
		headers.computeIfAbsent(name, k -> values);
	}

	public static String toHeaderString(NewCookie cookie) {
		// Only the name and value are sent back, with no path, domain or Max-Age, so a cookie
		// "sid" with value "42" gives "sid=42".
		String ret = cookie.getName() + "=" + cookie.getValue();
		return ret;
	}

	public Collection<NewCookie> findCookies(String name) {
		if (this.setCookies.containsKey(name)) {
			// Returns the stored list itself, so changes to it change this context. An unknown
			// name gets a fresh empty list.
			return this.setCookies.get(name);
		}
		return new ArrayList<>();
	}

	public void addFromSetCookies(Map<String, List<String>> headers) {
		for (String headerName : headers.keySet()) {
			// The header name is compared with exact case, so a key such as "set-cookie" is
			// skipped.
			if ("Set-Cookie".equals(headerName)) {
				List<String> values = headers.get(headerName);
				for (String value : values) {
					NewCookie cookie = NewCookie.valueOf(value);
					// Cookies are grouped by name; a later Set-Cookie with the same name, path and
					// domain replaces the earlier one, and Max-Age=0 removes it.
					List<NewCookie> list = setCookies.computeIfAbsent(cookie.getName(), k -> new ArrayList<>());
					list.removeIf(c -> Objects.equals(c.getPath(), cookie.getPath()) && Objects.equals(c.getDomain(), cookie.getDomain()));
					if (cookie.getMaxAge() != 0) {
						list.add(cookie);
					}
				}
			}
		}
	}

	public Map<String, List<String>> headersForUrl(String urlString) {
		// Shallow copy: the value lists are shared with this context, so the "Cookie" list is
		// copied before values are added to it.
		Map<String, List<String>> ret = new HashMap<>(this.headers);
		URL url;
		try {
			 url = new URL(urlString);
		} catch (MalformedURLException e) {
			throw new InternalException(e, "Could not parse URL " + ToString.valueString(urlString));
		}
		long nowMillis = System.currentTimeMillis();
		for (String name : this.setCookies.keySet()) {
			List<NewCookie> cookies = this.setCookies.get(name);
			NewCookie cookie = select(cookies, nowMillis, url);
			if (cookie != null) {
				String value = toHeaderString(cookie);
				// Adds one value per cookie name and copies any existing list first. With cookies
				// "a" and "b" both matching, the Cookie entry gains "a=1" and "b=2" after any
				// values set through addHeader.
				ret.compute("Cookie", (k, v) -> v == null ? new ArrayList<>() : new ArrayList<>(v)).add(value);
			}
		}
		return ret;
	}

	// Among the cookies matching the URL, picks the one with the longest path
	public static NewCookie select(Collection<NewCookie> cookies, long nowMillis, URL url) {
		Collection<NewCookie> selected = new ArrayList<>();
		for (NewCookie cookie : cookies) {
			if (select(cookie, nowMillis, url)) {
				selected.add(cookie);
			}
		}
		// Only a strictly longer path replaces the current pick, so on a tie the first matching
		// cookie in iteration order wins, and no match returns null. For example, paths "/" and
		// "/api" both match "/api/items", and "/api" (length 4) beats "/" (length 1).
		NewCookie ret = null;
		int longestPath = 0;
		for (NewCookie cookie : selected) {
			int pathLength = pathLength(cookie);
			if (ret == null) {
				ret = cookie;
				longestPath = pathLength;
			} else if (pathLength > longestPath) {
				longestPath = pathLength;
				ret = cookie;
			}
		}
		return ret;
	}

	public static int pathLength(NewCookie cookie) {
		String path = cookie.getPath();
		int ret = path == null ? 0 : path.length();
		return ret;
	}

	public static boolean select(NewCookie cookie, long nowMillis, URL url) {
		boolean ret = true;
		String domain = cookie.getDomain();
		if (domain != null) {
			String host = url.getHost();
			if (!domainMatches(host, domain)) {
				ret = false;
			}
		}
		if (cookie.isSecure() && !"https".equalsIgnoreCase(url.getProtocol())) {
			ret = false;
		}
		String path = cookie.getPath();
		if (path != null) {
			path = slashPrefix(path);
			String urlPath = url.getPath();
			// A URL that ends at the host has the path "", which becomes "/". Only a cookie whose
			// path is "/" matches it.
			if (urlPath != null) {
				urlPath = slashPrefix(urlPath);
				if (!urlPath.startsWith(path)) {
					ret = false;
				}
			}
		}
		return ret;
	}

	private static boolean domainMatches(String host, String domain) {
		String h = host.toLowerCase(java.util.Locale.ROOT);
		String d = domain.toLowerCase(java.util.Locale.ROOT);
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		if (d.isEmpty()) {
			return false;
		}
		return h.equals(d) || h.endsWith("." + d);
	}

	private static String slashPrefix(String s) {
		if (s.startsWith("/")) {
			return s;
		}
		return "/" + s;
	}
}
