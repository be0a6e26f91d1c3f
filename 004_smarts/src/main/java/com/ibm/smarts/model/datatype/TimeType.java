/*
 * Describes the time data type, reporting BaseDataType.TIME, counting as temporal, creating empty
 * TimeValue instances and serializing under the JSON name time.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.TimeValue;
import com.ibm.smarts.model.value.Value;

/**
 * <p>
 * This class <code>TimeType</code> implements a time data type.
 * </p>
 * 
 */
@SuppressWarnings("serial")
@JsonTypeName("time")
@JsonDeserialize(using = DataTypeDeserializer.class)
@JsonSerialize(using = DataTypeSerializer.class)
public class TimeType extends DataType {
	@Override
	public BaseDataType getBaseType() {
		return BaseDataType.TIME;
	}

	/**
	 * The timestamp type shares this flag, and together they make up the temporal types.
	 */
	@Override
	public boolean isTemporal() {
		return true;
	}

	@Override
	public Value newValue() {
		return new TimeValue();
	}

	@Override
	public String toString() {
		return "time";
	}

	/**
	 * Class alone decides equality, matching a hash taken only from the base type.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		return (o instanceof TimeType);
	}

	@Override
	public int hashCode() {
		return getBaseType().hashCode();
	}

}
