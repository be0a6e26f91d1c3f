package com.ibm.smarts.store.provider;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.LearnableUserAction;
import com.ibm.smarts.store.api.IStoreFactory;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IUserActionStore;
import com.ibm.smarts.store.api.provider.InvalidStoreAccessException;
import com.ibm.smarts.store.api.provider.UserActionStorable;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 *
 * IUserActionStore implementation that keeps user actions in memory
 *
 */
public class SmartsInMemUserActionStore implements IUserActionStore
{
	/**
	 * Each action is indexed three times: by user id, by action type, and by "userId|actionType".
	 * The three indexes must be kept in step on store and delete.
	 */
	private ITypedStore<List<LearnableUserAction>> storeByUserId; 
	private ITypedStore<List<LearnableUserAction>> storeByActionType; 
	private ITypedStore<List<LearnableUserAction>> storeByActionTypeAndUserId;
	/**
	 * One typed store per keySet, created lazily by increment; getStats never creates one.
	 */
	private HashMap<String,ITypedStore<UserActionStorable>> storeByConsumerKey = new HashMap<String, ITypedStore<UserActionStorable>>();
	private IStoreFactory consumerKeyStorageFactory = null;
	private StoreConfig config = null;
	private RequestContext requestContext = null;
	private final UserActionStorable emptyStats = new UserActionStorable();
	/**
	 * JSON blobs by user id, then by item type. This plain HashMap has no locking.
	 */
	private Map<String, Map<String, JSONObject>> jsonBlobByUser = new HashMap<String, Map<String, JSONObject>>();
	
	public SmartsInMemUserActionStore(ITypedStore<List<LearnableUserAction>> userIdStore,
									  ITypedStore<List<LearnableUserAction>> actionTypeStore,
									  ITypedStore<List<LearnableUserAction>> actionTypeAndUserIdStore) {
		this.storeByUserId = userIdStore;
		this.storeByActionType = actionTypeStore;
		this.storeByActionTypeAndUserId = actionTypeAndUserIdStore;
	}

	public void setConsumerKeyStorageFactory (IStoreFactory factory,
			                                  StoreConfig config,
			                                  RequestContext requestContext) {

		this.consumerKeyStorageFactory = factory;
		this.config = config;
		this.requestContext = requestContext;
	}

	/**
	 * Use composite keys,
	 * e.g:  "theUserId", ...
	 *       "theActionType", ...
	 *       "theUserId|theActionType", ... 
	 */
	@Override
	public StoreStatus store(IRecord<LearnableUserAction> userAction) {

		// A null or empty user id or action type skips only that index; the composite index is
		// skipped if either is null.
		String key = userAction.getRecord().getUserId();
		store(storeByUserId, key, userAction);

		key = userAction.getRecord().getActionType();
		store(storeByActionType, key, userAction);

	    key = getCompositeKey(userAction.getRecord().getUserId(), userAction.getRecord().getActionType());
		store(storeByActionTypeAndUserId, key, userAction);

		return new StoreStatus(true, null);
	}

	private String getCompositeKey(String userId, String actionType) {

		// Example: "u1" and "click" give "u1|click". Null when either part is null, which makes
		// store skip the composite index.
		return ( (userId != null) && (actionType != null) ) ? userId + "|" + actionType : null;
	}

	private void store(ITypedStore<List<LearnableUserAction>> typedStore,
			           String key,
			           IRecord<LearnableUserAction> userAction) {

		if  ( (key != null) && !key.isEmpty() ) {

			IRecord<List<LearnableUserAction>> newListRecord = null;
			// Read, append, write back. Not atomic, so concurrent stores under the same key can
			// lose an append.
			List<LearnableUserAction> existingList = typedStore.getById(key);
			if (existingList == null) {
				List<LearnableUserAction> newList = new ArrayList<LearnableUserAction>();
				newList.add(userAction.getRecord());
				newListRecord = IRecord.create(newList, key);
			} else {
				// The list held by the store is changed in place and then stored again under the
				// same key.
				existingList.add(userAction.getRecord());
				newListRecord = IRecord.create(existingList, key);
			}
			typedStore.store(newListRecord, true);
		}
	}

