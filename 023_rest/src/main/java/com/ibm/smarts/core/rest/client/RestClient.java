/*
 * Wraps a pluggable asynchronous JAX-RS style transport behind blocking and
 * CompletableFuture-returning GET, PUT, POST and DELETE methods, all rooted at one base URI. Each
 * call method creates a MeasuredFuture tied to per-path, per-verb metrics from the request
 * context. It then asks the RestCallContextFactory for a RestCallContext that carries the client's
 * shared headers and cookies, and starts the verb on that context with a LocalInvocationCallback.
 * The callback logs timing and then completes or fails the future, and the blocking variants wait
 * on that future through CompletableFutureHelper. The maybe variants turn a 404
 * ResponseProcessingException into a null result, and QueryParams builds sorted, encoded query
 * strings used in requests and, for GET calls, in metrics keys.
 */
package com.ibm.smarts.core.rest.client;

import static com.ibm.smarts.core.util.ToString.valueString;
import static com.ibm.smarts.core.util.ToString.with;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE;

import com.ibm.smarts.core.api.Handlers;
import com.ibm.smarts.core.async.AsyncMetrics;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.CompletableFutureHelper;
import com.ibm.smarts.core.rest.client.util.JaxRs20Classes.Entity;
import com.ibm.smarts.core.rest.client.util.JaxRs20Classes.InvocationCallback;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ClientErrorException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ProcessingException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ResponseProcessingException;
import com.ibm.smarts.core.util.Ensure;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.RestMetrics;
import com.ibm.smarts.core.util.Timer.Stopwatch;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for issuing REST calls.
 */
public class RestClient implements Handlers, Closeable {


    /**
     * Supplies restMetrics for every call's metrics lookup and is handed to every call context and
     * callback.
     */
    public final RequestContext requestContext;
    protected final static Logger LOGGER = LoggerFactory.getLogger(RestClient.class);
    /**
     * Base URI: it becomes the root of every call context and the prefix of every metrics key
     * built by buildMetricsPath.
     */
    public final String uri;
    /**
     * The same map instance is passed to the factory on every call, so headers added through
     * getHttpHeaders apply to every later request built from it.
     */
    protected final Map<String, List<String>> headers;
    /**
     * Never null: buildCookiesMap turns a null argument into an empty map, and both public
     * constructors pass null, so it starts empty.
     */
    protected final Map<String, NewCookie> setCookies;
    /**
     * Required; the constructor rejects null through Ensure.notNull.
     */
    private final RestCallContextFactory restCallContextFactory;
    public static final String REST_CALL_CONTEXT_FACTORY_KEY = "com.ibm.smarts.rest.restCallContextFactory";

    /**
     * Base for transport call contexts: it holds one call's inputs, numbers the call for log
     * correlation, builds the display URI and the request path, and logs the start of the call.
     * Subclasses are expected to set verb and to call reportCall so that startTime is filled in.
     */
    public static abstract class AbstractRestCallContext<T> implements RestCallContext<T> {
        /**
         * Static, so numbering is shared by every context of every client; the first context gets
         * 1, and the number ties together the START line and the COMPLETED lines of one call in
         * the logs.
         */
        private final static AtomicLong instanceCounter = new AtomicLong();
        public final long instanceNumber;
        public final RequestContext requestContext;
        public final Class<T> klass;
        public final String root; // typically the hostname of the REST-ful host
        public final String path; // notes: subclasses should handle leading and trailing slashes
        public final QueryParams params;
        public final MediaType mediaType;
        public final Map<String, List<String>> headers;
        public final Map<String, NewCookie> setCookies;
        public final MeasuredFuture<T> mf;
        /**
         * Epoch milliseconds, zero until reportCall runs; the callbacks subtract it from the
         * current time to log the elapsed time.
         */
        public long startTime;
        /**
         * Starts empty and getRestUri always prefixes it followed by a space, so a subclass that
         * never sets it produces a display string that starts with a space.
         */
        protected String verb = "";

        public AbstractRestCallContext(RequestContext requestContext, Class<T> klass, MeasuredFuture<T> mf,
                String root, String path, QueryParams params, MediaType mediaType,
                Map<String, List<String>> headers,
                Map<String, NewCookie> setCookies) {
            // An atomic increment, so contexts constructed concurrently on different threads never
            // share a number.
            this.instanceNumber = instanceCounter.incrementAndGet();
            this.requestContext = requestContext;
            this.klass = klass;
            this.mf = mf;
            this.root = root;
            this.path = path;
            this.params = params;
            this.mediaType = mediaType;
            this.headers = headers;
            this.setCookies = setCookies;
        }

        @Override
        public Class<?> getTemplateClass() {
            return klass;
        }

        @Override
        public CompletableFuture<T> getFuture() {
            return mf;
        }

        @Override
        public long instanceNumber() {
            return this.instanceNumber;
        }

