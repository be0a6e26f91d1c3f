/*
 * Describes the unknown data type, reporting BaseDataType.UNKNOWN, creating empty UnknownValue
 * instances, answering true from isUnknown and serializing under the JSON name unknown.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.UnknownValue;
import com.ibm.smarts.model.value.Value;

/**
 * <p>
 * This class <code>UnknownType</code> implements an unknown data type.
 * </p>
 * 
 */
@SuppressWarnings("serial")
@JsonTypeName("unknown")
@JsonDeserialize(using = DataTypeDeserializer.class)
@JsonSerialize(using = DataTypeSerializer.class)
public class UnknownType extends DataType {
	@Override
	public BaseDataType getBaseType() {
		return BaseDataType.UNKNOWN;
	}

	@Override
	public Value newValue() {
		return new UnknownValue();
	}

	/**
	 * Lets callers test for this type through the shared flag methods instead of an instanceof
	 * check.
	 */
	@Override
	public boolean isUnknown() {
		return true;
	}

	@Override
	public String toString() {
		return "unknown";
	}

	/**
	 * Any UnknownType equals any other, and the hash uses only the base type to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		else
			return (o instanceof UnknownType);
	}

	 @Override
	 public int hashCode() {
		 return getBaseType().hashCode();
	 }
}
