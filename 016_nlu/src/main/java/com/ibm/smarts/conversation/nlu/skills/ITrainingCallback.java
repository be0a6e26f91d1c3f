/*
 * Receives a training run's outcome: saved model paths and inputs, or failure.
 */
package com.ibm.smarts.conversation.nlu.skills;

import com.ibm.json.java.JSONObject;

public interface ITrainingCallback {

	void trainingCompleted(String storeId, String intentModelPath, String entityModelPath,  String activationPhrase, String jarFilePath, JSONObject blob);
	void trainingFailed(String storeId);
	
}