        /**
         * Appends to the existing list for the name instead of replacing it, and creates the list
         * on first use. The map changed is the one passed at construction, and RestClient passes
         * the factory its own client-wide map.
         */
        protected void setHeader(String name, String value) {
            List<String> values = headers.get(name);
            if (values == null) {
                values = new ArrayList<>();
                headers.put(name, values);
            }
            values.add(value);
        }

        @Override
        public String getRestUri() {
            StringBuilder sb = new StringBuilder();
            sb.append(verb);
            sb.append(" ");
            sb.append(root);
            if (!root.endsWith("/") && !path.startsWith("/")) {
                sb.append("/");
            }
            sb.append(path);
            if (params != null) {
                sb.append(params.toUrlString());
            }
            String ret = sb.toString();
            return ret;
        }

        @Override
        public Long getStartTime() {
            return startTime;
        }

        /**
         * Parses the argument, not the path field, and adds the query parameters in sorted key
         * order; a URISyntaxException is rethrown as InternalException with this context's
         * toString for diagnosis.
         */
        public String buildPath(String path) {
            try {
                URIBuilder bldr = new URIBuilder(path);
                if (params != null) {
                    params.toUrlString(bldr);
                }
                URI uri = bldr.build();
                String ret = uri.toString();
                return ret;
            }
            catch (URISyntaxException e) {
                throw new InternalException("Could not create URL for path " + valueString(path)
                    + " call-context: " + this, e);
            }
        }

        /**
         * Uses the same format as LocalInvocationCallback's prefix, so context lines and callback
         * lines for one call carry the same number.
         */
        private String messagePrefix() {
            return "[REST call " + this.instanceNumber() + "] ";
        }

        private String messagePrefix(String heading) {
            return messagePrefix() + heading + " ";
        }

        /**
         * startTime is set before the log-level check, so elapsed-time logging in the callbacks
         * works even when debug is off. The body line is skipped for a null or empty body.
         */
        protected void reportCall(String callBody) {
            startTime = System.currentTimeMillis();
            if (LOGGER.isDebugEnabled()) {
                String hdr = "START";
                LOGGER.debug(messagePrefix(hdr) + getRestUri());
                LOGGER.debug(messagePrefix(hdr) + "headers=" + valueString(headers));
                LOGGER.debug(messagePrefix(hdr) + "setCookies=" + valueString(setCookies));
                if (callBody != null && !callBody.isEmpty()) {
                    LOGGER.debug(messagePrefix(hdr) + "body=" + callBody);
                }
            }
        }
    }


    /**
     * Public constructors never take cookies, so setCookies always starts empty for instances
     * built through them.
     */
    public RestClient(RestCallContextFactory rccf, RequestContext requestContext, String uri) {
        this(rccf, requestContext, uri, null);
    }

    public RestClient(RestCallContextFactory rccf, RequestContext requestContext, String uri,
            Map<String, List<String>> headers) {
        this(rccf, requestContext, uri, headers, null);
    }

    /**
     * The header map is copied into a new HashMap, so later changes to this client's map don't
     * reach the caller's map. The copy is shallow, so the value lists are still shared. If the
     * factory is null, the constructor throws, and no half-built client escapes.
     */
    private RestClient(RestCallContextFactory rccf, RequestContext requestContext, String uri,
            Map<String, List<String>> headers, Map<String, NewCookie> setCookies) {
        this.requestContext = requestContext;
        this.uri = uri;
        this.headers = (headers != null) ? new HashMap<>(headers) : new HashMap<>();
        this.setCookies = buildCookiesMap(setCookies);
        Ensure.notNull("RCCF", rccf);
        this.restCallContextFactory = rccf;
    }


    /**
     * A no-op, so the client can be used in try-with-resources without side effects.
     */
    @Override
    public void close() throws IOException {
        // Nothing to release.
    }

    /**
     * A future that reports two measures to AsyncMetrics: the working time, from construction
     * until the future is completed either way, and the time threads spend blocked in either get
     * overload. Waiting through join or getNow is not measured, because only the two get methods
     * are overridden.
     */
    public static class MeasuredFuture<T> extends CompletableFuture<T> {
        private final AsyncMetrics metrics;
        private final long startNanos;

        public MeasuredFuture(AsyncMetrics metrics) {
            this.metrics = metrics;
            // The start is taken at construction, which in every call method here happens just
            // before the call context is built and the request is started.
            this.startNanos = metrics.working.durationStart();
        }

        @Override
        public boolean complete(T value) {
            // Recorded before super.complete, so the metric is updated before any dependent stage
            // runs. It is recorded on every call, even if the future was already done and super
            // returns false.
            metrics.working.durationEndNow(startNanos);
            return super.complete(value);
        }

        @Override
        public boolean completeExceptionally(Throwable ex) {
            // Same ordering as complete: the duration ends before dependents that react to the
            // failure run.
            metrics.working.durationEndNow(startNanos);
            return super.completeExceptionally(ex);
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            // try-with-resources closes the stopwatch whether get returns, is interrupted or
            // throws ExecutionException, so blocked time is always recorded.
            try (Stopwatch sw = metrics.blocked()) {
                return super.get();
            }
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            try (Stopwatch sw = metrics.blocked()) {
                return super.get(timeout, unit);
            }
        }
    }

