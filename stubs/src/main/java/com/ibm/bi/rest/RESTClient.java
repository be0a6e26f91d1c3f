// Stand-in for the host platform's REST client: HTTP calls to the host with Apache HttpClient 4.5.
package com.ibm.bi.rest;

import com.ibm.bi.config.ConfigurationPropertyFactory;
import com.ibm.bi.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Makes one call at a time to the host and keeps the last response's status, headers and body.
 * A path starting with "/" goes to the dispatcher's host (config {@code internalDispatcher}); a full
 * URL is used as it is. The config's headers go with every call, except those the call sets itself.
 */
public class RESTClient {

    private static final String TRUSTED_HEADER = "X-CA-Authorization";

    /** Headers of the user's request that describe that request only, not the user. */
    private static final List<String> NOT_PASSED_ON = Arrays.asList("Host", "Content-Length", "Content-Type",
            "Transfer-Encoding", "Connection", "Accept-Encoding", "Upgrade", "HTTP2-Settings");

    private final CloseableHttpClient httpClient;
    private final RESTClientConfig config;

    private Header[] responseHeaders;
    private byte[] responseBody;

    RESTClient(CloseableHttpClient httpClient, RESTClientConfig config) {
        this.httpClient = httpClient;
        this.config = config;
    }

    public int getResource(String pathOrUrl) throws IOException {
        return execute(new HttpGet(resolve(pathOrUrl)), null);
    }

    public int createResource(String path, String mediaType, JsonObject body) throws IOException {
        return execute(new HttpPost(resolve(path)), json(body, mediaType));
    }

    public int createResource(String path, String mediaType, long length, InputStream body) throws IOException {
        return execute(new HttpPost(resolve(path)), new InputStreamEntity(body, length, ContentType.parse(mediaType)));
    }

    /** POSTs an entity that is already encoded, e.g. multipart form data. */
    public int createResource(String path, HttpEntity entity) throws IOException {
        return execute(new HttpPost(resolve(path)), entity);
    }

    public int updateResource(String path, String mediaType, JsonObject body) throws IOException {
        return execute(new HttpPut(resolve(path)), json(body, mediaType));
    }

    public int updateResource(String path, String mediaType, long length, InputStream body) throws IOException {
        return execute(new HttpPut(resolve(path)), new InputStreamEntity(body, length, ContentType.parse(mediaType)));
    }

    /** DELETE, accepting {@code mediaType} in the response. */
    public int deleteResource(String path, String mediaType) throws IOException {
        HttpDelete delete = new HttpDelete(resolve(path));
        delete.setHeader("Accept", mediaType);
        return execute(delete, null);
    }

    public Header[] getResponseHeaders() {
        return responseHeaders;
    }

    /** The last response's body; empty when it had none. */
    public InputStream getResponseStream() throws IOException {
        return new ByteArrayInputStream(responseBody == null ? new byte[0] : responseBody);
    }

    public JsonObject getResponseAsJsonObject() throws IOException {
        return JsonObject.parseString(new String(responseBody == null ? new byte[0] : responseBody, StandardCharsets.UTF_8), true);
    }

    /**
     * Adds header X-CA-Authorization, taken from system property {@code X-CA-Authorization}, to the
     * config; returns false, adding nothing, when that property is not set.
     */
    public boolean makeTrusted(String serviceId) {
        String value = System.getProperty(TRUSTED_HEADER);
        if (value == null) {
            return false;
        }
        config.setRequestHeader(TRUSTED_HEADER, value);
        return true;
    }

    /** Nothing stays open between calls: each response is read whole and released. */
    public void close() throws IOException {
        responseHeaders = null;
        responseBody = null;
    }

    private static HttpEntity json(JsonObject body, String mediaType) {
        StringEntity entity = new StringEntity(body.toString(), StandardCharsets.UTF_8);
        entity.setContentType(mediaType);
        return entity;
    }

    private static URI resolve(String pathOrUrl) {
        if (!pathOrUrl.startsWith("/")) {
            return URI.create(pathOrUrl);
        }
        String dispatcher = ConfigurationPropertyFactory.getInstance().getStringProperty("internalDispatcher", null).get();
        return URI.create(dispatcher).resolve(pathOrUrl);
    }

    private int execute(HttpUriRequest request, HttpEntity entity) throws IOException {
        for (Header h : config.getRequestHeaders()) {
            if (!request.containsHeader(h.getName()) && NOT_PASSED_ON.stream().noneMatch(h.getName()::equalsIgnoreCase)) {
                request.addHeader(h);
            }
        }
        if (entity != null) {
            ((HttpEntityEnclosingRequest) request).setEntity(entity);
        }
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            responseHeaders = response.getAllHeaders();
            responseBody = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
            return response.getStatusLine().getStatusCode();
        }
    }
}