	/**
	 * @param userId
	 * @return List<LearnableUserAction> never return null
	 */
	@Override
	public List<LearnableUserAction> getByUserId(String userId) {

		List<LearnableUserAction> userActions;

		if  ( (userId == null) || userId.isEmpty() ) {
			userActions = new ArrayList<LearnableUserAction>();
		} else {
			// An unknown id yields a fresh empty list, as does a null or empty userId.
			userActions = storeByUserId.getById(userId);
			if (userActions == null)
				userActions = new ArrayList<LearnableUserAction>();
		}

		return userActions;
	}

	/**
	 * @param userId
	 * @param actionType
	 * @return List<LearnableUserAction> never return null
	 */
	@Override
	public List<LearnableUserAction> getByUserId(String userId, String actionType) {

		List<LearnableUserAction> userActions;

		// The composite key is never empty when non-null, because it always contains the "|"
		// separator.
		String key = getCompositeKey(userId, actionType);

		if  ( (key == null) || key.isEmpty() ) {
			userActions = new ArrayList<LearnableUserAction>();
		} else {
			userActions = storeByActionTypeAndUserId.getById(key);
			if (userActions == null)
				userActions = new ArrayList<LearnableUserAction>();
		}

		return userActions;
	}

	/**
	 * @param actionType
	 * @return List<LearnableUserAction> never returns null
	 */
	@Override
	public List<LearnableUserAction> getByActionType(String actionType) {

		List<LearnableUserAction> userActions;

		if  ( (actionType == null) || actionType.isEmpty() ) {
			userActions = new ArrayList<LearnableUserAction>();
		} else {
			userActions = storeByActionType.getById(actionType);
			if (userActions == null)
				userActions = new ArrayList<LearnableUserAction>();
		}

		return userActions;
	}

	/**
	 * actions of other users remain intact
	 * @param userId
	 * @return StoreStatus
	 */
	@Override
	public StoreStatus deleteByUserId(String userId) {

		List<LearnableUserAction> userActions = getByUserId(userId);
		if ( (userActions != null) && !userActions.isEmpty() ) {

			// Each action type is cleaned once, however many of this user's actions share it.
			HashSet<String> alreadyCleanedActionTypes = new HashSet<String>();

			for (LearnableUserAction action : userActions) {
				if ( !alreadyCleanedActionTypes.contains(action.getActionType()) ) {
					// clean up the actionType list
					List<LearnableUserAction> listByActionType = storeByActionType.getById(action.getActionType());
					if (listByActionType != null) {
					List<LearnableUserAction> replacementList = new ArrayList<LearnableUserAction>();
					for (LearnableUserAction subAction : listByActionType) {
						// Entries of the shared action-type list may have a null user id; those
						// are kept.
						if ( !userId.equals(subAction.getUserId()) )
							replacementList.add(subAction);
					}
					// An action type left with no entries is deleted instead of stored as an empty
					// list.
					if ( replacementList.isEmpty() )
						storeByActionType.deleteById(action.getActionType());
					else {
						IRecord<List<LearnableUserAction>> newList = IRecord.create(replacementList, action.getActionType());
						storeByActionType.store(newList, true);
					}
					}
					// clean up userIdAndActionType
					storeByActionTypeAndUserId.deleteById(getCompositeKey(userId, action.getActionType()));
					alreadyCleanedActionTypes.add(action.getActionType());
				}
			}

			// The per-user list goes last, after the other two indexes have been cleaned using it.
			storeByUserId.deleteById(userId);
		}

		return new StoreStatus(true, null);
	}

