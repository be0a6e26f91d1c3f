package com.ibm.smarts.model.value;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.smarts.model.datatype.DataTypes;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Factory utilities for producing value instances.
 *
 */
//@json.type component-list 'value'
//@json.type property-type-hierarchy
public final
class ValueFactory
{

    /**
     * Factory method for a string with the specified maximum length.
     *
     */
    //@json.type constructor string
    public static
    StringValue createString(int maxLength)
    {
        // The maximum length only selects the string data type; the value itself starts unset.
        return	new StringValue(DataTypes.getStringType(maxLength));
    }

    /**
     * Factory method for a string.
     *
     */
    //@json.type constructor
    public static
    StringValue createString(String value)
    {
        return	new StringValue(value);
    }

    /**
     * Factory method for a null-valued short.
     *
     */
    //@json.type constructor short
    public static
    ShortValue createShort()
    {
        return	new ShortValue();
    }
    
    public static
    ByteValue createByte()
    {
        return	new ByteValue();
    }

    /**
     * Factory method for a short value.
     *
     */
    //@json.type constructor
    public static
    ShortValue createShort(short value)
    {
        return	new ShortValue(value);
    }
    
    //@json.type constructor
    public static
    ByteValue createByte(byte value)
    {
        return	new ByteValue(value);
    }

    //@json.ignore
    public static
    ShortValue createShort(Short value)
    {
        // A null wrapper yields a null-valued short rather than an exception, so callers can pass
        // nullable fields straight through.
        if	(	null	== value	)
        {
            return	new ShortValue();
        }
        else
        {
            return	new ShortValue(value.shortValue());
        }
    }

    /**
     * Factory method for a null-valued integer.
     *
     */
    //@json.type constructor integer
    public static
    IntegerValue createInteger()
    {
        return	new IntegerValue();
    }

    /**
     * Factory method for an integer value.
     *
     */
    //@json.type constructor
    public static
    IntegerValue createInteger(int value)
    {
        return	new IntegerValue(value);
    }

    //@json.ignore
    public static
    IntegerValue createInteger(Integer value)
    {
        // A null wrapper yields a null-valued integer rather than failing on unboxing.
        if	(	null	== value	)
        {
            return	new IntegerValue();
        }
        else
        {
            return	new IntegerValue(value.intValue());
        }
    }

    /**
     * Factory method for a null-valued long.
     *
     */
    //@json.type constructor long
    public static
    LongValue createLong()
    {
        return	new LongValue();
    }

    /**
     * Factory method for a long value.
     *
     */
    //@json.type constructor
    public static
    LongValue createLong(long value)
    {
        return	new LongValue(value);
    }

    //@json.ignore
    public static
    LongValue createLong(Long value)
    {
        // A null wrapper yields a null-valued long rather than failing on unboxing.
        if	(	null	== value	)
        {
            return	new LongValue();
        }
        else
        {
            return	new LongValue(value.longValue());
        }
    }

    /**
     * Factory method for a null-valued float.
     *
     */
    //@json.type constructor float
    public static
    FloatValue createFloat()
    {
        return	new FloatValue();
    }

    /**
     * Factory method for an float value.
     *
     */
    //@json.type constructor
    public static
    FloatValue createFloat(float value)
    {
        return	new FloatValue(value);
    }

    //@json.ignore
    public static
    FloatValue createFloat(Float value)
    {
        // A null wrapper yields a null-valued float rather than failing on unboxing.
        if	(	null	== value	)
        {
            return	new FloatValue();
        }
        else
        {
            return	new FloatValue(value.floatValue());
        }
    }

    /**
     * Factory method for a null-valued double.
     *
     */
    //@json.type constructor double
    public static
    DoubleValue createDouble()
    {
        return	new DoubleValue();
    }

    /**
     * Factory method for an double value.
     *
     */
    //@json.type constructor
    public static
    DoubleValue createDouble(double value)
    {
        return	new DoubleValue(value);
    }

    //@json.ignore
    public static
    DoubleValue createDouble(Double value)
    {
        // A null wrapper yields a null-valued double rather than failing on unboxing.
        if	(	null	== value	)
        {
            return	new DoubleValue();
        }
        else
        {
            return	new DoubleValue(value.doubleValue());
        }
    }

    /**
     * Factory method for a null-valued decimal.
     *
     */
    //@json.type constructor decimal
    public static
    DecimalValue createDecimal()
    {
        return	new DecimalValue();
    }

    /**
     * Factory method for a null-valued decimal with specific precision
     * and scale.
     *
     */
    //@json.type constructor decimal
    public static
    DecimalValue createDecimal(	int	precision,
            int	scale)
    {
        // Precision and scale fix the decimal data type; the value itself starts unset.
        return	new DecimalValue(DataTypes.getDecimalType(precision, scale));
    }

    /**
     * Factory method for a decimal value.
     *
     */
    //@json.type constructor
    public static
    DecimalValue createDecimal(BigDecimal value)
    {
        return	new DecimalValue(value);
    }

    /**
     * Factory method for a decimal value with specific precision
     * and scale.
     *
     */
    //@json.type constructor decimal
    public static
    DecimalValue createDecimal(	BigDecimal	value,
            int			precision,
            int			scale)
    {
        return	new DecimalValue(DataTypes.getDecimalType(precision, scale), value);
    }

    /**
     * Factory method for a null-valued boolean.
     *
     */
    //@json.type constructor boolean
    public static
    BooleanValue createBoolean()
    {
        return	new BooleanValue();
    }

