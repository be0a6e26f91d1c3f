/*
 * Callback applied to one message, with its request context and producer provider, that yields an
 * R.
 */
package com.ibm.smarts.common.mq.function;

import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.util.RequestContext;

@FunctionalInterface
public interface ConsumerFunction<T,R> {
	R apply(RequestContext rc, MessageProducerProvider producerProvider, T message);
}
