/*
 * Keeps a REST client and, when asked, replaces a request context's credentials with a Credentials
 * object built from fixed user and tenant ID values.
 */
package com.ibm.smarts.ca.core.impl;

import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.api.Credentials;
import com.ibm.smarts.core.api.ICredentials;
import com.ibm.smarts.core.util.RequestContext;

public class CaCredentialsHelper {
    
    @SuppressWarnings("unused")
    private final CaRestClient client;

    public CaCredentialsHelper(CaRestClient client) {
        this.client = client;
    }
    
    @Deprecated
    public void setCredentials(RequestContext rc) {
        String userId = "";      
        String tenantId = "";
        
        ICredentials newCreds = new Credentials(userId, tenantId);
        // The static setter is given the caller's context, so the new credentials apply to that
        // same request context.
        RequestContext.setCredentials(rc, newCreds);
    }

}
