package com.ibm.smarts.core.mq;

/**
 * Names a message exchange. Publishing to an exchange hands the message to every queue bound to
 * it, so the id is used as a map key: equality and hashing use the name only.
 */
public class ExchangeId {
	public final String exchangeName;

	public ExchangeId(String exchangeName) {
		this.exchangeName = exchangeName;
	}

	/**
	 * The bare name, e.g. "smartsmodule.fanout.start"; metrics key their exchanges by it.
	 */
	@Override
	public String toString() {
		return exchangeName;
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0 and equals only another null name, so such an id still works as
		// a map key.
		return (exchangeName == null) ? 0 : exchangeName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof keeps a subclass from equalling a plain
		// ExchangeId of the same name, so equals stays symmetric.
		if (getClass() != obj.getClass())
			return false;
		ExchangeId other = (ExchangeId) obj;
		if (exchangeName == null) {
			return other.exchangeName == null;
		}
		return exchangeName.equals(other.exchangeName);
	}
}
