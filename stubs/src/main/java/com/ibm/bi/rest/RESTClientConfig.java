// Stand-in for the host platform's REST client configuration: the headers sent with every call.
package com.ibm.bi.rest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * The request headers a {@link RESTClient} sends, usually copied from the user's request so the
 * host sees the same user.
 */
public class RESTClientConfig {

    private final List<Header> headers = new ArrayList<>();

    /** A config with no headers, for calls made without a user. */
    public RESTClientConfig() {
    }

    /** A config carrying the request's headers and, unless it has a Cookie header, its cookies. */
    public RESTClientConfig(HttpServletRequest request) {
        for (String name : Collections.list(request.getHeaderNames())) {
            for (String value : Collections.list(request.getHeaders(name))) {
                headers.add(new BasicHeader(name, value));
            }
        }
        Cookie[] cookies = request.getCookies();
        if (cookies != null && cookies.length > 0 && getRequestHeader("Cookie") == null) {
            StringJoiner cookie = new StringJoiner("; ");
            for (Cookie c : cookies) {
                cookie.add(c.getName() + "=" + c.getValue());
            }
            headers.add(new BasicHeader("Cookie", cookie.toString()));
        }
    }

    public Collection<Header> getRequestHeaders() {
        return headers;
    }

    /** The first header of that name (any case), or null. */
    public Header getRequestHeader(String name) {
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name)) {
                return h;
            }
        }
        return null;
    }

    /** Replaces every header of that name (any case) with this one. */
    public void setRequestHeader(String name, String value) {
        headers.removeIf(h -> h.getName().equalsIgnoreCase(name));
        headers.add(new BasicHeader(name, value));
    }
}
