// Stand-in for the host's user-profile storage service (package com.ibm.bi.storageservice):
// what a store of vis-recommender learning models offers.
package com.ibm.bi.storageservice.application;

import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.storageservice.utils.LearningType;

/**
 * Keeps the calling user's learning models, one per {@link LearningType}, as model JSON; the
 * RESTClient carries the user's request headers to the host.
 */
public abstract class StorageService {

    /** Stores (or replaces) the model; false when the host did not take it. */
    public abstract boolean storeRecModel(String recModel, LearningType learningType, RESTClient restClient);

    /** The stored model's JSON; null when none is stored or it cannot be read. */
    public abstract String getUncompressedRecModel(RESTClient restClient, LearningType learningType);

    /** Removes the stored model, if any. */
    public abstract void deleteRecModel(RESTClient restClient, LearningType learningType);
}
