/*
 * Contract for a queueing system: manage request-context decorators, hand out producer providers
 * per request context, register raw or typed consumers on queues, and shut down.
 */
package com.ibm.smarts.core.mq;

import com.ibm.smarts.core.util.RequestContext;

import java.util.List;
import java.util.function.Consumer;

public interface MessageQueueingSystem {

	void addRequestContextDecorator(Consumer<RequestContext> decorator);
	void removeRequestContextDecorator(Consumer<RequestContext> decorator);
	List<Consumer<RequestContext>> getRequestContextDecorators();

	public MessageProducerProvider getMessageProducerProvider(RequestContext rc);

	public void setConsumer(QueueId queueId, MessageConsumer consumer);

	public <T> void setConsumer(QueueId queueId, TypedMessageConsumer<T> typedConsumer);

	public void shutdown();
}
