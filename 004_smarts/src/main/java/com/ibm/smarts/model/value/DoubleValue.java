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
 * DoubleValue is a var for holding Java double types.
 *
 */
@JsonTypeName(value = "double")
@JsonDeserialize(using = ValueDeserializer.class)
@JsonSerialize(using = ValueSerializer.class)
public class DoubleValue extends Value
{
	/**
	 * The Java double value
	 */
	@JsonProperty("doubleValue")
	private double value;
	
	/**
	 * Create a DoubleValue with a NULL status
	 */
	public DoubleValue()
	{
		// The value stays 0.0 while the status is NULL.
		setStatus(ValueStatus.NULL);
	}
	
	/**
	 * Create a DoubleValue with the supplied double value and ValueStatus
	 * @param value
	 * @param status
	 */
	public DoubleValue(double value, ValueStatus status)
	{
		set(value, status);
	}

	/**
	 * Create a DoubleValue with the supplied value and status ValueStatus.OK
	 * @param value
	 */
	public DoubleValue(double value)
	{
		set(value);
	}

	@JsonGetter("doubleValue")
	public double getValue()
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
		return DataTypes.getDoubleType();
	}

	/**
	 * @param value
	 * @param status
	 */
	public void set(double value, ValueStatus status)
	{
		this.value = value;
		setStatus(status);
	}

	/**
	 * @param value
	 */
	public void set(double value)
	{
		set(value, ValueStatus.OK);
	}

	/**
	 * @param value
	 */
	public void set(Double value)
	{
		// A null Double stores NaN with NULL status, whereas both assignFrom methods store 0.0 for
		// NULL.
		if (null == value)
			set(Double.NaN, ValueStatus.NULL);
		else
			set(value.doubleValue(), ValueStatus.OK);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#stringValue()
	 */
	@Override
	public String stringValue()
	{
		// Only NULL is masked in stringValue, floatValue and doubleValue; an ERROR value still
		// returns its stored number.
		if (isNull())
			return null;  // Is it better to throw an IllegalStateException?
		return Double.toString(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#floatValue()
	 */
	@Override
	public float floatValue()
	{
		if (isNull())
			return 0.0f;  // Is it better to throw an IllegalStateException?
		return (float) value;
	}

	/**
	 * Returns the double precision value of this DoubleValue
	 */
	@Override
	public double doubleValue()
	{
		if (isNull())
			return 0.0;  // Is it better to throw an IllegalStateException?
		return value;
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
		// BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so those return
		// null. It goes through Double.toString, so 0.1 gives 0.1.
		if (Double.isNaN(value) || Double.isInfinite(value))
			return null;
		return BigDecimal.valueOf(value);
	}

	@Override
	public Number numberValue()
	{
		if (!isOK())
			return null;
		return Double.valueOf(doubleValue());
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
		// Narrowing goes through int first: 70000.0 becomes 70000, then wraps to 4464.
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
		// NaN casts to 0, and values beyond the int range clamp to Integer.MIN_VALUE or MAX_VALUE.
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
		// NaN is not equal to 0.0, so NaN reads as true.
		return (0.0 != value);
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

		DoubleValue that = (DoubleValue) o;

		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0.
		return Double.compare(that.value, value) == 0;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The cast keeps only the low 32 bits of the bit pattern.
		return getStatus().hashCode() + (int) Double.doubleToLongBits(value);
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
		
		// A non-double operand is handed to compareValue. Statuses are not compared in this
		// method.
		if (other.getType().getBaseType() != BaseDataType.DOUBLE)
			return compareValue(this, other);
		
		double leftValue = doubleValue();
		double rightValue = other.doubleValue();
		
		// NaN is neither less nor greater, so it compares as 0 with any value. A NULL side reads
		// as 0.0.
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
		// A non-NULL source status, including ERROR, is copied along with its double reading.
		if (null == value || ValueStatus.NULL == value.getStatus()) {
			set(0.0, ValueStatus.NULL);
		} else {
			set(value.doubleValue(), value.getStatus());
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
			set(0.0, ValueStatus.NULL);
		}
		else
		{
			try
			{
				set(Double.parseDouble(value), ValueStatus.OK);
			}
			catch (NumberFormatException ex)
			{
				setError();
			}
		}
	}

	protected static double convertNegativeZeroToZero(double dValue)
	{
		// -0.0 == 0.0 is true, so negative zero comes back as positive zero. NaN and all other
		// values pass through unchanged.
		if(dValue == 0.0)
		{
			return 0.0;
		}

		return dValue;
	}
}