    /**
     * Outbound HTTP headers for all requests.
     *
     * @return  the map
     */
    public Map<String, List<String>> getHttpHeaders() {
        // Returns the live map, not a copy; changes affect every later request from this client.
        return headers;
    }

    private <T> RestCallContext<T> callContext(Class<T> klass, MeasuredFuture<T> mf, String path,
            QueryParams params) {
        // Defaults the media type to JSON for every caller that does not pass one.
        return callContext(klass, mf, path, params, APPLICATION_JSON_TYPE);
    }

    private <T> RestCallContext<T> callContext(Class<T> klass, MeasuredFuture<T> mf, String path,
            QueryParams params, MediaType mediaType) {
        // The client's base uri becomes the context's root, and the client-wide headers and
        // cookies maps are passed by reference.
        return restCallContextFactory
                .buildRestCallContext(requestContext, klass, mf, uri, path, params, mediaType, headers, setCookies);
    }

    private static String buildMetricsPath(String uri, String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(uri);
        if (!uri.endsWith("/") && !path.startsWith("/")) {
            sb.append("/");
        }
        int paramIdx = path.indexOf('?');
        if (paramIdx == -1) {
            sb.append(path);
        }
        else {
            sb.append(path.substring(0, paramIdx));
        }
        return sb.toString();
    }

    /**
     * Gets {@link RestMetrics.PathMetrics} for specified path.
     * @param path  URI path
     * @return the metrics object for that path
     */
    protected RestMetrics.PathMetrics metricsForPath(String path) {
        // Keys metrics by path only; the PUT, POST, DELETE and streaming calls use this form even
        // when they send query parameters.
        return metricsForPath(path, null);
    }

    /**
     * Gets {@link RestMetrics.PathMetrics} for specified path and query parameters.
     * @param path  URI path
     * @param queryParams the query parameters (may be null)
     * @return the metrics object for that path (and query)
     */
    protected RestMetrics.PathMetrics metricsForPath(String path, QueryParams queryParams) {
        // The query string is a separate argument to forPath, so GET calls with different
        // QueryParams on the same path may be tracked under different entries; a null QueryParams
        // gives a null query.
        String metricsPath = buildMetricsPath(uri, path);
        String queryString = queryParams == null ? null : queryParams.toUrlString();
        RestMetrics.PathMetrics ret = requestContext.restMetrics().forPath(metricsPath, queryString);
        return ret;
    }

    /**
     * Multi-valued query parameters keyed by name.
     */
    public static class QueryParams {
        /**
         * Public and mutable; toUrlString casts every value to String, so a non-String value put
         * here directly makes URL building throw ClassCastException.
         */
        public final Map<String, List<Object>> params = new HashMap<>();

        /**
         * Example: add("tag","a") then add("tag","b","c") leaves tag=[a,b,c], with values kept in
         * call order. Calling it with no values creates an empty list, which contributes nothing
         * to the URL. It returns this, so calls can be chained.
         */
        public QueryParams add(String name, String... values) {
            params.compute(name, (k, v) -> {
                if (v == null) {
                    return Arrays.stream(values).map(sv -> (Object) sv).collect(Collectors.toList());
                }
                v.addAll(Arrays.asList(values));
                return v;
            });
            return this;
        }

        public String toUrlString() {
            try {
                // Starts from an empty URI, so the result holds only the query part, which
                // getRestUri appends right after the path.
                URIBuilder bldr = new URIBuilder("");
                toUrlString(bldr);
                URI uri = bldr.build();
                String ret = uri.toString();
                return ret;
            }
            catch (URISyntaxException e) {
                throw new InternalException("Could not create query URL for empty string", e);
            }
        }

        public String toUrlStringDecoded() {
            String encoded = toUrlString();
            try {
                // Reverses the percent-encoding of toUrlString for readable output; UTF-8 is a
                // charset every Java platform must support, so the catch exists only for the
                // checked signature.
                String ret = URLDecoder.decode(encoded, "UTF-8");
                return ret;
            }
            catch (UnsupportedEncodingException e) {
                throw new InternalException(e, "Unknown encoding");
            }
        }

        public void toUrlString(URIBuilder bldr) {
            // Keys are sorted so the same parameters always give the same string, whatever the
            // HashMap order; this keeps request URLs and GET metrics keys stable. Example: {b:[2],
            // a:[1]} is emitted as a=1 then b=2. Values under one name keep their insertion order.
            Set<String> keySet = params.keySet();
            List<String> keys = new ArrayList<>(keySet);
            Collections.sort(keys);
            for (String key : keys) {
                List<Object> values = params.get(key);
                for (Object value : values) {
                    bldr = bldr.addParameter(key, (String) value);
                }
            }
        }

        @Override
        public String toString() {
            return with(this)
                .field("params", params)
                .get();
        }
    }

