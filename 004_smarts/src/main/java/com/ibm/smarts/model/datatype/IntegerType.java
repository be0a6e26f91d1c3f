/*
 * Describes the integer data type: it reports BaseDataType.INTEGER, flags itself as exact and
 * integral, creates empty IntegerValue instances and round-trips through JSON under the name
 * integer via the shared data type serializer and deserializer.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.IntegerValue;
import com.ibm.smarts.model.value.Value;

/**
 * This class <code>IntegerType</code> implements an integer data type.
 *
 */

@SuppressWarnings("serial")
@JsonTypeName("integer")
@JsonDeserialize(using = DataTypeDeserializer.class)
@JsonSerialize(using = DataTypeSerializer.class)
public class IntegerType extends NumericType {
	@Override
	public BaseDataType getBaseType() {
		return BaseDataType.INTEGER;
	}

	/**
	 * Answering true here, as short and long also do, sets the integer types apart from float,
	 * which does not override this method.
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
		return new IntegerValue();
	}

	@Override
	public String toString() {
		return "integer";
	}

	/**
	 * Any IntegerType equals any other, since the class declares no fields, and hashCode uses only
	 * the base type to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return (o instanceof IntegerType);
	}

	@Override
	public int hashCode() {
		return getBaseType().hashCode();
	}
}
