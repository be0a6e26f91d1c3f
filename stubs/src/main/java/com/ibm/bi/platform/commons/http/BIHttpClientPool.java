// Stand-in for the host platform's HTTP client pool: pooled Apache HttpClient 4.5 clients.
package com.ibm.bi.platform.commons.http;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Hands out HTTP clients that share one connection pool, from {@link #initialize()} until
 * {@link #terminate()}.
 */
public class BIHttpClientPool {

    private PoolingHttpClientConnectionManager connectionManager;

    public void initialize() {
        if (connectionManager == null) {
            connectionManager = new PoolingHttpClientConnectionManager();
        }
    }

    /** A client on the pool; closing it leaves the pool open. */
    public CloseableHttpClient getClient() {
        return HttpClients.custom().setConnectionManager(connectionManager).setConnectionManagerShared(true).build();
    }

    public void terminate() {
        if (connectionManager != null) {
            connectionManager.shutdown();
            connectionManager = null;
        }
    }
}
