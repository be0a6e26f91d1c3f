/*
 * Logs one line when a REST call starts and one when it ends. Each line begins with a prefix built
 * once from the HTTP method, the absolute path and the decoded query parameters. On success the
 * exit line reports the response status; when a throwable is passed it shows only a failure
 * marker. All lines are logged at info level.
 */
package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.util.RequestContext;

import java.util.List;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestRequestLoggingHelper {

    private final Request request;
    private final UriInfo uriInfo;
    private final HttpHeaders httpHeaders;
    private final RequestContext rc;

    private static final Logger LOGGER = LoggerFactory.getLogger(RestRequestLoggingHelper.class);

    /**
     * Shared by all three log lines and computed once, so the request and URI are read only in the
     * constructor.
     */
    private final String prefix;

    public RestRequestLoggingHelper(Request request,
                                    UriInfo uriInfo,
                                    HttpHeaders httpHeaders,
                                    RequestContext rc) {
        this.request = request;
        this.uriInfo = uriInfo;
        this.httpHeaders = httpHeaders;
        this.rc = rc;
        prefix = buildPrefix(this.request, this.uriInfo);
    }

    public void logEntry() {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append("ENTER");
        String msg = sb.toString();
        LOGGER.info(msg);
    }

    public void logExit(Response resp) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append("EXIT SUCCESS");
        sb.append(" status=");
        sb.append(resp.getStatus());
        String msg = sb.toString();
        LOGGER.info(msg);
    }

    public void logExit(Throwable th) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append("EXIT FAILURE");
        String msg = sb.toString();
        LOGGER.info(msg);
    }

    private static String buildPrefix(Request request, UriInfo uriInfo) {
        StringBuilder sb = new StringBuilder();
        // Missing request or URI information yields placeholder text instead of failing.
        if (request != null) {
            sb.append(request.getMethod());
        } else {
            sb.append("UNKNOWN-METHOD");
        }
        sb.append(" [");
        if (uriInfo != null) {
            sb.append(uriInfo.getAbsolutePath());
            boolean decodeValues = true;
            MultivaluedMap<String, String> qps
                = uriInfo.getQueryParameters(decodeValues);
            // Each value of a repeated parameter is written separately and joined by &. For
            // example, a GET with id=1, id=2 and q=x gives "GET [" + path + "?id=1&id=2&q=x] ", in
            // the order of the map's key set. No "?" is added when there are no parameters.
            if (qps.size() > 0) {
                // Tracks whether an & separator is needed, across all names rather than for each
                // name.
                boolean firstValue = true;
                sb.append("?");
                for (String name : qps.keySet()) {
                    List<String> values = qps.get(name);
                    for (String value : values) {
                        if (firstValue) {
                            firstValue = false;
                        } else {
                            sb.append("&");
                        }
                        sb.append(name);
                        sb.append("=");
                        sb.append(value);
                    }
                }
            }
        } else {
            sb.append("UNKNOWN URL");
        }
        sb.append("] ");
        String ret = sb.toString();
        return ret;
    }
}
