/*
 * Holds a Java int with a status and converts it to other numeric, text, date and boolean forms.
 * Every write goes through set(int, ValueStatus), which stores the number and the status side by
 * side. The conversion methods return null, zero or false unless the status is OK. compareTo
 * orders by status first and compares numbers only between integer values, handing other types to
 * compareValue.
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

import java.math.BigDecimal;
import java.util.Date;

/**
 * IntegerValue is a var for holding Java int types.
 */
@JsonTypeName(value = "integer")
@JsonDeserialize(using = ValueDeserializer.class)
@JsonSerialize(using = ValueSerializer.class)
public class IntegerValue extends Value {

	/**
	 * The Java int value
	 */
	@JsonProperty("integerValue")
    private int value;

    /**
     * Create a IntegerValue with a NULL status
     */
    public IntegerValue() {
        // The int stays 0; only the status marks the value as absent.
        setStatus(ValueStatus.NULL);
    }

    /**
     * Create a IntegerValue with the supplied int value and ValueStatus
     *
     * @param value
     * @param status
     */
    public IntegerValue(int value, ValueStatus status) {
        set(value, status);
    }

    /**
     * Create a IntegerValue with the supplied value and status ValueStatus.OK
     *
     * @param value
     */
    public IntegerValue(int value) {
        set(value);
    }

    /**
     * Returns the raw field whatever the status, unlike the conversion methods.
     */
    @JsonGetter("integerValue")
    public int getValue() {
        return value;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#getType()
     */
    @Override
    public DataType getType() {
        return DataTypes.getIntegerType();
    }

    /**
     * @param value
     * @param status
     */
    public void set(int value, ValueStatus status) {
        this.value = value;
        // The status is stored as given, so an ERROR status can sit beside any number.
        setStatus(status);
    }

    /**
     * @param value
     */
    public void set(int value) {
        set(value, ValueStatus.OK);
    }

    /**
     * @param value
     */
    public void set(Integer value) {
        // A null Integer stores 0 with NULL status.
        if (null == value)
            set(0, ValueStatus.NULL);
        else
            set(value.intValue(), ValueStatus.OK);
    }

    public Object objectValue() {
        if (!isOK())
            return null;
        return Integer.valueOf(value);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#stringValue()
     */
    @Override
    public String stringValue() {
        if (!isOK())
            return null;
        return Integer.toString(value);
    }

    /**
     * Returns the integer precision value of this IntegerValue
     */
    @Override
    public int intValue() {
        if (!isOK())
            return 0; // Is it better to throw an IllegalStateException?
        return value;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#bigDecimalValue()
     */
    @Override
    public BigDecimal bigDecimalValue() {
        if (!isOK())
            return null;
        // new BigDecimal(int) has scale 0, so 42 becomes 42 with no fraction digits.
        return new BigDecimal(value);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#shortValue()
     */
    @Override
    public short shortValue() {
        if (!isOK())
            return 0;
        // Narrowing keeps the low 16 bits, so 70000 becomes 4464.
        return (short) value;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#byteValue()
     */
    @Override
    public byte byteValue() {
        if (!isOK())
            return 0;
        // Narrowing keeps the low 8 bits, so 300 becomes 44.
        return (byte) value;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#floatValue()
     */
    @Override
    public float floatValue() {
        if (!isOK())
            return 0.0f;
        // A float holds exact integers only up to 2^24, so 16777217 becomes 16777216.0.
        return (float) value;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#doubleValue()
     */
    @Override
    public double doubleValue() {
        if (!isOK())
            return 0.0;
        return (double) value;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#longValue()
     */
    @Override
    public long longValue() {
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
    public Date dateValue() {
        if (!isOK())
            return null;

        // The int is read as milliseconds from the epoch, so only about 24.8 days either side of
        // it can be reached.
        return new Date(longValue());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#booleanValue()
     */
    @Override
    public boolean booleanValue() {
        if (!isOK())
            return false;
        return (0 != value);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#hashCode()
     */
    @Override
    public int hashCode() {
        // The status hash and the value are added, and int overflow wraps.
        int hc = getStatus().hashCode() + value;
        return hc;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.smarts.model.value.Value#compareTo(com.ibm.smarts.model.value.Value)
     */
    @Override
    public int compareTo(Value other) {
        if (this == other)
            return 0;
        if (null == other)
            return 1;

        if (other.getType().getBaseType() != BaseDataType.INTEGER)
            return compareValue(this, other);

        // compareStatus decides first, so numbers are compared only when it returns 0.
        int c = compareStatus(getStatus(), other.getStatus());
        if (0 != c)
            return c;

        int leftValue = intValue();
        int rightValue = other.intValue();

        // Explicit comparisons avoid the overflow that subtraction would cause, for example
        // Integer.MIN_VALUE minus 1.
        if (leftValue < rightValue) {
            return -1;
        } else if (leftValue > rightValue) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void assignFrom(Value value) {
        // A non-NULL source passes on its status, and its intValue supplies the number. For the
        // numeric types here, that truncates toward zero (2.9 gives 2) and gives 0 when the source
        // is not OK.
        if (null == value || ValueStatus.NULL == value.getStatus())
            set(0, ValueStatus.NULL);
        else
            set(value.intValue(), value.getStatus());
    }

    @Override
    public void assignFrom(String value) {
        if (null == value) {
            set(0, ValueStatus.NULL);
        } else {
            // parseInt rejects decimals such as 1.5, surrounding spaces, and values beyond int
            // range such as 2147483648; each of these ends in setError.
            try {
                set(Integer.parseInt(value), ValueStatus.OK);
            } catch (NumberFormatException ex) {
                setError();
            }
        }
    }

    @Override
    public Number numberValue() {
        if (!isOK())
            return null;
        // The int is autoboxed to an Integer.
        return intValue();
    }

    @Override
    public boolean equals(Object o) {
        // Equality is left entirely to Value.equals.
        return super.equals(o);
    }
}
