package com.ibm.smarts.model.value;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.datatype.BaseDataType;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;
import com.ibm.smarts.model.datatype.StringType;

import java.math.BigDecimal;
import java.util.Date;

/**
 * StringValue is a var for holding Java strings. The numeric, date and boolean accessors parse
 * the text on demand.
 */
@JsonTypeName(value = "string")
@JsonDeserialize(using = ValueDeserializer.class)
@JsonSerialize(using = ValueSerializer.class)
public class StringValue extends Value
{
	/**
	 * The Java string value
	 */
	@JsonProperty("stringValue")
	private String value;

	/**
	 * The string type this value was made for; unbounded unless a StringType is supplied. The
	 * text itself is not cut to the type's max length.
	 */
	private final StringType type;

	/**
	 * Create a StringValue with a NULL status
	 */
	public StringValue()
	{
		// A NULL value whose type has no practical length limit.
		this(DataTypes.getStringType(Integer.MAX_VALUE));
	}

	/**
	 * Create a StringValue with a NULL status for the supplied string type
	 * @param type
	 */
	public StringValue(StringType type)
	{
		this.type = type;
		setStatus(ValueStatus.NULL);
	}

	/**
	 * Create a StringValue with the supplied value; a null value gives a NULL status, any other
	 * ValueStatus.OK
	 * @param value
	 */
	public StringValue(String value)
	{
		this.type = DataTypes.getStringType(Integer.MAX_VALUE);
		set(value);
	}

	/**
	 * Create a StringValue with the supplied value and ValueStatus
	 * @param value
	 * @param status
	 */
	public StringValue(String value, ValueStatus status)
	{
		this.type = DataTypes.getStringType(Integer.MAX_VALUE);
		set(value, status);
	}

	@JsonGetter("stringValue")
	public String getValue()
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
		return type;
	}

	/**
	 * @param value
	 * @param status
	 */
	public void set(String value, ValueStatus status)
	{
		this.value = value;
		setStatus(status);
	}

	/**
	 * A null value refers to a value that has not been set.
	 * @param value
	 */
	public void set(String value)
	{
		if (null == value)
			set(null, ValueStatus.NULL);
		else
			set(value, ValueStatus.OK);
	}

	@Override
	public String stringValue()
	{
		// Unlike getValue, this gives null whenever the status is not OK, even if text is held.
		if (!isOK())
			return null;
		return value;
	}

	/**
	 * Returns null when the status is not OK or the text is not a decimal number.
	 */
	@Override
	public Number numberValue()
	{
		// The number is always a BigDecimal, e.g. "12" gives BigDecimal 12, not an Integer.
		return bigDecimalValue();
	}

	@Override
	public float floatValue()
	{
		// A NULL or ERROR status and unparseable text all give 0, which cannot be told apart from
		// the text "0".
		if (!isOK() || null == value)
			return 0.0f;
		try
		{
			return Float.parseFloat(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return 0.0f;
		}
	}

	@Override
	public double doubleValue()
	{
		if (!isOK() || null == value)
			return 0.0;
		try
		{
			// Text such as "NaN" or "Infinity" parses here but gives null from bigDecimalValue.
			return Double.parseDouble(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return 0.0;
		}
	}

	@Override
	public BigDecimal bigDecimalValue()
	{
		if (!isOK() || null == value)
			return null;
		try
		{
			// The trim is needed because BigDecimal and the integer parsers reject surrounding
			// spaces: " 12 " would otherwise give null or 0.
			return new BigDecimal(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	/**
	 * The integral accessors give 0 for text that is not an integer of their range, e.g. "1.5"
	 * or "300" for a byte.
	 */
	@Override
	public byte byteValue()
	{
		if (!isOK() || null == value)
			return 0;
		try
		{
			return Byte.parseByte(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	@Override
	public short shortValue()
	{
		if (!isOK() || null == value)
			return 0;
		try
		{
			return Short.parseShort(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	@Override
	public int intValue()
	{
		if (!isOK() || null == value)
			return 0;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	@Override
	public long longValue()
	{
		if (!isOK() || null == value)
			return 0L;
		try
		{
			return Long.parseLong(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return 0L;
		}
	}

	/**
	 * The text is tried as a timestamp, then as a date, then as a time; text that is none of them
	 * gives epoch zero.
	 */
	@Override
	public Date dateValue()
	{
		if (!isOK())
			return null;
		// This is reached only when set(String, ValueStatus) stored null text with an OK status.
		if (null == value)
			return DELINQUENT_DATE;
		// Fresh values are made on every call, and the first one that parses wins.
		DateTimeValue[] candidates = { ValueFactory.createTimestamp(), ValueFactory.createDate(), ValueFactory.createTime() };
		for (DateTimeValue v : candidates)
		{
			v.assignFrom(value);
			if (v.isOK())
				return v.dateValue();
		}
		return DELINQUENT_DATE;
	}

	/**
	 * True only for "true" in any case, as BooleanValue parses text.
	 */
	@Override
	public boolean booleanValue()
	{
		if (!isOK())
			return false;
		// Null text with an OK status gives false, as parseBoolean does for null.
		return Boolean.parseBoolean(value);
	}

	/**
	 * Another string is compared as text (a value that is not OK sorts by status first); any other
	 * type goes through Value.compareValue, which widens both sides to a string.
	 */
	@Override
	public int compareTo(Value other)
	{
		if (this == other)
			return 0;
		if (null == other)
			return 1;

		// A non-string other is compared before any status check here.
		if (other.getType().getBaseType() != BaseDataType.STRING)
			return compareValue(this, other);

		// Status decides first, so two NULL strings compare equal whatever text they hold.
		int c = compareStatus(getStatus(), other.getStatus());
		if (0 != c)
			return c;

		String leftValue = stringValue();
		String rightValue = other.stringValue();
		// Missing text sorts before any text.
		if (null == leftValue)
			return (null == rightValue) ? 0 : -1;
		if (null == rightValue)
			return 1;
		// The comparison is by UTF-16 code unit and case sensitive, so "Z" sorts before "a".
		return leftValue.compareTo(rightValue);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#assignFrom(com.ibm.smarts.model.value.Value)
	 */
	@Override
	public void assignFrom(Value value)
	{
		// A source that is not NULL passes on its status. Its text is what its stringValue gives,
		// which for StringValue and TimeValue is null unless the status is OK.
		if (null == value || ValueStatus.NULL == value.getStatus())
			set(null, ValueStatus.NULL);
		else
			set(value.stringValue(), value.getStatus());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#assignFrom(java.lang.String)
	 */
	@Override
	public void assignFrom(String value)
	{
		set(value);
	}

	@Override
	public int hashCode()
	{
		// Value.equals is compareTo() == 0, which for two strings looks at the status and the OK
		// text only.
		final int prime = 31;
		int result = super.hashCode();
		String text = stringValue();
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}
}
