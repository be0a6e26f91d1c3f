/*
 * Accepts a typed item for delivery to the given queue.
 */
package com.ibm.smarts.core.mq;

public interface TypedMessageProducer<T> {

	void takeMessage(QueueId queueId, T item);
}
