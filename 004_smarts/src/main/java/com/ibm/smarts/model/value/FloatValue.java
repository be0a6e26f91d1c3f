package com.ibm.smarts.model.value;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.datatype.BaseDataType;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;

import java.math.BigDecimal;
import java.util.Date;

/**
 * FloatValue is a var for holding Java float types.
 *
 */
@JsonTypeName(value = "float")
@JsonDeserialize(using = ValueDeserializer.class)
@JsonSerialize(using = ValueSerializer.class)
public class FloatValue extends Value
{
	/**
	 * The Java float value
	 */
	@JsonProperty("floatValue")
	private float value;
	
	/**
	 * Create a FloatValue with a NULL status
	 */
	public FloatValue()
	{
		// The value stays 0.0f while the status is NULL.
		setStatus(ValueStatus.NULL);
	}
	
	/**
	 * Create a FloatValue with the supplied float value and ValueStatus
	 * @param value
	 * @param status
	 */
	public FloatValue(float value, ValueStatus status)
	{
		set(value, status);
	}

	/**
	 * Create a FloatValue with the supplied value and status ValueStatus.OK
	 * @param value
	 */
	public FloatValue(float value)
	{
		set(value);
	}

	@JsonGetter("floatValue")
	public float getValue()
	{
		return value;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#getType()
	 */
	@Override
	public DataType getType()
	{
		return DataTypes.getFloatType();
	}

	/**
	 * @param value
	 * @param status
	 */
	public void set(float value, ValueStatus status)
	{
		this.value = value;
		setStatus(status);
	}

	/**
	 * @param value
	 */
	public void set(float value)
	{
		set(value, ValueStatus.OK);
	}

	/**
	 * @param value
	 */
	public void set(Float value)
	{
		// A null Float stores 0.0f with NULL status.
		if (null == value)
			set(0.0f, ValueStatus.NULL);
		else
			set(value.floatValue(), ValueStatus.OK);
	}
	
	public Object objectValue()
	{
		// Only NULL is masked in objectValue, stringValue, floatValue and doubleValue; an ERROR
		// value still yields its stored number.
		if (isNull())
			return null;
		return Float.valueOf(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#stringValue()
	 */
	@Override
	public String stringValue()
	{
		if (isNull())
			return null;  // Is it better to throw an IllegalStateException?
		return Float.toString(value);
	}

	/**
	 * Returns the float precision value of this FloatValue
	 */
	@Override
	public float floatValue()
	{
		if (isNull())
			return 0.0f;  // Is it better to throw an IllegalStateException?
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#doubleValue()
	 */
	@Override
	public double doubleValue()
	{
		if (isNull())
			return 0.0;  // Is it better to throw an IllegalStateException?
		return (double) value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#bigDecimalValue()
	 */
	@Override
	public BigDecimal bigDecimalValue()
	{
		if (!isOK())
			return null;
		// BigDecimal.valueOf cannot take NaN or infinities, so those return null.
		if (Float.isInfinite(value) || Float.isNaN(value))
			return null;
		// Widening to double first exposes the binary value: 0.1f gives 0.10000000149011612.
		return BigDecimal.valueOf((double) value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#shortValue()
	 */
	@Override
	public short shortValue()
	{
		if (!isOK())
			return 0;
		// Narrowing goes through int first: 70000.0f becomes 70000, then wraps to 4464.
		return (short) value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#byteValue()
	 */
	@Override
	public byte byteValue()
	{
		if (!isOK())
			return 0;
		return (byte) value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#intValue()
	 */
	@Override
	public int intValue()
	{
		if (!isOK())
			return 0;
		// NaN casts to 0, and out-of-range values clamp to the int limits.
		return (int) value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#longValue()
	 */
	@Override
	public long longValue()
	{
		if (!isOK())
			return 0;
		return (long) value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#dateValue()
	 */
	@Override
	public Date dateValue()
	{
		if (!isOK())
			return null;

		// The whole-number part is read as epoch milliseconds.
		return new Date(longValue());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#booleanValue()
	 */
	@Override
	public boolean booleanValue()
	{
		if (!isOK())
			return false;
		// NaN is not equal to 0.0f, so NaN reads as true.
		return (0.0f != value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// floatToIntBits maps every NaN to one bit pattern, so all NaNs hash alike.
		int hc = getStatus().hashCode() + Float.floatToIntBits(value);
		return hc;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#compareTo(com.ibm.smarts.model.value.Value)
	 */
	@Override
	public int compareTo(Value other)
	{
		if (this == other)
			return 0;
		if (null == other)
			return 1;
		
		if (other.getType().getBaseType() != BaseDataType.FLOAT)
			return compareValue(this, other);

		// Status is compared first; values are compared only when the statuses match.
		int c = compareStatus(getStatus(), other.getStatus());
		if (0 != c)
			return c;
		
		float leftValue = floatValue();
		float rightValue = other.floatValue();
		
		// NaN is neither less nor greater, so it compares as 0 with any value.
		if (leftValue < rightValue) {
			return -1;
		} else if (leftValue > rightValue) {
			return 1;
		} else {
			return 0;
		}		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#assignFrom(com.ibm.smarts.model.value.Value)
	 */
	@Override
	public void assignFrom(Value value)
	{
		// A non-NULL source status, including ERROR, is copied. A double source is narrowed, so
		// 1e40 becomes Infinity.
		if (null == value || ValueStatus.NULL == value.getStatus()) {
			set(0.0f, ValueStatus.NULL);
		} else {
			set(value.floatValue(), value.getStatus());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#assignFrom(java.lang.String)
	 */
	@Override
	public void assignFrom(String value)
	{
		if (null == value)
		{
			set(0.0f, ValueStatus.NULL);
		}
		else
		{
			try
			{
				set(Float.parseFloat(value), ValueStatus.OK);
			}
			catch (NumberFormatException ex)
			{
				setError();
			}
		}
	}

	@Override
	public Number numberValue()
	{
		if (isOK())
			return Float.valueOf(floatValue());
		return null;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		FloatValue that = (FloatValue) o;

		// Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f.
		return Float.compare(that.value, value) == 0;
	}
}
