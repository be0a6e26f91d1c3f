package com.ibm.smarts.ca.core.impl.useractions;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the user action storage service.
 */
public class CaUserActionRestClient extends CaRestClient {

    public static final String JSON_FIELD_ID = "id";
    public static final String JSON_FIELD_CONTENT = "smartscontent";
    private static final Logger LOGGER = LoggerFactory.getLogger(CaUserActionRestClient.class);

    /**
     * user action storage related paths
     */
    public static class Paths {
        /**
         * The "~" segment appears to address the calling user rather than a named one.
         */
        public static final String USERS = "/bi/v1/users/~";

        public static String userActionStoragePath(String id) {
            return USERS + "/" + id;
        }

        public static String userActionStoragePath(String id, String itemId) {
            return USERS + "/" + id + "/" + itemId;
        }

    }

    /**
     * @param rccf The rest call context factory.
     * @param requestContext The request context.
     * @param uri The base URI.
     */
    public CaUserActionRestClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
        super(rccf, requestContext, uri);
    }

    /**
     * Retrieves a user action asynchronously
     *
     * @param type the user action type
     * @return a CompletableFuture which contain a JSONObject of a user action fetched. if user action does not exist,
     *         this will contain null.
     */
    public CompletableFuture<JSONObject> getUserActionStoredAsync(String type) {
        String path = CaUserActionRestClient.Paths.userActionStoragePath(type);
        return getAsync(path)
                .thenApply(json -> parseJson(json));
    }

    /**
     * Retrieves a user action asynchronously
     *
     * @param type the user action type
     * @return a CompletableFuture which contains the json blob as String
     */
    public CompletableFuture<String> getUserActionStoredAsyncAsJsonString(String type) {
        final String path = CaUserActionRestClient.Paths.userActionStoragePath(type);
        return getAsync(path);
    }

    /**
     * Returns the first element of the response array or null; a parse failure is logged and also
     * yields null, so callers cannot tell it apart from an absent entry.
     */
    private JSONObject parseJson(String json) {
        // json string contains [ {...json blob...} ].
        try {
            JSONArray jsonArray = JSONArray.parse(json);
            if (jsonArray.isEmpty()) {
                // user action does not exist
                return null;
            }
            return (JSONObject) jsonArray.get(0);
        } catch (IOException e) {
            LOGGER.warn("User action storage failed to parse expected JSON response: " + json);
            return null;
        }
    }

    /**
     * Store a user action asynchronously
     *
     * @param jsonBlob - JSONObject blob to store
     * @param type the user action type
     */
    public void putUserActionStoredAsync(JSONObject jsonBlob, String type) {
        // An existing item is overwritten with PUT on its own path; with no existing item a new
        // one is created with POST on the type path. The lookup blocks, but the write itself is
        // not awaited.
        String itemId = getItemId(type);
        if (itemId != null) {
            String path = CaUserActionRestClient.Paths.userActionStoragePath(type, itemId);
            putAsync(path, jsonBlob.toString());
        } else {
            String path = CaUserActionRestClient.Paths.userActionStoragePath(type);
            postAsync(path, jsonBlob.toString());
        }
    }

    /**
     * Store a user action asynchronously
     *
     * @param json - json blob to store
     * @param type the user action type, similar to getUserActionStoredAsync
     */
    public void putUserActionStoredAsync(String json, String type) {
        String itemId = getItemId(type);
        if (itemId != null) {
            String path = CaUserActionRestClient.Paths.userActionStoragePath(type, itemId);
            putAsync(path, json);
        } else {
            String path = CaUserActionRestClient.Paths.userActionStoragePath(type);
            postAsync(path, json);
        }
    }

    /**
     * Blocks on the asynchronous get. Any failure is logged and treated as "no item", which makes
     * the callers POST a new item or stop deleting.
     */
    private String getItemId(String type) {
        JSONObject currentJsonBlob = null;
        try {
            currentJsonBlob = getUserActionStoredAsync(type).get();
        } catch (Exception e) {

            LOGGER.error("Exception while doing 'get' on user profile service: ", e);
            return null;
        }

        // The id is cast to String, so a non-string id in the stored blob throws
        // ClassCastException.
        if ((currentJsonBlob != null) && (currentJsonBlob.containsKey(JSON_FIELD_ID))) {
            return (String) currentJsonBlob.get(JSON_FIELD_ID);
        } else {
            return null;
        }
    }

    /**
     * Delete a user action
     *
     * @param type the user action type, similar to getUserActionStoredAsync
     */
    public void deleteUserActionStored(String type) {
        String itemId = null;
        // Repeats lookup and delete until no item is returned, so every stored item of the type is
        // removed one at a time. If a delete does not take effect, the same id is found again and
        // the loop does not end.
        do {
            itemId = getItemId(type);
            if (itemId != null) {
                String path = CaUserActionRestClient.Paths.userActionStoragePath(type, itemId);
                delete(path);
            }
        } while (itemId != null);
    }

}
