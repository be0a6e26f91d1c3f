package com.ibm.smarts.ca.core.impl.userprofile;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;

/**
 * Calls the user profile service to get user info like capabilities and user profile settings.
 */
public class CaUserProfileServiceRestClient extends CaRestClient{

    /**
     * User profile service related paths.
     */
     public static class Paths {
        /**
         * Unlike the user actions path, this one ends in "/" so the info type can be appended
         * directly.
         */
        public static final String USERS = "/bi/v1/users/~/";
        public static final String CAPABILITIES = "capabilities";
        public static final String USER_PROFILE_SETTINGS = "user_profile_settings";

        private Paths() { }

        public static String getPath(String infoType) {
            return USERS + infoType;
        }
    }

    /**
     * Json Response types.
     */
    public static class ResponseType {
        public static final String USER_CAPABILITIES = "userCapabilities";

        private ResponseType() { }
    }

    /**
     * Relevant user capabilities.
     */
    public static class Capabilities {
        private static final String CAN_AUTHOR_DASHBOARD = "canAuthorDashboard";
        private static final String CAN_USE_ASSISTANT = "canUseAssistant";
        private static final String CAN_LEARN_FROM_PROD_USAGE = "canLearnFromProductUsage";

        private Capabilities() { }
    }

    /**
     * Enum to store the fieldnames of different types of learning.
     */
    public enum LearningTypes {
        IMPLICIT_LEARNING("implicit_learning");

        private String value;

        LearningTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * @param rccf The rest call context factory.
     * @param requestContext The request context.
     * @param uri The base URI.
     */
    public CaUserProfileServiceRestClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
        super(rccf, requestContext, uri);
    }

    /**
     * Retrieves user info from the user profile service.
     * @param infoType Type of information being requested - such as capabilities
     * @return A JSONArray containing information about of the requested infoType.
     * If no user info exists, this will contain an empty JSONArray.
     */
    public JSONArray getUserInfo(String infoType) {
        final CompletableFuture<JSONArray> future = getUserInfoAsync(infoType);
        // Blocks on the asynchronous call; how get handles failures is defined in the base client.
        return get(future);
    }

    /**
     * Retrieves user info asynchronously
     * @param infoType type of info being requested.
     * If no user info exists, this will contain an empty JSONArray.
     */
    public CompletableFuture<JSONArray> getUserInfoAsync(String infoType) {
        // The body is always read under the "userCapabilities" key, whatever info type was
        // requested.
        return getAsync(Paths.getPath(infoType)).thenApply(jsonResponse -> parseResponse(jsonResponse,
                ResponseType.USER_CAPABILITIES));
    }

    /**
     * Retrieves user profile settings from the user profile service.
     * @param infoType Type of information being requested - such as user_profile_settings
     * @return A JSONObject containing information about of the requested infoType.
     * If no user info exists, this will contain an empty JSONObject.
     */
    public JSONObject getUserProfileSettings(String infoType) {
        final CompletableFuture<JSONObject> future = getUserProfileSettingsAsync(infoType);
        return get(future);
    }

    /**
     * Retrieves user profile settings asynchronously
     * @param infoType type of info being requested.
     * If no user info exists, this will contain an empty JSONObject.
     */
    public CompletableFuture<JSONObject> getUserProfileSettingsAsync(String infoType) {
        return getAsync(Paths.getPath(infoType)).thenApply(jsonResponse -> parseUserProfileSettingsResponse(jsonResponse));
    }

    /**
     * Returns true if canAuthorDashboard capability is on for the user.
     * @return a boolean which is true when the capability is on for the user
     */
    public boolean canUseDashboard() {
        final JSONArray capabilities = getUserInfo(Paths.CAPABILITIES);
        // Membership is tested on the capability name string, so a capability is on only when its
        // exact name appears in the array.
        return capabilities.contains(Capabilities.CAN_AUTHOR_DASHBOARD);
    }

    /**
     * Returns true if canUseAssistant capability is on for the user.
     * @return a boolean which is true when the capability is on for the user
     */
    public boolean canUseAssistant() {
        final JSONArray capabilities = getUserInfo(Paths.CAPABILITIES);
        return capabilities.contains(Capabilities.CAN_USE_ASSISTANT);
    }

    /**
     * Returns true if canLearnFromProductUsage capability is on for the user.
     * @return a boolean which is true when the capability is on for the user
     */
    public boolean canLearnFromUsage() {
        final JSONArray capabilities = getUserInfo(Paths.CAPABILITIES);
        return capabilities.contains(Capabilities.CAN_LEARN_FROM_PROD_USAGE);
    }

    /**
     * Returns true if user implicit learning is switched on.
     * @return a boolean true if implicit_learning is switched on.
     */
    public boolean isLearningEnabled() {
        boolean enabled = false;
        final JSONObject response = getUserProfileSettings(Paths.USER_PROFILE_SETTINGS);
        if (response != null) {
            // The cast assumes a boolean value; a stored string such as "true" throws
            // ClassCastException.
            enabled = (boolean) response.getOrDefault(LearningTypes.IMPLICIT_LEARNING.getValue(), false);
        }
        return enabled;
    }

    /**
     * Empty, unparsable, or key-less responses all yield an empty array, so capability checks
     * simply return false. A null response is not handled and throws.
     */
    private JSONArray parseResponse(String response, String infoType) {
        // response holds the requested array under the infoType key
        if (response.isEmpty()) {
            return new JSONArray();
        }
        try {
            final JSONObject responseJSON = JSONObject.parse(response);
            final JSONArray info = (JSONArray) responseJSON.get(infoType);
            return info != null ? info : new JSONArray();
        } catch (IOException e) {
            LOGGER.warn(String.format("No %s found", infoType));
            return new JSONArray();
        }
    }

    /**
     * A blank or unparsable body yields an empty object, never null.
     */
    private JSONObject parseUserProfileSettingsResponse(String response) {
        JSONObject parsedResponse = new JSONObject();

        if (StringUtils.isBlank(response)) {
            return parsedResponse;
        }

        try {
            parsedResponse = JSONObject.parse(response);
        } catch (IOException e) {
            LOGGER.warn("Failed to parse");
        }

        return parsedResponse;
    }
}
