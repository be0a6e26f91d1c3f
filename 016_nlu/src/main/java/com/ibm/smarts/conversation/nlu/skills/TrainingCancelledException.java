/*
 * Signals that model training for a store ID was cancelled.
 */
package com.ibm.smarts.conversation.nlu.skills;

public class TrainingCancelledException extends Exception {

	public TrainingCancelledException(String storeId) {
		super("Model training was cancelled: " + storeId);
	}
}
