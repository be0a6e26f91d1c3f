/*
 * Supplies message producers, either for the provider's own context or for a given one. The typed
 * variants wrap those raw producers in TypedMessageProducerImpl.
 */
package com.ibm.smarts.core.mq;

import com.ibm.smarts.core.mq.impl.TypedMessageProducerImpl;
import com.ibm.smarts.core.util.RequestContext;

public interface MessageProducerProvider {

	MessageProducer producer();
	MessageProducer producer(RequestContext ctx);

	default <T> TypedMessageProducer<T> producer(Class<T> klass) {
		TypedMessageProducer<T> ret = new TypedMessageProducerImpl<T>(producer());
		return ret;
	}

	default <T> TypedMessageProducer<T> producer(Class<T> klass, RequestContext ctx) {
		TypedMessageProducer<T> ret = new TypedMessageProducerImpl<T>(producer(ctx));
		return ret;
	}
}
