package com.ibm.smarts.core.rest.client.simple;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs REST calls over HTTP. Each call returns the HTTP status; the headers and body of the
 * latest response are then read through getResponseHeaders() and getResponseStream(), and
 * close() releases it. A path is either a full URL or is put after the configured default
 * address. Not thread-safe: one client serves one call at a time.
 */
public class SimpleRestClient implements Closeable {

	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleRestClient.class);

	private static final Pattern ABSOLUTE_URL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

	private final CloseableHttpClient httpClient;

	private final SimpleRestClientConfig config;

	/**
	 * Only the latest response is held. The next call or close() releases it, after which an
	 * earlier body stream can no longer be read.
	 */
	private CloseableHttpResponse response;

	SimpleRestClient(CloseableHttpClient httpClient, SimpleRestClientConfig config) {
		this.httpClient = httpClient;
		this.config = config;
	}

	/** GET */
	public int getResource(String path) throws IOException {
		return execute(new HttpGet(resolve(path)));
	}

	/** POST of a stream; a length of -1 sends it chunked. */
	public int createResource(String path, String mediaType, long length, InputStream body) throws IOException {
		return execute(withEntity(new HttpPost(resolve(path)), streamEntity(mediaType, length, body)));
	}

	/** POST of a JSON body. */
	public int createResource(String path, String mediaType, JsonNode body) throws IOException {
		return execute(withEntity(new HttpPost(resolve(path)), jsonEntity(mediaType, body)));
	}

	/** POST of a ready-made entity, e.g. a multipart form. */
	public int createResource(String path, HttpEntity entity) throws IOException {
		return execute(withEntity(new HttpPost(resolve(path)), entity));
	}

	/** PUT of a stream; a length of -1 sends it chunked. */
	public int updateResource(String path, String mediaType, long length, InputStream body) throws IOException {
		return execute(withEntity(new HttpPut(resolve(path)), streamEntity(mediaType, length, body)));
	}

	/** PUT of a JSON body. */
	public int updateResource(String path, String mediaType, JsonNode body) throws IOException {
		return execute(withEntity(new HttpPut(resolve(path)), jsonEntity(mediaType, body)));
	}

	/**
	 * DELETE; the media type is sent as the accepted response type unless an Accept header is
	 * configured.
	 */
	public int deleteResource(String path, String mediaType) throws IOException {
		HttpDelete delete = new HttpDelete(resolve(path));
		return execute(delete, mediaType);
	}

	/**
	 * Headers of the latest response; empty before the first call.
	 */
	public Header[] getResponseHeaders() {
		return (response != null) ? response.getAllHeaders() : new Header[0];
	}

	/**
	 * Body of the latest response, or null when it has none. The stream can be read once.
	 */
	public InputStream getResponseStream() throws IOException {
		HttpEntity entity = (response != null) ? response.getEntity() : null;
		return (entity != null) ? entity.getContent() : null;
	}

	/**
	 * Releases the latest response and its connection; the shared HTTP client stays open.
	 */
	@Override
	public void close() throws IOException {
		releaseResponse();
	}

	private int execute(HttpRequestBase request) throws IOException {
		return execute(request, null);
	}

	private int execute(HttpRequestBase request, String accept) throws IOException {
		// The previous response is released first, or its connection would stay out of the pool.
		releaseResponse();
		for (Header header : config.getRequestHeaders()) {
			// setHeader replaces rather than adds, so each configured header is sent once.
			request.setHeader(header);
		}
		// This check runs after the configured headers are set, so a configured Accept wins over
		// the media type passed in.
		if (accept != null && !request.containsHeader("Accept")) {
			request.setHeader("Accept", accept);
		}
		// If execute throws, response stays null, so the next call and close() have nothing to
		// release.
		response = httpClient.execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(request.getMethod() + " " + request.getURI() + " -> " + status);
		}
		return status;
	}

	private void releaseResponse() throws IOException {
		if (response != null) {
			CloseableHttpResponse old = response;
			// The field is cleared before closing, so a failed close leaves no stale response to
			// release again.
			response = null;
			try {
				// Reading what is left lets the connection go back to the pool.
				EntityUtils.consumeQuietly(old.getEntity());
			} finally {
				old.close();
			}
		}
	}

	private String resolve(String path) {
		if (ABSOLUTE_URL.matcher(path).matches()) {
			return path;
		}
		String base = config.getDefaultAddress();
		// Without a default address the path goes out as given, which works only for a full URL.
		if (base == null || base.isEmpty()) {
			return path;
		}
		if (base.endsWith("/") && path.startsWith("/")) {
			return base + path.substring(1);
		}
		if (!base.endsWith("/") && !path.isEmpty() && !path.startsWith("/")) {
			return base + "/" + path;
		}
		return base + path;
	}

	private static HttpRequestBase withEntity(HttpRequestBase request, HttpEntity entity) {
		((HttpEntityEnclosingRequest) request).setEntity(entity);
		return request;
	}

	private static HttpEntity streamEntity(String mediaType, long length, InputStream body) {
		// The stream is read when the request is sent, not here. Since it can be read only once,
		// the body cannot be sent again.
		return new InputStreamEntity(body, length, contentType(mediaType));
	}

	/**
	 * The JSON text is sent as UTF-8 unless the media type names another charset.
	 */
	private static HttpEntity jsonEntity(String mediaType, JsonNode body) {
		ContentType contentType = contentType(mediaType);
		// "application/json" becomes "application/json; charset=UTF-8". "application/json;
		// charset=ISO-8859-1" is kept, and the text is encoded in that charset.
		if (contentType.getCharset() == null) {
			contentType = contentType.withCharset(StandardCharsets.UTF_8);
		}
		return new StringEntity(body.toString(), contentType);
	}

	private static ContentType contentType(String mediaType) {
		// A null media type sends ContentType.APPLICATION_JSON, which already names UTF-8.
		return (mediaType != null) ? ContentType.parse(mediaType) : ContentType.APPLICATION_JSON;
	}
}
