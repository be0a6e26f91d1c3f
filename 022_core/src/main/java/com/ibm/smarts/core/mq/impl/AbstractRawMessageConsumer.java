/*
 * Unpacks a raw queue payload into its serialized request, tracking times and inner JSON, rebuilds
 * a RequestContext from it, then passes the inner JSON to a MessageConsumer. Along the way it
 * times how long the message waited on the queue and how long it took to process. handleJson
 * drives this path and relies on handle() to convert and log errors; subclasses only choose the
 * MessageProducerProvider the consumer may use to send follow-up messages.
 */
package com.ibm.smarts.core.mq.impl;

import com.ibm.smarts.core.api.Handlers;
import com.ibm.smarts.core.exceptions.ClientException;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.exceptions.ServiceException;
import com.ibm.smarts.core.mq.MessageConsumer;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.mq.QueueId;
import com.ibm.smarts.core.mq.TypedMessageConsumer;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.MessageQueueingMetrics;
import com.ibm.smarts.core.util.Request;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.RequestContextDecorator;
import com.ibm.smarts.core.util.RequestJsonHelper;
import com.ibm.smarts.core.util.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for queue processing, which
 * encapsulates conversion from a JSON payload, metrics reporting,
 * and logging if errors occur.
 */
public abstract class AbstractRawMessageConsumer implements Handlers
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractRawMessageConsumer.class);

	private final QueueId queueId;
	private final MessageConsumer consumer;
	private final RequestContextDecorator requestContextDecorator;
	private final MessageQueueingMetrics.ExchangeMetrics metrics;

	public AbstractRawMessageConsumer(RequestContextDecorator requestContextDecorator,
			QueueId queueId,
			MessageConsumer consumer,
			MessageQueueingMetrics.ExchangeMetrics metrics)
	{
		this.consumer = consumer;
		this.queueId = queueId;
		this.requestContextDecorator = requestContextDecorator;
		this.metrics = metrics;
	}

	/**
	 * Alternate constructor that takes a typed consumer.
	 */
	public <T> AbstractRawMessageConsumer(RequestContextDecorator requestContextDecorator,
			QueueId queueId,
			TypedMessageConsumer<T> typedConsumer,
			MessageQueueingMetrics.ExchangeMetrics metrics)
	{
		// The typed consumer is adapted so handleJson can always hand over the inner JSON string;
		// the adapter parses it into the consumer's item class.
		this.consumer = new TypedMessageConsumerImpl<T>(typedConsumer);
		this.queueId = queueId;
		this.requestContextDecorator = requestContextDecorator;
		this.metrics = metrics;
	}

	/**
	 * Called once per message, after any decoration, so the returned provider sees the context in
	 * its final state.
	 */
	abstract protected MessageProducerProvider getProducerProviderFor(RequestContext rc);

	public void handleJson(String raw)
	{
		WrappedJsonMessage wrappedMsg = JsonParserHelper.fromJson(raw, WrappedJsonMessage.class);
		// Both values are 0 when the payload carried no tracking block, and the nanos value can
		// only be compared with System.nanoTime() readings from the same process.
		final long writtenToQueueTs = wrappedMsg.getWriteToQueueTimestamp();
		final long writtenToQueueNanos = wrappedMsg.getWriteToQueueNanos();

		Request r = RequestJsonHelper.fromJson(wrappedMsg.request);
		RequestContext rc = new RequestContext(r);

		// set the label to be the queue's name
		rc.requestMetrics.setLabel(queueId.queueName);

		// The decorator is optional; without it the context holds only what was rebuilt from the
		// serialized request.
		if (requestContextDecorator != null)
		{
			requestContextDecorator.decorate(rc);
		}

		MessageProducerProvider producerProvider = getProducerProviderFor(rc);

		// msg is now being processed, so close the interval on the "queued" metric
		metrics.metrics.metrics.queued.durationEndNow(writtenToQueueNanos);

		// process the message, handling timing and logging
		handle(writtenToQueueTs, rc, wrappedMsg.json, () -> {
			MessageQueueingMetrics.QueueMetrics qMetrics = metrics.forQueue(queueId);
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Consumer " + consumer + " receiving message " + ToString.valueString(trimJson(wrappedMsg.json)));
			}
			long startWorkingNanos = qMetrics.metrics.working.durationStart();
			// The working interval is closed in finally, so a consumer that throws still has its
			// processing time recorded.
			try
			{
				consumer.receiveMessage(rc, producerProvider, wrappedMsg.json);
			}
			finally
			{
				qMetrics.metrics.working.durationEndNow(startWorkingNanos);
			}
		});
	}

	/**
	 * Runs the wrapped runnable; unexpected errors become InternalExceptions,
	 * which are logged with the call id before being rethrown.
	 */
	private void handle(long startPollingTimestamp, RequestContext ctx, String msgJson, Runnable runnable)
	{
		final WrappedRunnable wrappedRunnable = wrap(startPollingTimestamp, ctx, runnable);
		LOGGER.debug("Call=" + wrappedRunnable.callId + " Consuming from queue '" + queueId + "' message=" + trimJson(msgJson));
		try
		{
			try
			{
				wrappedRunnable.run();
			}
			catch (ServiceException svcEx)
			{
				throw svcEx;
			}
			catch (Throwable err)
			{
				// ServiceExceptions pass through as they are, while any other throwable, Errors
				// included, is wrapped in an InternalException naming the concrete handler class;
				// the outer catch then logs it with the call id and rethrows it.
				throw new InternalException(err, "handler=" + getClass().getName());
			}
		}
		catch (ClientException clientEx)
		{
			// ClientExceptions are rethrown without an error log entry.
			throw clientEx;
		}
		catch (InternalException internalEx)
		{
			LOGGER.error("call=" + wrappedRunnable.callId, internalEx);
			throw internalEx;
		}
	}

	private static String trimJson(String s)
	{
		return trimTo(s, 2000);
	}

	/**
	 * Strings up to maxLength come back unchanged, and so does null; a 2500-character message is
	 * cut to its first 2000 characters plus "...", giving 2003 in all.
	 */
	private static String trimTo(String s, int maxLength)
	{
		if (s == null)
			return s;
		if (s.length() <= maxLength)
			return s;
		return s.substring(0, maxLength) + "...";
	}
}