	/**
	 * @param keySet the original keyset
	 * @param key the new key along with its existing keys
	 * @param amount increment amount for total and monthly (decrease is also allowed)
	 * @returns store status 
	 */
	@Override
	public StoreStatus increment(String keySet, String key, int amount) {

		// setConsumerKeyStorageFactory must be called before increment or getStats.
		if (consumerKeyStorageFactory == null)
			throw new InvalidStoreAccessException("consumerKeyStorageFactory");
		ITypedStore<UserActionStorable> currentStore = null;
		if (!storeByConsumerKey.containsKey(keySet)) {
			currentStore = consumerKeyStorageFactory.getStore(config, requestContext, UserActionStorable.class, true);
			storeByConsumerKey.put(keySet, currentStore);
		}
		else {
			currentStore = storeByConsumerKey.get(keySet);	
		}
		// A missing key starts from a new UserActionStorable, so the first call with amount 3
		// yields a count of 3 as stored.
		UserActionStorable stats = currentStore.getById(key);
		IRecord<UserActionStorable> record = null;
		if (stats == null) {
			stats = new UserActionStorable();
		}
		
		stats.incrementBy(amount);
		record = IRecord.create(stats, key);
		return currentStore.store(record, true);	
	}

	/**
	 * @param keySet the original keyset
	 * @param key the new key along with its existing keys
	 * @returns the user stats instance never return null
	 */
	@Override
	public UserActionStorable getStats(String keySet, String key) {

		if (consumerKeyStorageFactory == null)
			throw new InvalidStoreAccessException("consumerKeyStorageFactory");
		
		ITypedStore<UserActionStorable> currentStore = null;
		if (!storeByConsumerKey.containsKey(keySet)) {
			// Returns the one shared emptyStats instance; a caller that changes it alters what
			// later misses return.
			return emptyStats;
		}
		else {
			currentStore = storeByConsumerKey.get(keySet);	
		}

		UserActionStorable stats = currentStore.getById(key);
		if (stats == null) {
			return emptyStats;
		}
		return stats;
	}

	/**
	 * Store the json blob associate the user from the context with the given type
	 * @param context
	 * @param jsonBlob is the JSON object to store
	 * @param itemType is the unique key of the json blob
	 * @returns store status
	 */
	@Override
	public StoreStatus storeJSONBlob(RequestContext context, JSONObject jsonBlob, String itemType) {
		// Blobs are keyed by the caller's credential user id, so each user sees only their own
		// blobs.
		String userId = context.getCredentials().getUserId();
		if (!jsonBlobByUser.containsKey(userId)) {
			jsonBlobByUser.put(userId, new HashMap<String, JSONObject>());
		}
		Map<String, JSONObject> jsonMap = jsonBlobByUser.get(userId);
		// Put replaces any earlier blob of the same item type for this user.
		jsonMap.put(itemType, jsonBlob);
		return new StoreStatus(true, null);
	}

	/**
	 * Returns the json blob associate the user from the context with the given type
	 * @param context
	 * @param itemType it the item type key
	 * @returns the JSON object of the type
	 */
	@Override
	public JSONObject getJSONBlob(RequestContext context, String itemType) {
		String userId = context.getCredentials().getUserId();
		if (jsonBlobByUser.containsKey(userId)) {
			Map<String, JSONObject> jsonMap = jsonBlobByUser.get(userId);
			if (jsonMap.containsKey(itemType)) {
				return jsonMap.get(itemType);
			}
		}
		return null;
	}

	/**
	 * Delete the json blob associate the user from the context with the given type
	 * @param context
	 * @param itemType it the item type key
	 * @returns store status
	 */
	@Override
	public StoreStatus deleteJSONBlobs(RequestContext context, String itemType) {
		String userId = context.getCredentials().getUserId();
		if (jsonBlobByUser.containsKey(userId)) {
			Map<String, JSONObject> usersMap = jsonBlobByUser.get(userId);
			// Removes only the given item type; the user's inner map stays even when empty.
			usersMap.remove(itemType);
		}
		return new StoreStatus(true, null);
	}
}
