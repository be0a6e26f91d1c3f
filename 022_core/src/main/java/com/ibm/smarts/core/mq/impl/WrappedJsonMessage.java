package com.ibm.smarts.core.mq.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.RequestJsonHelper;

/**
 * Used internally by the AbstractMessageProducer and AbstractRawMessageConsumer,
 * to be serialized into JSON format to/from message queues.
 * Wraps the message with additional meta data for logging, tracing, and metrics.
 * Used for serialization with Jackson JSON.
 */
public class WrappedJsonMessage
{
	/**
	 * Kept as a nested object so an unstamped message serializes with null tracking, and the
	 * getters read that as 0.
	 */
	public static class TrackingInfo
	{
		/**
		 * Timestamp after the message is written to the queue.
		 * This is needed to calculate how much time the message
		 * spent in the queue on the other side.
		 * 
		 * It's millis-since-epoch, so it's not enough precision to measure short spans,
		 * but enough precision to observe exchange message problems with stuck queues.
		 */
		public long writtenToQueueTs;

		/**
		 * Similar to the above, but populated by System.nanoTime() for increased
		 * accuracy for the metric of tracking how long a message spent on the queue.
		 * 
		 * The value of nanoTime() is arbitrary, so the absolute value of this number
		 * is useless (i.e. when we don't know what client-wide time this value is relative to).
		 * The delta between two nanoTimes() from the same client provides an accurate
		 * measure of realtime.
		 */
		public long writtenToQueueNanos;
	}

	/**
	 * Request, serialized as a JSON string.
	 */
	public String request;

	/**
	 * JSON string
	 */
	public String json;

	/**
	 * Tracking info for time spent in a queue.
	 */
	public TrackingInfo tracking;

	/**
	 * Required public constructor for Jackson.
	 */
	public WrappedJsonMessage()
	{
	}

	/**
	 * Only the request is captured from the context; tracking stays null until
	 * setWriteToQueueTimestamp() is called.
	 */
	public WrappedJsonMessage(RequestContext rc, String j)
	{
		this.request = RequestJsonHelper.toJson(rc.request);
		this.json = j;
	}

	/**
	 * Should be called when message is ready to be written to the queue.
	 * After this method and before the message is finished being processed,
	 * getWriteToQueueTimestamp() should be called to get the original value.
	 * 
	 * Does nothing if called multiple times.
	 */
	@JsonIgnore
	public void setWriteToQueueTimestamp()
	{
		// The first call wins, so calling this again never moves the queued-time baseline.
		if (this.tracking == null)
		{
			this.tracking = new TrackingInfo();
			// Wall-clock millis can be compared across hosts; nanoTime is only meaningful against
			// a nanoTime from the same JVM.
			this.tracking.writtenToQueueTs = System.currentTimeMillis();
			this.tracking.writtenToQueueNanos = System.nanoTime();
		}
	}

	/**
	 * Returns the timestamp that was earlier set by setWriteToQueueTimestamp(),
	 * or 0 if setWriteToQueueTimestamp() was never called.
	 */
	@JsonIgnore
	public long getWriteToQueueTimestamp()
	{
		if (this.tracking != null)
			return this.tracking.writtenToQueueTs;
		return 0;
	}

	/**
	 * Returns 0 when unstamped; callers subtracting from nanoTime would then get a meaningless
	 * duration.
	 */
	@JsonIgnore
	public long getWriteToQueueNanos()
	{
		if (this.tracking != null)
			return this.tracking.writtenToQueueNanos;
		return 0;
	}


}
