/*
 * Wraps a single boolean with the status inherited from Value and serializes under the JSON type
 * name "boolean" through ValueSerializer and ValueDeserializer. The status controls the typed
 * accessors: a value that is not OK yields null, 0 or false. An OK value converts through
 * intValue, which maps true to 1 and false to 0. Comparison orders by status first and then by
 * that 0/1 form, and hands non-boolean operands to Value.compareValue.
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

@JsonTypeName("boolean")
@JsonDeserialize(using = ValueDeserializer.class)
@JsonSerialize(using = ValueSerializer.class)
public class BooleanValue extends Value
{
    /**
     * Meaningful only while the status is OK; the null-producing paths in set(Boolean) and
     * assignFrom store false here.
     */
    @JsonProperty("booleanValue")
    private boolean value;

    public BooleanValue() {
        setStatus(ValueStatus.NULL);
    }

    public BooleanValue(boolean value, ValueStatus status) {
        set(value, status);
    }

    public BooleanValue(boolean value) {
        set(value);
    }

    /**
     * Returns the raw field whatever the status, unlike booleanValue, which reports false unless
     * the status is OK.
     */
    @JsonGetter("booleanValue")
    public boolean getValue() {
        return value;
    }

    @Override
    public DataType getType() {
        return DataTypes.getBooleanType();
    }

    public void set(boolean value, ValueStatus status) {
        this.value = value;
        setStatus(status);
    }

    public void set(boolean value) {
        set(value, ValueStatus.OK);
    }

    /**
     * A null wrapper becomes NULL status with false stored, and a non-null one is always OK.
     */
    public void set(Boolean value) {
        if (null == value) {
            set(false, ValueStatus.NULL);
        } else {
            set(value.booleanValue(), ValueStatus.OK);
        }
    }

    public Object objectValue() {
        if (!isOK()) {
            return null;
        }
        return value;
    }

    /**
     * Boxes intValue, so callers get an Integer of 0 or 1 rather than a Boolean.
     */
    @Override
    public Number numberValue() {
        if (!isOK()) {
            return null;
        }
        return intValue();
    }

    @Override
    public String stringValue() {
        if (!isOK()) {
            return null;
        }
        return Boolean.toString(value);
    }

    /**
     * The narrower and floating conversions all go through intValue, so a non-OK value gives 0
     * here rather than null.
     */
    @Override
    public byte byteValue() {
        return (byte)intValue();
    }

    @Override
    public short shortValue() {
        return (short)intValue();
    }

    @Override
    public float floatValue() {
        return (float)intValue();
    }

    @Override
    public double doubleValue() {
        return (double)intValue();
    }

    @Override
    public BigDecimal bigDecimalValue() {
        if (!isOK()) {
            return null;
        }
        return new BigDecimal(intValue());
    }

    @Override
    public int intValue() {
        if (!isOK()) {
            return 0;
        }
        if (value) {
            return 1;
        }
        return 0;
    }

    @Override
    public long longValue() {
        return (long)intValue();
    }

    /**
     * Any OK value, true or false, yields the same inherited DELINQUENT_DATE constant.
     */
    @Override
    public Date dateValue() {
        if (!isOK()) {
            return null;
        }
        return DELINQUENT_DATE;
    }

    @Override
    public boolean booleanValue() {
        if (!isOK()) {
            return false;
        }
        return value;
    }

    /**
     * Non-OK values add 0 because intValue returns 0 for them, so the hash is then just the status
     * hash.
     */
    @Override
    public int hashCode() {
        return getStatus().hashCode() + intValue();
    }

    @Override
    public int compareTo(Value other)
    {
        if (this == other) {
            return 0;
        }
        if (null == other) {
            return 1;
        }

        if (other.getType().getBaseType() != BaseDataType.BOOLEAN) {
            return Value.compareValue(this, other);
        }

        // Status decides first, and only with equal status does the 0/1 comparison run, so false
        // sorts before true: false versus true compares 0 with 1 and returns -1.
        int c = compareStatus(getStatus(), other.getStatus());
        if (0 != c) {
            return c;
        }

        int leftValue = intValue();
        int rightValue = other.intValue();
        if (leftValue < rightValue) {
            return -1;
        }
        else if (leftValue > rightValue) {
            return 1;
        }
        return 0;
    }

    @Override
    public void assignFrom(Value value) {
        // Copies the source status and the source's booleanValue conversion, so a non-OK source
        // gives false and an OK ByteValue of -1 gives true.
        if (null == value) {
            set(false, ValueStatus.NULL);
        } else {
            set(value.booleanValue(), value.getStatus());
        }
    }

    @Override
    public void assignFrom(String value) {
        // Boolean.parseBoolean accepts only "true" in any letter case; "yes", "1" or any other
        // text stores false with OK status, so no text ever produces an error.
        if (null == value) {
            set(false, ValueStatus.NULL);
        } else {
            set(Boolean.parseBoolean(value), ValueStatus.OK);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test means a BooleanValue never equals another Value type, even one
        // holding 1.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        BooleanValue that = (BooleanValue) o;
        return value == that.value;
    }
}
