/*
 * Like MessageConsumer, but receives items of type T, whose class getItemClass reports.
 */
package com.ibm.smarts.core.mq;

import com.ibm.smarts.core.util.RequestContext;

public interface TypedMessageConsumer<T> {

	void receiveMessage(RequestContext rc, MessageProducerProvider messageProducerProvider, T item);
	Class<T> getItemClass();
}
