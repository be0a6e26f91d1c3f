/*
 * Value type naming a queue within an exchange. It is compared and hashed by exchange and queue
 * name only.
 */
package com.ibm.smarts.core.mq;

public class QueueId {
	public final ExchangeId exchangeId;
	public final String queueName;
	
	/**
	 * Derived key: an exchange named orders and a queue named new give "orders:new". The
	 * constructor reads exchangeId.exchangeName, so exchangeId must be non-null.
	 */
	public final String queueId;

	public QueueId(ExchangeId exchangeId, String queueName) {
		this.exchangeId = exchangeId;
		this.queueName = queueName;

		this.queueId = exchangeId.exchangeName + ":" + queueName;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[QueueId");

		sb.append(" exchangeId=" + exchangeId);
		sb.append(" queueName=" + queueName);
		
		sb.append("]");
		String ret = sb.toString();
		return ret;
	}

	/**
	 * Leaves out queueId because it is derived from the two fields hashed here, which keeps
	 * hashCode consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((exchangeId == null) ? 0 : exchangeId.hashCode());
		result = prime * result + ((queueName == null) ? 0 : queueName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a plain
		// QueueId.
		if (getClass() != obj.getClass())
			return false;
		QueueId other = (QueueId) obj;
		if (exchangeId == null) {
			if (other.exchangeId != null)
				return false;
		} else if (!exchangeId.equals(other.exchangeId))
			return false;
		if (queueName == null) {
			if (other.queueName != null)
				return false;
		} else if (!queueName.equals(other.queueName))
			return false;
		return true;
	}
}
