/*
 * Describes the long integer data type, reporting BaseDataType.LONG, marking itself exact and
 * integral, creating empty LongValue instances and serializing under the JSON name long.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.LongValue;
import com.ibm.smarts.model.value.Value;

@SuppressWarnings("serial")
@JsonTypeName("long")
@JsonDeserialize(using = DataTypeDeserializer.class)
@JsonSerialize(using = DataTypeSerializer.class)
public class LongType extends NumericType {
	@Override
	public BaseDataType getBaseType() {
		return BaseDataType.LONG;
	}

	/**
	 * Being exact and integral, like integer and short, is what distinguishes it from float.
	 */
	@Override
	public boolean isExactNumeric() {
		return true;
	}

	@Override
	public boolean isInteger() {
		return true;
	}

	@Override
	public Value newValue() {
		return new LongValue();
	}

	@Override
	public String toString() {
		return "long";
	}

	/**
	 * Class alone decides equality, so hashCode uses just the base type.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return (o instanceof LongType);
	}

	@Override
	public int hashCode() {
		return getBaseType().hashCode();
	}

}
