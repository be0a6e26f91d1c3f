/*
 * Receives raw JSON messages with their request context and a producer provider.
 */
package com.ibm.smarts.core.mq;

import com.ibm.smarts.core.util.RequestContext;

public interface MessageConsumer {

	void receiveMessage(RequestContext rc, MessageProducerProvider messageProducerProvider, String json);

}
