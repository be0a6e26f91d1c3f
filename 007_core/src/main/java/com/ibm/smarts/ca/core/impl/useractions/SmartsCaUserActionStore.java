/*
 * Adapts the user action store interface to the CA user action REST client. The constructor takes
 * the users client from a per-request client manager, and the JSON blob store, get and delete
 * methods pass straight to that client. All the learnable user action methods (store, increment,
 * stats and the lookups and delete by user or action type) throw an InternalException with one
 * shared message.
 */
package com.ibm.smarts.ca.core.impl.useractions;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.LearnableUserAction;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IUserActionStore;
import com.ibm.smarts.store.api.provider.UserActionStorable;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.io.IOException;
import java.util.List;

public class SmartsCaUserActionStore implements IUserActionStore {

    CaUserActionRestClient userClient = null;
    final String unsupportedMethod =  "CA is unable to retrieve LearnableUserActions at this time.";

    @SuppressWarnings("PMD.CloseResource") // CA clientManager is closed within this method, though PMD doesn't see this.
    public SmartsCaUserActionStore(final StoreConfig storeConfig, final RequestContext requestContext) throws IOException {
        SmartsCaClientManager clientManager = null;
        try {
            // The request attribute is cast without a check to an ObjectCreator for the client
            // manager; if the attribute comes back null, create throws a NullPointerException.
            clientManager = ((ObjectCreator<SmartsCaClientManager>)requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager"))
                    .create(requestContext);
            userClient = clientManager.getUsersClient();
        } finally {
            if(clientManager != null) {
                // The manager is closed whether or not creation succeeded, but the users client
                // taken from it stays in the field for later calls.
                clientManager.close();
            }
        }
    }

    @Override
    public StoreStatus storeJSONBlob(RequestContext context, JSONObject jsonBlob, String itemType) {
        try {
            // Only an InternalException thrown while this call runs becomes a failed status. The
            // true status is returned as soon as the call returns, without waiting for the
            // asynchronous put or post.
            userClient.putUserActionStoredAsync(jsonBlob, itemType);
        } catch(InternalException e) {
            return new StoreStatus(e);
        }
        return new StoreStatus(true, null);
    }

    @Override
    public JSONObject getJSONBlob(RequestContext context, String itemType) {
        try {
            // Blocks on the future and yields null when no action exists. Any failure, including
            // interruption, is wrapped in an InternalException rather than a status.
            return userClient.getUserActionStoredAsync(itemType).get();
        } catch (Exception e) {
            throw new InternalException("Failed to get JSON from CaUserActionRestClient", new Object[] {e});
        }
    }

    @Override
    public StoreStatus deleteJSONBlobs(RequestContext context, String itemType) {
        try {
            // The client keeps looking up and deleting item ids until none is found, so every
            // stored item of this type is removed.
            userClient.deleteUserActionStored(itemType);
        } catch(InternalException e) {
            return new StoreStatus(e);
        }
        return new StoreStatus(true, null);
    }

    @Override
    public StoreStatus store(IRecord<LearnableUserAction> userAction) {
        throw new InternalException(unsupportedMethod);
    }

    @Override
    public StoreStatus increment(String keySet, String key, int k) {
        throw new InternalException(unsupportedMethod);
    }

    @Override
    public UserActionStorable getStats(String keySet, String key) {
        throw new InternalException(unsupportedMethod);
    }

    @Override
    public List<LearnableUserAction> getByUserId(String userId) {
        throw new InternalException(unsupportedMethod);
    }

    @Override
    public List<LearnableUserAction> getByUserId(String userId, String actionType) {
        throw new InternalException(unsupportedMethod);
    }

    @Override
    public List<LearnableUserAction> getByActionType(String actionType) {
        throw new InternalException(unsupportedMethod);
    }

    @Override
    public StoreStatus deleteByUserId(String userId) {
        throw new InternalException(unsupportedMethod);
    }

}
