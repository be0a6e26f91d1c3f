package com.ibm.smarts.store.api.provider;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.LearnableUserAction;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;

/**
 * Interface for storage of User actions. 
 *
 */
public interface IUserActionStore {
	
	/**
	 * Stores a per-user JSON blob; get and delete address the blobs by the same userId.
	 */
	public StoreStatus storeJSONBlob(RequestContext requestContext, JSONObject jsonObj, String userId);
	public JSONObject getJSONBlob(RequestContext requestContext, String userId);
	public StoreStatus deleteJSONBlobs(RequestContext requestContext, String userId);
	
	/**
	 * Stores/overwrites a document with the given model element, using the
	 * model element type as the collection ID.
	 * 
	 * @param actionContent The document object.
	 * @return The store status.
	 */
	public StoreStatus store(IRecord<LearnableUserAction> actionContent);
	
	/**
	 * Adds val to the counter kept for this action type and user; val may be negative.
	 */
	public StoreStatus increment(String actionType, String userId, int val);

	/**
	 * Returns the counter statistics kept for this action type and user.
	 */
	public UserActionStorable getStats(String actionType, String userID);
	/**
	 * Returns the docs by the userId.
	 * 
	 * @param userId The user id.
	 * @return The document objects of the user.
	 */
	public List<LearnableUserAction> getByUserId(String userId);
	/**
	 * Narrows the user's actions to one action type.
	 */
	public List<LearnableUserAction> getByUserId(String userId, String actionType);
	/**
	 * Returns the actions of one type across all users.
	 */
	public List<LearnableUserAction> getByActionType(String actionType);
	
	/**
	 * Deletes all docs by the userId.
	 * 
	 * @param userId The user id.
	 * @return The status of the store operation.
	 */
	public StoreStatus deleteByUserId(String userId);

}
