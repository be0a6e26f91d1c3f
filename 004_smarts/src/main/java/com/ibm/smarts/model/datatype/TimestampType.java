/*
 * Describes the timestamp data type, reporting BaseDataType.TIMESTAMP, counting as temporal and
 * creating empty TimestampValue instances; unlike the other types, it also carries a timezone flag
 * that takes part in equality.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.TimestampValue;
import com.ibm.smarts.model.value.Value;

/**
 * <p>
 * This class <code>TimestampType</code> implements a timestamp data type.
 * </p>
 * 
 */

@SuppressWarnings("serial")
@JsonTypeName("timestamp")
@JsonDeserialize(using = DataTypeDeserializer.class)
@JsonSerialize(using = DataTypeSerializer.class)
public class TimestampType extends DataType {

	@Override
	public BaseDataType getBaseType() {
		return BaseDataType.TIMESTAMP;
	}

	@Override
	public boolean isTemporal() {
		return true;
	}

	@Override
	public Value newValue() {
		return new TimestampValue();
	}

	@Override
	public String toString() {
		return "timestamp";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Two timestamp types match only when their timezone flags agree.
		if (o instanceof TimestampType)
			return ((TimestampType) o).getIsTypeWithTimezone() == this.getIsTypeWithTimezone();
		else
			return false;
	}

	@Override
	public int hashCode() {
		// The hash ignores the timezone flag, which still fits equals: equal types always share a
		// hash, while unequal ones may too.
		return getBaseType().hashCode();
	}

	/**
	 * Defaults to false and can be changed after construction through setIsTypeWithTimezone.
	 */
	boolean typeWithTimezone = false;

	public boolean getIsTypeWithTimezone() {
		return typeWithTimezone;
	}

	public void setIsTypeWithTimezone(boolean tz) {
		typeWithTimezone = tz;
	}
}
