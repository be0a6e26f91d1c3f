// Stand-in for the host server: its gateway routes /bi/v1/smarts/<name>/... to the services, with
// method, query, headers, body and status passed through.
package com.ibm.bi.host;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The base URL of route name N is system property smarts.route.N, by default the service's port on
 * this machine. The knowledge-discovery service's routes keep their name in the path
 * (/bi/v1/smarts/module/x goes to /v1/module/x); the other routes drop it
 * (/bi/v1/smarts/insights/influencers goes to /v1/influencers).
 */
final class Router {

    private static final Map<String, Integer> PORTS = Map.of("module", 8081, "knowledge", 8081, "knowledge-discovery", 8081,
            "system", 8081, "content-recommender", 8082, "insights", 8085, "modeling", 8086, "question-generator", 8087,
            "visualization-recommender", 8088, "nlg", 8089);
    private static final List<String> KEEP_NAME = Arrays.asList("module", "knowledge", "knowledge-discovery", "system");
    private static final List<String> NOT_PASSED = Arrays.asList("host", "content-length", "transfer-encoding", "connection",
            "keep-alive", "te", "trailer", "upgrade");

    private final CloseableHttpClient client = HttpClients.custom().disableRedirectHandling().disableCookieManagement()
            .disableContentCompression().disableAutomaticRetries().build();

    /** The service URL of a path below /bi/v1/smarts/ ("name/rest..."), or null for an unknown name. */
    static String target(String path) {
        String name = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
        if (!PORTS.containsKey(name)) {
            return null;
        }
        String base = System.getProperty("smarts.route." + name, "http://localhost:" + PORTS.get(name));
        return base.replaceAll("/$", "") + "/v1/" + (KEEP_NAME.contains(name) ? path : path.substring(name.length()).replaceAll("^/", ""));
    }

    void forward(String url, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        RequestBuilder call = RequestBuilder.create(req.getMethod())
                .setUri(url + (req.getQueryString() == null ? "" : "?" + req.getQueryString()));
        headers(req, call);
        byte[] body = req.getInputStream().readAllBytes();
        if (body.length > 0) {
            call.setEntity(new ByteArrayEntity(body));
        }
        try (CloseableHttpResponse answer = client.execute(call.build())) {
            resp.setStatus(answer.getStatusLine().getStatusCode());
            for (Header h : answer.getAllHeaders()) {
                if (!NOT_PASSED.contains(h.getName().toLowerCase())) {
                    resp.addHeader(h.getName(), h.getValue());
                }
            }
            if (answer.getEntity() != null) {
                answer.getEntity().writeTo(resp.getOutputStream());
            }
        }
    }

    /** Posts a JSON body to a URL with the request's headers, as forward passes them on; the answer's JSON. */
    JsonNode post(String url, HttpServletRequest req, JsonNode body) throws IOException {
        RequestBuilder call = RequestBuilder.post(url).setEntity(new ByteArrayEntity(DataFolder.JSON.writeValueAsBytes(body)));
        headers(req, call);
        call.removeHeaders("Accept-Encoding");
        try (CloseableHttpResponse answer = client.execute(call.build())) {
            return DataFolder.JSON.readTree(answer.getEntity().getContent());
        }
    }

    private static void headers(HttpServletRequest req, RequestBuilder call) {
        for (String name : Collections.list(req.getHeaderNames())) {
            if (!NOT_PASSED.contains(name.toLowerCase())) {
                Collections.list(req.getHeaders(name)).forEach(value -> call.addHeader(name, value));
            }
        }
    }
}