    private static Map<String, NewCookie> buildCookiesMap(Map<String, NewCookie> cookies) {
        // Copies the entries into a new HashMap, so later changes to the argument don't reach this
        // client; null gives an empty map.
        Map<String, NewCookie> ret = new HashMap<>();
        if (cookies != null) {
            for (Map.Entry<String, NewCookie> e : cookies.entrySet()) {
                ret.put(e.getKey(), e.getValue());
            }
        }
        return ret;
    }

    protected <T> T get(CompletableFuture<T> mf) {
        // Blocks on the future through the shared helper; how a failed future surfaces to the
        // caller is decided there.
        return CompletableFutureHelper.get(mf);
    }

    private <T> Throwable rebuildException(RestCallContext<T> rcc, Throwable th) {
        // Returns the throwable unchanged, so the callbacks log and complete the future with
        // exactly what the transport reported.
        return th;
    }

    /**
     * Shared logging and failure handling for the response, string and stream callbacks; each
     * anonymous subclass supplies completed and failed and completes the context's future.
     */
    private abstract class LocalInvocationCallback<T> implements InvocationCallback<T> {
        private final RestCallContext<T> rcc;

        public LocalInvocationCallback(RequestContext rc, RestCallContext<T> rcc) {
            this.rcc = rcc;
        }

        @Override
        public Class<?> getTemplateClass() {
            return rcc.getTemplateClass();
        }

        private String messagePrefix() {
            return "[REST call " + rcc.instanceNumber() + "] ";
        }

        private String messagePrefix(String heading) {
            return messagePrefix() + heading + " ";
        }

        /**
         * Elapsed time relies on the context having recorded its start time, as reportCall does.
         * The debug line prints the result's toString, which for an InputStream describes the
         * stream object, not its content.
         */
        protected final void reportCompleted(T t) {
            if (LOGGER.isInfoEnabled()) {
                long endTime = System.currentTimeMillis();
                LOGGER.info(messagePrefix("TIME ELAPSED (SUCCESS)") + (endTime - rcc.getStartTime()) + " ms "
                        + rcc.getRestUri());
            }

            if (LOGGER.isDebugEnabled()) {
                String hdr = "COMPLETED";
                LOGGER.debug(messagePrefix(hdr) + rcc.getRestUri());
                LOGGER.debug(messagePrefix(hdr) + "returned " + t);
            }
        }

        protected final void reportCompletedResponse(Response resp) {
            // The status is read before the level checks because both the info line and the debug
            // line include it.
            int status = resp.getStatus();
            if (LOGGER.isInfoEnabled()) {
                long endTime = System.currentTimeMillis();
                LOGGER.info(messagePrefix("TIME ELAPSED (SUCCESS)") + (endTime - rcc.getStartTime()) + " ms "
                        + status + " " + rcc.getRestUri());
            }

            if (LOGGER.isDebugEnabled()) {
                MultivaluedMap<String, Object> headers = resp.getMetadata();
                Object entity = resp.getEntity();

                // The body is logged only when the entity object is already a String; any other
                // entity is logged as null, and the stream is never read here.
                String body = null;
                if (entity != null && entity instanceof String) {
                    body = (String) entity;
                }

                String hdr = "COMPLETED";
                LOGGER.debug(messagePrefix(hdr) + status + " " + rcc.getRestUri());
                LOGGER.debug(messagePrefix(hdr) + "response=" + valueString(resp));
                LOGGER.debug(messagePrefix(hdr) + "headers=" + valueString(headers));
                LOGGER.debug(messagePrefix(hdr) + "body=" + body);
            }
        }

        /**
         * Logs the elapsed time at info and the exception at debug; it does not change the future,
         * which handleException completes afterwards.
         */
        protected final void reportFailed(Throwable th) {
            if (LOGGER.isInfoEnabled()) {
                long endTime = System.currentTimeMillis();
                LOGGER.info(messagePrefix("TIME ELAPSED (FAILED)") + (endTime - rcc.getStartTime()) + " ms "
                        + rcc.getRestUri());
            }

            if (LOGGER.isDebugEnabled()) {
                String hdr = "COMPLETED FAILED";
                LOGGER.debug(messagePrefix(hdr) + rcc.getRestUri() + ": exception: " + th);
            }
        }

        protected final void handleException(Throwable th) {
            // Order matters: the failure is logged before the future is completed, so log lines
            // come before any dependent stage reacts. The future is the MeasuredFuture, so
            // completing it also ends the working-time metric.
            Throwable newTh = rebuildException(rcc, th);
            reportFailed(newTh);
            rcc.getFuture().completeExceptionally(newTh);
        }
    }

    /**
     * Treats any Response the transport delivers to completed as success; the status is only
     * logged here, so whether a non-2xx status arrives through completed or through failed is up
     * to the call context.
     */
    private InvocationCallback<Response> callback_response(RestCallContext<Response> rcc) {
        return new LocalInvocationCallback<Response>(requestContext, rcc) {
            @Override
            public void completed(Response t) {
                // Reporting before completing keeps the completion log ahead of dependent stages,
                // which may run on this thread inside complete.
                reportCompletedResponse(t);
                rcc.getFuture().complete(t);
            }

            @Override
            public void failed(Throwable th) {
                handleException(th);
            }
        };
    }

