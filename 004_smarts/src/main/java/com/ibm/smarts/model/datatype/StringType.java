/*
 * Describes a string data type bounded by a maximum length that is part of its identity: equality,
 * hashing and the printed form all include the limit, and each StringValue it creates is given
 * this type.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.StringValue;
import com.ibm.smarts.model.value.Value;

/**
 * <p>
 * This class <code>StringType</code> implements a string data type.
 * </p>
 * 
 */

@SuppressWarnings("serial")
@JsonTypeName("string")
@JsonDeserialize(using = DataTypeDeserializer.class)
@JsonSerialize(using = DataTypeSerializer.class)
public class StringType extends DataType {
	private int maxLength;

	/**
	 * Rejects a limit of 0 or less, so both constructors leave a positive maxLength.
	 */
	public StringType(int maxLength) {
		if (maxLength <= 0)
			throw new IllegalArgumentException("maxLength must be > 0");

		this.maxLength = maxLength;
	}
	
	// Without an explicit length the string is unbounded
	public StringType() {
		// With this limit, toString prints string(2147483647).
		this.maxLength = Integer.MAX_VALUE;
	}

	@Override
	public BaseDataType getBaseType() {
		return BaseDataType.STRING;

	}

	@Override
	public boolean isString() {
		return true;
	}

	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Validates first, then returns this same object when the limit already matches, or else a new
	 * type, leaving this instance unchanged.
	 */
	public StringType withMaxLength(int maxLength) {
		if (maxLength <= 0)
			throw new IllegalArgumentException("maxLength must be > 0");

		if (this.maxLength == maxLength)
			return this;
		else
			return new StringType(maxLength);
	}

	@Override
	public Value newValue() {
		return new StringValue(this);
	}

	@Override
	public String toString() {
		return "string(" + maxLength + ")";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof StringType))
			return false;
		
		StringType other = (StringType) o;
		return this.maxLength == other.maxLength;
	}

	@Override
	public int hashCode() {
		// Adding maxLength keeps hashes in line with equals; for example, string(10) and
		// string(20) hash 10 apart.
		return getBaseType().hashCode() + maxLength;
	}
}
