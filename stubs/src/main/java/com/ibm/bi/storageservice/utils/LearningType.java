// Stand-in for the host's user-profile storage service (package com.ibm.bi.storageservice):
// which of a user's two vis-recommender learning models is meant.
package com.ibm.bi.storageservice.utils;

/**
 * The learning model kinds a user has: the one learned from their own actions as they happen
 * (online) and one learned apart from them (offline).
 */
public enum LearningType {
    ONLINE_LEARNING,
    OFFLINE_LEARNING
}
