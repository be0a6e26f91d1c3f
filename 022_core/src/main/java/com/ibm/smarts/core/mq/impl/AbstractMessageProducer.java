package com.ibm.smarts.core.mq.impl;

import com.ibm.smarts.core.mq.MessageProducer;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.mq.QueueId;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;

/**
 * Abstract implementation of a message producer,
 * which delegates to publishMessage().
 * Note that this class is both a producer and a producer provider.
 */
public abstract class AbstractMessageProducer implements MessageProducer, MessageProducerProvider
{
	private final RequestContext rc;

	public AbstractMessageProducer(RequestContext ctx)
	{
		this.rc = ctx;
	}

	/**
	 * Delegated to by takeMessage(), must be implemented by concrete subclasses.
	 */
	abstract public void publishMessage(QueueId queueId, String json);

	/**
	 * This class is its own provider, so every caller gets this same instance back.
	 */
	@Override
	public MessageProducer producer()
	{
		return this;
	}

	/**
	 * Send to a queue.
	 */
	@Override
	public void takeMessage(QueueId queueId, String msg)
	{
		// The request context is serialized into the envelope so the consumer can rebuild it on
		// the other side.
		WrappedJsonMessage wrappedMsg = new WrappedJsonMessage(rc, msg);
		// Stamped before serialization so the queued-time fields travel with the message; the
		// consumer measures time on the queue from them.
		wrappedMsg.setWriteToQueueTimestamp();
		String json = JsonParserHelper.toJson(wrappedMsg);
		publishMessage(queueId, json);
	}
}
