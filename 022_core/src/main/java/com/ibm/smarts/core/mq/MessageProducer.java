/*
 * Accepts a JSON message for delivery to the given queue.
 */
package com.ibm.smarts.core.mq;

public interface MessageProducer {

	void takeMessage(QueueId queueId, String json);
}
