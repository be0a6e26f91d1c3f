/*
 * Adapts a MessageProducer to typed messages: each bean is serialized to JSON and passed with the
 * same queue id to the delegate's takeMessage, which is left to do any further wrapping or
 * publishing.
 */
package com.ibm.smarts.core.mq.impl;

import com.ibm.smarts.core.mq.MessageProducer;
import com.ibm.smarts.core.mq.QueueId;
import com.ibm.smarts.core.mq.TypedMessageProducer;
import com.ibm.smarts.core.util.JsonParserHelper;

/**
 * Internal implementation of a message producer
 * which serializes beans as appropriate.
 */
public class TypedMessageProducerImpl<T> implements TypedMessageProducer<T>
{
	private final MessageProducer delegate;

	public TypedMessageProducerImpl(MessageProducer delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void takeMessage(QueueId queueId, T msg)
	{
		String json = JsonParserHelper.toJson(msg);
		delegate.takeMessage(queueId, json);
	}
}
