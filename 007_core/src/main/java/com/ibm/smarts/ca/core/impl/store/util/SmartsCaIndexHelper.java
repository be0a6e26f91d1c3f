package com.ibm.smarts.ca.core.impl.store.util;

import com.ibm.smarts.ca.core.impl.search.CaSearchClient;
import com.ibm.smarts.core.resource.ResourceHelper;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;

import javax.ws.rs.WebApplicationException;

/**
 * Helper to create a CA index
 */
public final class SmartsCaIndexHelper {

    private static final String SCHEMA_RESOURCE_BASE_PATH = "/com/ibm/smarts/ca/search/";

    private final CaSearchClient client;

    /**
     * @param client CA search REST client
     */
    public SmartsCaIndexHelper(CaSearchClient client) {
        this.client = client;
    }

    /**
     * Creates the index with the given name only if it does not already exist
     * @param index Index name
     * @param schemaResName Schema resource name
     */
    public void createIndexIfAbsent(String index, String schemaResName) {

        // Checking first avoids loading the schema resource when the index is already there; a
        // concurrent creator can still win the race, which the 409 handling below absorbs.
        if (client.indexExists(index)) {
            // Index exists;
            return;
        }

        try {
            // The resource name is appended without a separator, so it must not start with a
            // slash; for example "x.json" resolves to "/com/ibm/smarts/ca/search/x.json".
            final String schemaResPath = SCHEMA_RESOURCE_BASE_PATH.concat(schemaResName);
            final String schema = ResourceHelper.stringFromResource(schemaResPath);
            client.createIndex(schema);
        } catch (JaxRs20Exceptions.ProcessingException ex) {
            // A 409 (conflict) answer from CA is ignored, other errors are propagated.
            final Throwable cause = ex.getCause();
            if (cause instanceof WebApplicationException) {
                final WebApplicationException webAppEx = (WebApplicationException) cause;
                // A 409 means the index appeared between the existence check and the create call,
                // so the goal of the method is already met.
                if (webAppEx.getResponse().getStatus() == 409) {
                    return;
                }
            }

            // Anything other than a wrapped 409, including a cause that is not a
            // WebApplicationException, is rethrown unchanged.
            throw ex;
        }
    }

}
