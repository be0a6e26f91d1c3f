/*
 * Holds an arbitrary-precision decimal bound to a declared precision and scale, plus a status.
 * Every write goes through set(BigDecimal, ValueStatus), which rounds the input with cast before
 * storing it. The conversion methods return null or zero unless the status is OK, and the
 * primitive ones also return zero for a null number. compareTo orders by status before numbers and
 * hands non-decimal operands to compareValue.
 */
package com.ibm.smarts.model.value;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.datatype.BaseDataType;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;
import com.ibm.smarts.model.datatype.DecimalType;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Date;

@JsonTypeName(value = "decimal")
@JsonDeserialize(using = ValueDeserializer.class)
@JsonSerialize(using = ValueSerializer.class)
public class DecimalValue extends Value
{
	/**
	 * Declared precision and scale, fixed at construction and applied by cast on every set.
	 */
	private final DecimalType mType;

	@JsonProperty("decimalValue")
	private BigDecimal value;

	public DecimalValue()
	{
		this(DataTypes.getDecimalType());
	}

	public DecimalValue(DecimalType type)
	{
		mType = type;
		setStatus(ValueStatus.NULL);
	}

	public DecimalValue(BigDecimal value)
	{
		if (null == value)
		{
			mType = DataTypes.getDecimalType();
			set((BigDecimal) null);
		}
		else
		{
			// The type is taken from the value itself, and precision is raised to at least the
			// scale. For example, 0.05 has precision 1 and scale 2, so it yields type (2, 2), and
			// cast leaves it as 0.05.
			mType = DataTypes.getDecimalType(
					Math.max(value.precision(), value.scale()), value.scale());
			set(value);
		}
	}

	public DecimalValue(DecimalType type, BigDecimal value)
	{
		mType = type;
		set(value);
	}

	@JsonGetter("decimalValue")
	public BigDecimal getValue()
	{
		return value;
	}

	@Override
	public DataType getType()
	{
		return mType;
	}

	public void set(BigDecimal value, ValueStatus status)
	{
		if (null == value)
			this.value = null;
		else
			this.value = cast(value, mType.getPrecision(), mType.getScale(),
					RoundingMode.HALF_DOWN);

		// The status is stored as given, whether or not the number is null.
		setStatus(status);
	}

	public void set(BigDecimal value)
	{
		if (null == value)
			set(null, ValueStatus.NULL);
		else
			set(value, ValueStatus.OK);
	}

	public Object objectValue()
	{
		if (!isOK())
			return null;

		return value;
	}

	@Override
	public String stringValue()
	{
		if (!isOK())
			return null;

		// toPlainString never uses exponent form, so 1.23E+4 prints as 12300.
		return value.toPlainString();
	}

	@Override
	public float floatValue()
	{
		if (!isOK() || null == value)
			return 0.0f;
		else
			return value.floatValue();
	}

	@Override
	public double doubleValue()
	{
		if (!isOK() || null == value)
			return 0.0;
		else
			return value.doubleValue();
	}

	@Override
	public BigDecimal bigDecimalValue()
	{
		if (!isOK())
			return null;

		// An OK status with no number yields zero at the declared scale, so type (5, 2) gives
		// 0.00.
		if (null == value)
			return cast(BigDecimal.ZERO, mType.getPrecision(),
					mType.getScale(), RoundingMode.HALF_DOWN);
		else
			return value;
	}

	@Override
	public short shortValue()
	{
		if (!isOK() || null == value)
			return 0;
		else
			return value.shortValue();
	}

	@Override
	public byte byteValue()
	{
		if (!isOK() || null == value)
			return 0;
		else
			return value.byteValue();
	}

	@Override
	public int intValue()
	{
		if (!isOK() || null == value)
			return 0;
		else
			return value.intValue();
	}

	@Override
	public long longValue()
	{
		if (!isOK() || null == value)
			return 0;
		else
			return value.longValue();
	}

	@Override
	public Date dateValue()
	{
		if (!isOK())
			return null;

		return new Date(longValue());
	}

	@Override
	public boolean booleanValue()
	{
		// Only the integer part counts, so 0.5 is false and 1.5 is true.
		return 0 != intValue();
	}

	@Override
	public boolean equals(Object o)
	{
		return super.equals(o);
	}

	@Override
	public int hashCode()
	{
		// When a number is stored, its hash replaces the status hash rather than being combined
		// with it.
		int hc = getStatus().hashCode();

		if (null != value)
			hc = value.hashCode();
		return hc;
	}

	@Override
	public int compareTo(Value other)
	{
		if (this == other)
			return 0;
		if (null == other)
			return 1;

		if (other.getType().getBaseType() != BaseDataType.DECIMAL)
			return compareValue(this, other);

		int c = compareStatus(getStatus(), other.getStatus());
		if (0 != c)
			return c;

		BigDecimal leftValue = bigDecimalValue();
		BigDecimal rightValue = other.bigDecimalValue();

		if (null == leftValue)
		{
			if (null == rightValue)
				// Two nulls are equal
				return 0;

			// Left is less than right
			return -1;
		}
		if (null == rightValue)
			// Right is less than left
			return 1;

		// BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare as equal.
		return leftValue.compareTo(rightValue);
	}

	@Override
	public void assignFrom(Value value)
	{
		if (null == value || ValueStatus.NULL == value.getStatus())
			set(null, ValueStatus.NULL);
		else
			set(value.bigDecimalValue(), value.getStatus());
	}

	@Override
	public void assignFrom(String value)
	{
		if (null == value)
		{
			set(null, ValueStatus.NULL);
		}
		else
		{
			// The BigDecimal string constructor also accepts exponent forms such as 1.5E3; any
			// string it rejects sets an error status.
			try
			{
				set(new BigDecimal(value), ValueStatus.OK);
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
		return bigDecimalValue();
	}
	
	/**
	 * First rounds to newPrecision digits through a MathContext, which uses its default HALF_UP.
	 * It then sets newScale with roundingMode, testing the input's original scale. For example,
	 * 123.456 to (5, 2) gives 123.46, and 12345.6 to (3, 2) gives 1.23E+4 and then 12300.00.
	 */
	protected static BigDecimal cast(BigDecimal aBigDecimal,
			int newPrecision, int newScale, RoundingMode roundingMode)
	{
		int scale = aBigDecimal.scale();
		int precision = aBigDecimal.precision();

		// Already good?
		if (precision == newPrecision && scale == newScale)
			return aBigDecimal;

		// Change scale?
		if (precision == newPrecision)
			return aBigDecimal.setScale(newScale, roundingMode);

		// Create new BigDecimal with proper precision and scale
		BigDecimal newValue = new BigDecimal(aBigDecimal.unscaledValue(),
				scale, new MathContext(newPrecision));

		// Set scale?
		if (scale == newScale)
			return newValue;
		
		return newValue.setScale(newScale, roundingMode);
	}
}