    /**
     * String-typed callback: the result is logged at debug and passed on as is.
     */
    private InvocationCallback<String> callback_string(RestCallContext<String> rcc) {
        return new LocalInvocationCallback<String>(requestContext, rcc) {
            @Override
            public void completed(String t) {
                reportCompleted(t);
                rcc.getFuture().complete(t);
            }

            @Override
            public void failed(Throwable th) {
                handleException(th);
            }
        };
    }

    /**
     * The stream is passed to the future's consumer without being read or closed here.
     */
    private InvocationCallback<InputStream> callback_inputStream(RestCallContext<InputStream> rcc) {
        return new LocalInvocationCallback<InputStream>(requestContext, rcc) {
            @Override
            public void completed(InputStream t) {
                reportCompleted(t);
                rcc.getFuture().complete(t);
            }

            @Override
            public void failed(Throwable th) {
                handleException(th);
            }
        };
    }

    /**
     * Encodes a value as one path segment: UTF-8, with a space as %20.
     */
    public static String encodePathSegment(String value) {
        // URLEncoder form-encodes a space as "+" and a literal plus as "%2B", so replacing "+"
        // changes only spaces. Example: "a b+c" becomes "a%20b%2Bc".
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static String getJson(Response resp) {
        // No reading or conversion is done: the result is non-null only when the entity object is
        // already a String.
        Object entity = resp.getEntity();
        String ret;
        if (entity != null && entity instanceof String) {
            ret = (String) entity;
        }
        else {
            ret = null;
        }
        return ret;
    }

    public Response getResponse(String path) throws ClientErrorException {
        // Blocking form of getAsyncResponse with no query parameters.
        CompletableFuture<Response> cf = getAsyncResponse(path);
        return get(cf);
    }

    public Response getResponse(String path, String trustedServiceId) throws ClientErrorException {
        // Always takes the trusted overload of the context's get, passing the id through even when
        // it is null.
        CompletableFuture<Response> cf = getTrustedAsyncResponse(path, null, trustedServiceId);
        return get(cf);
    }

    public String get(String path) throws ClientErrorException {
        // Passes a null query, which later becomes a null trusted id, so the plain get on the
        // context is used.
        return get(path, null);
    }

    /**
     * Accesses remote REST-full resource with HTTP GET method.
     * If HTTP 404 response is returned, null is returned, i.e. method returns null instead of throwing an exception.
     */
    public String maybeGet(String path) throws ClientErrorException {
        // The 404-to-null mapping is applied to the future before blocking, so the caller gets
        // null instead of an exception.
        return maybeGet(path, null);
    }

    public String get(String path, QueryParams queryParams) {
        // Blocks on the future; failures surface as the helper reports them.
        CompletableFuture<String> cf = getAsync(path, queryParams);
        return get(cf);
    }

    /**
     * Accesses remote REST-full resource with HTTP GET method.
     * If HTTP 404 response is returned, null is returned, i.e. method returns null instead of throwing an exception.
     */
    public String maybeGet(String path, QueryParams queryParams) {
        CompletableFuture<String> cf = maybeGetAsync(path, queryParams);
        return get(cf);
    }

    public Response getResponse(String path, QueryParams queryParams) {
        // Blocking GET returning the full Response, with query parameters included in both the
        // request and the metrics key.
        return get(getAsyncResponse(path, queryParams));
    }

    public CompletableFuture<Response> getAsyncResponse(String path) {
        return getAsyncResponse(path, null);
    }

    public CompletableFuture<Response> getAsyncResponse(String path, QueryParams queryParams) {
        // The future is created and returned after the request is started; if the transport calls
        // back on the same thread, the returned future may already be complete.
        MeasuredFuture<Response> ret = new MeasuredFuture<>(metricsForPath(path, queryParams).get);
        RestCallContext<Response> rcc =
                callContext(Response.class, ret, path, queryParams);
        rcc.get(callback_response(rcc));
        return ret;
    }

    public CompletableFuture<Response> getTrustedAsyncResponse(String path, QueryParams queryParams, String trustedServiceId) {
        // Same flow as getAsyncResponse, except that the trusted overload is always used.
        MeasuredFuture<Response> ret = new MeasuredFuture<>(metricsForPath(path, queryParams).get);
        RestCallContext<Response> rcc =
                callContext(Response.class, ret, path, queryParams);
        rcc.get(callback_response(rcc), trustedServiceId);
        return ret;
    }

    public CompletableFuture<String> getAsync(String path) {
        // Convenience overload: no query and no trusted id.
        return getAsync(path, null);
    }

    /**
     * Accesses remote REST-full resource with HTTP GET method.
     * If HTTP 404 response is returned, null is returned, i.e. method returns null instead of throwing an exception.
     */
    public CompletableFuture<String> maybeGetAsync(String path) {
        return maybeGetAsync(path, null);
    }

    /**
     * Accesses remote REST-full resource with HTTP GET method.
     * If HTTP 404 response is returned, null is returned, i.e. method returns null instead of throwing an exception.
     */
    public CompletableFuture<String> maybeGetAsync(String path, QueryParams queryParams) {
        // The returned future is a new dependent stage, not the MeasuredFuture, so time spent
        // waiting on it is not recorded as blocked time.
        CompletableFuture<String> f = getAsync(path, queryParams);
        return nullForHttpNotFound(f);
    }

    public CompletableFuture<String> getAsync(String path, QueryParams queryParams) {
       // A null trusted id selects the plain get in the three-argument overload.
       return getAsync(path, queryParams, null);
    }

    public CompletableFuture<String> getAsync(String path, QueryParams queryParams, String trustedServiceId) {
        MeasuredFuture<String> ret = new MeasuredFuture<>(metricsForPath(path, queryParams).get);
        RestCallContext<String> rcc =
                callContext(String.class, ret, path, queryParams);
        // isBlank treats null, "" and whitespace-only ids alike, so all of them use the plain get.
        if (StringUtils.isBlank(trustedServiceId)) {
            rcc.get(callback_string(rcc));
        } else {
            rcc.get(callback_string(rcc), trustedServiceId);
        }
        return ret;
    }

    public InputStream getStreaming(String path) {
        // Blocks until the stream is available; the stream is not read here.
        CompletableFuture<InputStream> cf = getStreamingAsync(path);
        return get(cf);
    }

    public CompletableFuture<InputStream> getStreamingAsync(String path) {
        // Streaming GET takes no query parameters, so metrics are keyed by path only.
        MeasuredFuture<InputStream> ret =
                new MeasuredFuture<>(metricsForPath(path).get);
        RestCallContext<InputStream> rcc =
                callContext(InputStream.class, ret, path, null);
        rcc.get(callback_inputStream(rcc));
        return ret;
    }

    public String put(String path, String body) throws ClientErrorException {
        CompletableFuture<String> cf = putAsync(path, body);
        return get(cf);
    }

    public CompletableFuture<String> putAsync(String path, String body) {
        // PUT metrics use the path-only key.
        MeasuredFuture<String> ret =
                new MeasuredFuture<>(metricsForPath(path).put);
        RestCallContext<String> rcc =
                callContext(String.class, ret, path, null);
        // The body string is always sent as a JSON entity, and no trusted id is used.
        rcc.put(Entity.entity(body, MediaType.APPLICATION_JSON_TYPE), callback_string(rcc));
        return ret;
    }

    public Response putResponse(String path, String body) throws ClientErrorException {
        // A null trusted id selects the plain put.
        CompletableFuture<Response> cf = putAsyncResponse(path, body, null);
        return get(cf);
    }

    public Response putResponse(String path, String body, String trustedServiceId) throws ClientErrorException {
        CompletableFuture<Response> cf = putAsyncResponse(path, body, trustedServiceId);
        return get(cf);
    }

    /**
     * Unlike getAsync, this checks only for null, so an empty or blank id still goes to the
     * trusted put overload.
     */
    public CompletableFuture<Response> putAsyncResponse(String path, String body, String trustedServiceId) {
        MeasuredFuture<Response> ret =
                new MeasuredFuture<>(metricsForPath(path).put);
        RestCallContext<Response> rcc =
                callContext(Response.class, ret, path, null);
        if (trustedServiceId == null) {
            rcc.put(Entity.entity(body, MediaType.APPLICATION_JSON_TYPE), callback_response(rcc));
        } else {
            rcc.put(Entity.entity(body, MediaType.APPLICATION_JSON_TYPE), callback_response(rcc), trustedServiceId);
        }
        return ret;
    }

    public Response putResponse(String path, String body, QueryParams queryParams) {
        // Blocks inside the method. The query parameters are sent with the request, but the
        // metrics key is built from the path alone.
        MeasuredFuture<Response> ret =
                new MeasuredFuture<>(metricsForPath(path).put);
        RestCallContext<Response> rcc =
                callContext(Response.class, ret, path, queryParams);
        rcc.put(Entity.entity(body, MediaType.APPLICATION_JSON_TYPE), callback_response(rcc));
        return get(ret);
    }

    public Response postResponse(String path, String body) throws ClientErrorException {
        // A null QueryParams is passed on, so the request has no query.
        return postResponse(path, body, null);
    }

    public Response postResponse(String path, String body, QueryParams queryParams) throws ClientErrorException {
        // Blocks on the JSON POST future.
        CompletableFuture<Response> cf = postAsyncResponse(path, body, queryParams);
        return get(cf);
    }

    public CompletableFuture<Response> postAsyncResponse(String path, String body) {
        // Passes a null query to the JSON overload.
        return postAsyncResponse(path, body, null);
    }

    public CompletableFuture<Response> postAsyncResponse(String path, String body, QueryParams queryParams) {
        // The argument is a MediaType, so this call resolves to the generic entity overload, not
        // the String trustedServiceId overload.
        return postAsyncResponse(path, body, queryParams, APPLICATION_JSON_TYPE);
    }

    /**
     * The trusted id is always passed to the trusted post overload, even when it is null; no blank
     * check is made here.
     */
    public CompletableFuture<Response> postAsyncResponse(String path, String body, QueryParams queryParams, String trustedServiceId) {
        MeasuredFuture<Response> ret =
                new MeasuredFuture<>(metricsForPath(path).post);
        RestCallContext<Response> rcc =
                callContext(Response.class, ret, path, queryParams, APPLICATION_JSON_TYPE);
        // The entity is always JSON, and the context is built with the same media type.
        rcc.post(Entity.entity(body, MediaType.APPLICATION_JSON_TYPE), callback_response(rcc), trustedServiceId);
        return ret;
    }

    /**
     * The entity can be any object; the same mediaType is used for the context and for the entity,
     * so both carry the same type.
     */
    public <T> CompletableFuture<Response> postAsyncResponse(String path, T entity, QueryParams queryParams, MediaType mediaType) {
        MeasuredFuture<Response> ret =
                new MeasuredFuture<>(metricsForPath(path).post);
        RestCallContext<Response> rcc =
                callContext(Response.class, ret, path, queryParams, mediaType);
        rcc.post(Entity.entity(entity, mediaType), callback_response(rcc));
        return ret;
    }

    public String post(String path, String body) throws ClientErrorException {
        // Plain JSON POST with no query and no trusted id.
        CompletableFuture<String> cf = postAsync(path, body);
        return get(cf);
    }

    public String post(String path, String body, String trustedServiceId) throws ClientErrorException {
        // No query and a JSON entity; the trusted id is checked for blankness downstream.
        CompletableFuture<String> cf = postAsync(path, body, null, APPLICATION_JSON_TYPE, trustedServiceId);
        return get(cf);
    }

    public CompletableFuture<String> postAsync(String path, String body) {
        // A null query flows into the JSON overload.
        return postAsync(path, body, null);
    }

    public CompletableFuture<String> postAsync(String path, String body, QueryParams queryParams) {
        // Passing the MediaType constant selects the generic overload, with no trusted id.
        return postAsync(path, body, queryParams, APPLICATION_JSON_TYPE);
    }

    public <T> CompletableFuture<String> postAsync(String path, T entity, QueryParams queryParams, MediaType mediaType) {
        // A null trusted id selects the plain post.
        return postAsync(path, entity, queryParams, mediaType, null);
    }

    public <T> CompletableFuture<String> postAsync(String path, T entity, QueryParams queryParams, MediaType mediaType, String trustedServiceId) {
        MeasuredFuture<String> ret = new MeasuredFuture<>(metricsForPath(path).post);
        RestCallContext<String> rcc = callContext(String.class, ret, path, queryParams, mediaType);
        // As in getAsync, null, empty and whitespace-only ids all use the plain post.
        if (StringUtils.isBlank(trustedServiceId)) {
            rcc.post(Entity.entity(entity, mediaType), callback_string(rcc));
        } else {
            rcc.post(Entity.entity(entity, mediaType), callback_string(rcc), trustedServiceId);
        }
        return ret;
    }

    public Response deleteResponse(String path) throws ClientErrorException {
        // Passes a null trusted id, which the context's delete receives as is.
        return deleteResponse(path, null);
    }

    public Response deleteResponse(String path, String trustedServiceId) throws ClientErrorException {
        // No query parameters.
        return deleteResponse(path, null, trustedServiceId);
    }

    public Response deleteResponse(String path, QueryParams params, String trustedServiceId) throws ClientErrorException {
        // Blocks on the Response-typed DELETE.
        CompletableFuture<Response> cf = deleteAsyncResponse(path, params, trustedServiceId);
        return get(cf);
    }

    public CompletableFuture<Response> deleteAsyncResponse(String path, QueryParams params, String trustedServiceId) {
        // DELETE metrics use the path-only key; the query is passed only to the context.
        MeasuredFuture<Response> ret = new MeasuredFuture<>(metricsForPath(path).delete);
        RestCallContext<Response> rcc = callContext(Response.class, ret, path, params);
        // Always takes the trusted delete overload, passing the id through even when it is null.
        rcc.delete(callback_response(rcc), trustedServiceId);
        return ret;
    }

    public String delete(String path) throws ClientErrorException {
        // No query parameters.
        return delete(path, null);
    }

    /**
     * Accesses remote REST-full resource with HTTP DELETE method.
     * If HTTP 404 response is returned, null is returned, i.e. method returns null instead of throwing an exception.
     */
    public String maybeDelete(String path) throws ClientErrorException {
        // Null query; a 404 becomes a null result.
        return maybeDelete(path, null);
    }

    public String delete(String path, QueryParams params) throws ClientErrorException {
        // Blocks on the string DELETE; a 404 fails here rather than giving null.
        CompletableFuture<String> cf = deleteAsync(path, params);
        return get(cf);
    }

    public String maybeDelete(String path, QueryParams params) throws ClientErrorException {
        // The 404 mapping is applied before blocking, so a missing resource returns null.
        CompletableFuture<String> cf = maybeDeleteAsync(path, params);
        return get(cf);
    }

    public CompletableFuture<String> deleteAsync(String path) {
        // Convenience overload without query parameters.
        return deleteAsync(path, null);
    }

    public CompletableFuture<String> deleteAsync(String path, QueryParams queryParams) {
        MeasuredFuture<String> ret =
                new MeasuredFuture<>(metricsForPath(path).delete);
        RestCallContext<String> rcc = callContext(String.class, ret, path, queryParams);
        // Always the plain delete; this path has no trusted id.
        rcc.delete(callback_string(rcc));
        return ret;
    }

    /**
     * Accesses remote REST-full resource with HTTP DELETE method.
     * If HTTP 404 response is returned, null is returned, i.e. method returns null instead of throwing an exception.
     */
    public CompletableFuture<String> maybeDeleteAsync(String path) {
        // Null query; the 404 mapping is applied by the two-argument overload.
        return maybeDeleteAsync(path, null);
    }

    /**
     * Accesses remote REST-full resource with HTTP DELETE method.
     * If HTTP 404 response is returned, null is returned, i.e. method returns null instead of throwing an exception.
     */
    public CompletableFuture<String> maybeDeleteAsync(String path, QueryParams queryParams) {
        // Like maybeGetAsync, this returns a dependent future, not the MeasuredFuture.
        CompletableFuture<String> f = deleteAsync(path, queryParams);
        return nullForHttpNotFound(f);
    }

    private <T> CompletableFuture<T> nullForHttpNotFound(CompletableFuture<T> f) {
        // 404 is the only status mapped to null by the maybe methods.
        return nullForHttpStatus(f, 404);
    }

    private <T> CompletableFuture<T> nullForHttpStatus(CompletableFuture<T> f, int... statuses) {
        // Example with statuses {404}: a ResponseProcessingException whose response has status 404
        // yields null, while status 500 is rethrown. The type check applies to the failure as
        // delivered, and a CompletionException wrapping a ResponseProcessingException is not
        // unwrapped. An empty statuses array maps nothing. Failures are rethrown as
        // CompletionException, without double-wrapping, so the returned future fails with them.
        CompletableFuture<T> ret = f.exceptionally(e -> {
            if (e instanceof ResponseProcessingException) {
                ResponseProcessingException rpe = (ResponseProcessingException) e;
                int respStatus = rpe.getResponse().getStatus();
                for (int status : statuses) {
                    if (status == respStatus) {
                        return null;
                    }
                }
            }
            // any other failure is propagated to the returned future
            throw (e instanceof CompletionException) ? (CompletionException) e : new CompletionException(e);
        });
        return ret;
    }


    /**
     * Performs one REST call for the client. Each verb method starts the request and reports the
     * outcome through the callback. RestClient ignores the Future these methods return and relies
     * on getFuture and the callback instead.
     */
    public static interface RestCallContext<T> {
        /**
         * Gets the CompletableFuture for this call's return value.
         *
         * @return  the CompletableFuture
         */
        CompletableFuture<T> getFuture();

        /**
         * The trusted overloads carry a service id alongside the callback; the client picks
         * between plain and trusted forms as described at each call site.
         */
        Future<T> get(InvocationCallback<T> callback);

        Future<T> get(InvocationCallback<T> callback, String trustedServiceId);

        Future<T> put(Entity<?> entity, InvocationCallback<T> callback);

        Future<T> put(Entity<?> entity, InvocationCallback<T> callback, String trustedServiceId);

        Future<T> post(Entity<?> entity, InvocationCallback<T> callback);

        Future<T> post(Entity<?> entity, InvocationCallback<T> callback, String trustedServiceId);

        Future<T> delete(InvocationCallback<T> callback);

        Future<T> delete(InvocationCallback<T> callback, String trustedServiceId);

        /**
         * Used by the callbacks in every completion and failure log line.
         */
        String getRestUri();

        /**
         * Read by the callbacks to compute the elapsed milliseconds they log.
         */
        Long getStartTime();

        ProcessingException buildException(Response response);

        /**
         * Gets this REST call's instance number.
         *
         * @return  the instance number
         */
        long instanceNumber();

        /**
         * Exposed to callbacks through LocalInvocationCallback.getTemplateClass;
         * AbstractRestCallContext returns the result class it was built with.
         */
        Class<?> getTemplateClass();
    }

    /**
     * Called once per request by callContext, receiving the client's request context, base URI as
     * root, shared header and cookie maps, and the future the callback will complete.
     */
    public static interface RestCallContextFactory {

        <T> RestCallContext<T> buildRestCallContext(RequestContext requestContext, Class<T> klass, MeasuredFuture<T> mf,
                String root, String path, QueryParams params, MediaType mediaType,
                Map<String, List<String>> headers, Map<String, NewCookie> setCookies);
    }
}
