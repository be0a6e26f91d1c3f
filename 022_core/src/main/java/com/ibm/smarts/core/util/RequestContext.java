/*
 * Holds the state that travels with one request: the Request itself, a fresh RequestMetrics, and
 * attributes kept out of the request's serialized form. Every locale and credentials constructor
 * builds a Request and passes it to the Request constructor. That constructor copies the request's
 * identity fields and, when the debug flag is on, registers the metrics under the request UUID.
 * The copy constructor instead copies the Request and attributes but starts with new, empty
 * metrics.
 */
package com.ibm.smarts.core.util;

import com.ibm.smarts.core.api.IAssetPermissions;
import com.ibm.smarts.core.api.ICredentials;
import com.ibm.smarts.core.async.AsyncMetrics;
import com.ibm.smarts.core.i18n.NLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RequestContext {

    public final Request request;

    // Only the request context, not the request, should hold the metrics.
    public final RequestMetrics requestMetrics = new RequestMetrics();

    // Attributes which are not part of the canonical form of the request
    public final Map<String, Object> contextAttributes = new HashMap<>();

    /**
     * Static, so nextCallId numbers are shared across all contexts rather than counted per
     * request; the first call returns 1.
     */
    private static final AtomicLong callCounter = new AtomicLong(0);

    // membership copied from request

    public final UUID uuid;

    public final Locale locale;

    public final Locale productLocale;

    public final IAssetPermissions permissions;

    public final boolean isTracing;

    public ICredentials getCredentials() { return request.credentials; }

    /**
     * Writes straight into the Request's field, so every context built on that same Request object
     * sees the new credentials; a context from the copy constructor has its own Request and does
     * not.
     */
    public static void setCredentials( RequestContext rc, ICredentials creds){
        rc.request.credentials = creds;
    }

    public long nextCallId() {
        return callCounter.incrementAndGet();
    }

    // Debug-only cache of request metrics per request UUID
    public static boolean __debug_cacheInstances = false;

    /**
     * Filled only while __debug_cacheInstances is true; each list gathers the metrics of every
     * context built from a Request with that UUID, and the constructor locks the list while
     * adding.
     */
    public static final ConcurrentHashMap<UUID, List<RequestMetrics>> __debug_instanceCache = new ConcurrentHashMap<>();

    public static void __debug_clearCache() {
        __debug_instanceCache.clear();
    }

    /**
     * Returns the live cached list, or a new empty list that is not stored when the UUID has no
     * entry.
     */
    public static List<RequestMetrics> __debug_get(UUID uuid){
        List<RequestMetrics> ret = __debug_instanceCache.get(uuid);
        if (ret == null) { ret = new ArrayList<>(); }
        return ret;
    }

    /**
     * The Request is copied, but contextAttributes receives the same value references through
     * putAll, requestMetrics starts empty, and this path never adds to the debug cache.
     */
    public RequestContext(RequestContext rc){
        // this is in order of the fields
        this.request = new Request(rc.request);
        this.contextAttributes.putAll(rc.contextAttributes);
        this.uuid = rc.uuid;
        this.locale = rc.locale;
        this.productLocale = rc.productLocale;
        this.permissions = rc.permissions;
        this.isTracing = rc.isTracing;
    }

    public RequestContext(Request request) {
        // Checked only when assertions are enabled; otherwise a null request fails with a
        // NullPointerException when request.uuid is read.
        assert (request != null);
        this.request = request;
        // this is in order of the fields
        this.uuid = request.uuid;
        this.locale = request.locale;
        this.productLocale = request.productLocale;
        this.permissions = request.permissions;
        this.isTracing = request.isTracing;
        if (__debug_cacheInstances) {
            List<RequestMetrics> list = __debug_instanceCache.computeIfAbsent(uuid, k -> new ArrayList<>());
            synchronized(list) {
                list.add(requestMetrics);
            }
        }
    }

    public RequestContext(Locale locale, Locale productLocale) {
        this(new Request(locale, productLocale, null, null, false));
    }
    public RequestContext(Locale locale, Locale productLocale, boolean isTracing) {
        this(new Request(locale, productLocale, null, null, isTracing));
    }

    public RequestContext(Locale locale, Locale productLocale, ICredentials credentials, IAssetPermissions permissions) {
        this(new Request(locale, productLocale, credentials, permissions, false));
    }
    public RequestContext(Locale locale,  Locale productLocale, ICredentials credentials, IAssetPermissions permissions, boolean isTracing) {
        this(new Request(UUID.randomUUID(), locale, productLocale, credentials, permissions, isTracing));
    }
    public RequestContext(UUID uuid, Locale locale, Locale productLocale, ICredentials credentials, IAssetPermissions permissions, boolean isTracing) {
        this(new Request(uuid, locale, productLocale, credentials, permissions, isTracing));
    }

    @Override
    public String toString() {
        return ToString
                .with(this)
                .field("request", this.request)
                .get();
    }

    public AsyncMetrics asyncMetrics() {
        return requestMetrics.asyncMetrics;
    }

    public StoreMetrics storeMetrics() {
        return requestMetrics.storeMetrics;
    }

    public RestMetrics restMetrics() {
        return requestMetrics.restMetrics;
    }

    /**
     * The bundle is looked up by the request's locale string, e.g. a Locale of en_US gives the key
     * "en_US".
     */
    public <T extends NLS> T messages(Class<?> clazz) {
        T ret = NLS.get(clazz, request.locale.toString());
        return ret;
    }

    public void setAttribute(String name, Object value) {
        contextAttributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return contextAttributes.get(name);
    }

    public void removeAttribute(String name) {
        contextAttributes.remove(name);
    }

    /**
     * Unlike contextAttributes, request attributes are written out by RequestJsonHelper.toJson and
     * restored by fromJson.
     */
    public void setRequestAttribute(String name, Object value) {
        request.setAttribute(name, value);
    }

    public Object getRequestAttribute(String name) {
        return request.getAttribute(name);
    }

    public void removeRequestAttribute(String name) {
        request.removeAttribute(name);
    }

    @Deprecated
    public Map<String, List<String>> getHttpHeaders(){
        return request.getHttpHeaders();
    }
}
