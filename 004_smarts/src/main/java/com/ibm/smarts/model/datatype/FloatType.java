/*
 * Describes the floating-point data type, reporting BaseDataType.FLOAT, creating empty FloatValue
 * instances and using the shared DataTypeSerializer and DataTypeDeserializer under the JSON name
 * float.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.FloatValue;
import com.ibm.smarts.model.value.Value;

@SuppressWarnings("serial")
@JsonTypeName("float")
@JsonDeserialize(using = DataTypeDeserializer.class)
@JsonSerialize(using = DataTypeSerializer.class)
public class FloatType extends NumericType {
	/**
	 * Unlike the integer types, it leaves isExactNumeric and isInteger as inherited.
	 */
	@Override
	public BaseDataType getBaseType() {
		return BaseDataType.FLOAT;
	}

	@Override
	public Value newValue() {
		return new FloatValue();
	}

	@Override
	public String toString() {
		return "float";
	}

	/**
	 * Class alone decides equality, so any two FloatType instances match and hashCode needs only
	 * the base type.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return (o instanceof FloatType);
	}

	@Override
	public int hashCode() {
		return getBaseType().hashCode();
	}
}
