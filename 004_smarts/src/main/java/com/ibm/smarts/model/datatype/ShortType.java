/*
 * Describes the short integer data type, reporting BaseDataType.SHORT, creating empty ShortValue
 * instances and serializing under the JSON name short through the shared data type serializer
 * pair.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.ShortValue;
import com.ibm.smarts.model.value.Value;

@SuppressWarnings("serial")
@JsonTypeName("short")
@JsonDeserialize(using = DataTypeDeserializer.class)
@JsonSerialize(using = DataTypeSerializer.class)
public class ShortType extends NumericType {

	@Override
	public BaseDataType getBaseType() {
		return BaseDataType.SHORT;
	}

	/**
	 * Both flags are true, grouping short with integer and long as the exact integral types.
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
		return new ShortValue();
	}

	@Override
	public String toString() {
		return "short";
	}

	/**
	 * Any ShortType equals any other, which stays consistent with a hash taken from the base type
	 * alone.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return (o instanceof ShortType);
	}

	@Override
	public int hashCode() {
		return getBaseType().hashCode();
	}

}
