// Stand-in for the host platform's REST client factory: clients sharing one Apache HttpClient 4.5 pool.
package com.ibm.bi.rest;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Makes {@link RESTClient}s that share one pooled HTTP client. Cookie handling is off in the shared
 * client, so one user's cookies never reach another's call; each call sends its config's headers.
 */
public class RESTClientFactory {

    private static final RESTClientFactory INSTANCE = new RESTClientFactory();

    private CloseableHttpClient httpClient;

    public static RESTClientFactory getInstance() {
        return INSTANCE;
    }

    /** Builds the shared HTTP client; later calls keep the first one. */
    public synchronized void startup() {
        if (httpClient == null) {
            PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();
            pool.setMaxTotal(100);
            pool.setDefaultMaxPerRoute(20);
            httpClient = HttpClients.custom().setConnectionManager(pool).disableCookieManagement().build();
        }
    }

    public RESTClient getClient(RESTClientConfig config) {
        startup();
        return new RESTClient(httpClient, config);
    }

    /** A client sending the request's headers and cookies. */
    public RESTClient getClient(HttpServletRequest request) {
        return getClient(new RESTClientConfig(request));
    }
}
