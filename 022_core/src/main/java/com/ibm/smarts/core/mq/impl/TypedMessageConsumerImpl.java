/*
 * Adapts a TypedMessageConsumer to the string-based MessageConsumer interface: each incoming JSON
 * payload is parsed into the class the typed consumer reports, then handed to it together with the
 * unchanged context and producer provider.
 */
package com.ibm.smarts.core.mq.impl;

import com.ibm.smarts.core.mq.MessageConsumer;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.mq.TypedMessageConsumer;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;

/**
 * Internal implementation of a message consumer
 * which deserializes as appropriate.
 */
public class TypedMessageConsumerImpl<T> implements MessageConsumer
{
	private final TypedMessageConsumer<T> typedConsumer;

	public TypedMessageConsumerImpl(TypedMessageConsumer<T> typedConsumer)
	{
		this.typedConsumer = typedConsumer;
	}

	@Override
	public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider, String msgJson)
	{
		// getItemClass() is asked again on every message, so it decides the target type each time.
		T typedObj = JsonParserHelper.fromJson(msgJson, typedConsumer.getItemClass());
		typedConsumer.receiveMessage(rc, producerProvider, typedObj);
	}
}