    /**
     * Factory method for a boolean value.
     *
     */
    //@json.type constructor
    public static
    BooleanValue createBoolean(boolean value)
    {
        return	new BooleanValue(value);
    }

    //@json.ignore
    public static
    BooleanValue createBoolean(Boolean value)
    {
        // A null wrapper yields a null-valued boolean rather than failing on unboxing.
        if	(	null	== value	)
        {
            return	new BooleanValue();
        }
        else
        {
            return	new BooleanValue(value.booleanValue());
        }
    }

    /**
     * Factory method for a null-valued date.
     *
     */
    //@json.type constructor date
    public static
    DateValue createDate()
    {
        return	new DateValue();
    }

    /**
     * Factory method for a date.
     *
     */
    //@json.type constructor date
    public static
    DateValue createDate(Date value)
    {
        return	new DateValue(value);
    }

    //@json.ignore
    public static
    DateValue createDate(	Date		value,
            TimeZone	tz)
    {
        return	new DateValue(value, tz);
    }

    //@json.ignore
    public static
    DateValue createDate(Calendar cal)
    {
        return	new DateValue(cal);
    }

    /**
     * Factory method for a null-valued time.
     *
     */
    //@json.type constructor time
    public static
    TimeValue createTime()
    {
        return	new TimeValue();
    }

    /**
     * Factory method for a time.
     *
     */
    //@json.type constructor time
    public static
    TimeValue createTime(Date value)
    {
        return	new TimeValue(value);
    }

    //@json.ignore
    public static
    TimeValue createTime(	Date		value,
            TimeZone	tz)
    {
        return	new TimeValue(value, tz);
    }

    //@json.ignore
    public static
    TimeValue createTime(Calendar cal)
    {
        return	new TimeValue(cal);
    }

    /**
     * Factory method for a null-valued timestamp.
     *
     */
    //@json.type constructor timestamp
    public static
    TimestampValue createTimestamp()
    {
        return	new TimestampValue();
    }

    /**
     * Factory method for a timestamp.
     *
     */
    //@json.type constructor
    public static
    TimestampValue createTimestamp(Date value)
    {
        return	new TimestampValue(value);
    }

    //@json.ignore
    public static
    TimestampValue createTimestamp(	Date		value,
            TimeZone	tz)
    {
        return	new TimestampValue(value, tz);
    }

    //@json.ignore
    public static
    TimestampValue createTimestamp(Calendar cal)
    {
        return	new TimestampValue(cal);
    }

    /**
     * Generate an appropriate value from the specified Java object.
     *
     * @return {@code null} if {@code null == value}
     * @throws IllegalArgumentException If the specified object is of an
     * unsupported type.
     */
    //@json.ignore
    public static
    Value create(final Object value)
    {
        // Null input returns null itself, not a null-valued Value, because no type can be inferred
        // from it.
        if	(	null	== value	)
        {
            return	null;
        }
        else
        {
            if	(	value	instanceof String	)
            {
                return	createString((String)value);
            }
            else
            {
                if	(	value	instanceof Number	)
                {
                    Number	numValue	= (Number)value;
                    // BigDecimal is tested first so it keeps its exact value instead of falling
                    // through to the double branch.
                    if	(	value	instanceof BigDecimal	)
                    {
                        return	createDecimal((BigDecimal)value);
                    }
                    if	(	value	instanceof Short	)
                    {
                        return	createShort((Short)value);
                    }
                    if	(	value	instanceof Byte	)
                    {
                        return	createByte(numValue.byteValue());
                    }
                    if	(	value		instanceof Integer	)
                    {
                        return	createInteger(numValue.intValue());
                    }
                    else
                    {
                        if	(		value	instanceof Long	)
                                {
                            return	createLong(numValue.longValue());
                                }
                                else
                                {
                                    // Any Number not matched above, such as BigInteger or an
                                    // atomic counter, is converted to a double and may lose
                                    // precision.
                                    if	(	value	instanceof Float	)
                                    {
                                        return	createFloat(numValue.floatValue());
                                    }
                                    else
                                    {
                                        return	createDouble(numValue.doubleValue());
                                    }
                                }
                    }
                }
                else
                {
                    if	(	value	instanceof Boolean	)
                    {
                        return	createBoolean((Boolean)value);
                    }
                    else
                    {
                        // Short and Byte are Numbers, so the Number branch above always claims
                        // them first and these branches are never reached from here.
                        if	(	value	instanceof Short	)
                        {
                            return	createShort((Short)value);
                        }
                        else if (value	instanceof Byte	)
                        {
                            return	createByte((Byte)value);
                        }
                        else
                        {
                            // Every Date, including java.sql subclasses, becomes a date value;
                            // time and timestamp values must be built with their own factory
                            // methods.
                            if	(	value	instanceof Date	)
                            {
                                return	createDate((Date)value);
                            }
                            else
                            {
                                if	(	value	instanceof Calendar	)
                                {
                                    // A Calendar maps to a timestamp, unlike a Date, which maps to
                                    // a date.
                                    return	createTimestamp((Calendar)value);
                                }
                                else
                                {
                                    // Any other type is rejected, so callers get a failure instead
                                    // of a silently dropped value.
                                    throw new IllegalArgumentException("Unsupported data type: " + value.getClass().toString());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only static factory methods are exposed, so the class cannot be instantiated.
     */
    private
    ValueFactory() {};

}
