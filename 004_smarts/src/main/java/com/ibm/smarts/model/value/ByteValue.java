/*
 * Wraps a single signed byte with the status inherited from Value and serializes under the JSON
 * type name "byte" through the shared Value serializer and deserializer. Each converting accessor
 * checks isOK itself. It returns null, 0 or false when the status is not OK and otherwise widens
 * the stored byte. Assignment copies numeric or textual input together with a status, and
 * unparseable text becomes an error status. Comparison orders by status before numeric value.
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

@JsonTypeName("byte")
@JsonDeserialize(using = ValueDeserializer.class)
@JsonSerialize(using = ValueSerializer.class)
public class ByteValue extends Value
{
    /**
     * Holds -128 to 127 and is meaningful only while the status is OK.
     */
    @JsonProperty("byteValue")
    private byte value;

    public ByteValue() {
        setStatus(ValueStatus.NULL);
    }

    public ByteValue(byte value, ValueStatus status) {
        set(value, status);
    }

    public ByteValue(byte value) {
        set(value);
    }

    /**
     * Returns the raw field regardless of status; byteValue is the status-aware form.
     */
    @JsonGetter("byteValue")
    public byte getValue() {
        return value;
    }

    @Override
    public byte byteValue() {
        if (!isOK()) {
            return 0;
        }

        return value;
    }

    @Override
    public DataType getType() {
        return DataTypes.getByteType();
    }

    public void set(byte value, ValueStatus status) {
        this.value = value;
        setStatus(status);
    }

    public void set(byte value) {
        set(value, ValueStatus.OK);
    }

    /**
     * A null wrapper stores 0 with NULL status, and a non-null one is always OK.
     */
    public void set(Byte value) {
        if (null == value) {
            set((byte)0, ValueStatus.NULL);
        } else {
            set(value.byteValue(), ValueStatus.OK);
        }
    }

    /**
     * Boxes to a Byte, whereas numberValue returns an Integer.
     */
    public Object objectValue() {
        if (!isOK()) {
            return null;
        }
        return value;
    }

    @Override
    public String stringValue() {
        if (!isOK()) {
            return null;
        }
        return Byte.toString(value);
    }

    @Override
    public float floatValue() {
        if (!isOK()) {
            return 0.0F;
        }

        return (float)value;
    }

    @Override
    public double doubleValue() {
        if (!isOK()) {
            return 0.0;
        }

        return (double)value;
    }

    @Override
    public BigDecimal bigDecimalValue() {
        if (!isOK()) {
            return null;
        }
        return new BigDecimal(value);
    }

    @Override
    public int intValue() {
        if (!isOK()) {
            return 0;
        }

        return (int)value;
    }

    @Override
    public long longValue() {
        if (!isOK()) {
            return 0L;
        }
        return (long)value;
    }

    @Override
    public Date dateValue() {
        if (!isOK()) {
            return null;
        }
        // Treats the byte as epoch milliseconds, so 5 becomes 5 ms after the Unix epoch and -1 one
        // millisecond before it.
        return new Date(longValue());
    }

    @Override
    public boolean booleanValue() {
        if (!isOK()) {
            return false;
        }
        // Any nonzero byte, negatives such as -1 included, is true.
        return 0 != value;
    }

    @Override
    public int hashCode() {
        // Uses the raw field, not intValue, so a non-OK value still mixes whatever byte is stored
        // into the hash.
        return getStatus().hashCode() + (int)value;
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

        // Only other BYTE values take the direct path below; everything else goes to
        // Value.compareValue.
        if (other.getType().getBaseType() != BaseDataType.BYTE) {
            return Value.compareValue(this, other);
        }

        // Status decides first, and equal statuses then compare the widened ints, so -3 versus 7
        // returns -1.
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
        // A NULL source sets 0 with NULL status; otherwise the source's byteValue and status are
        // copied, so an OK BooleanValue true gives 1.
        if (null == value || ValueStatus.NULL == value.getStatus())
            set((byte)0, ValueStatus.NULL);
        else
            set(value.byteValue(), value.getStatus());
    }

    @Override
    public void assignFrom(String value) {
        if (null == value) {
            set((byte)0, ValueStatus.NULL);
        } else {
            // Byte.parseByte rejects text that is not a decimal integer within -128..127, such as
            // "300" or "1.5". The error path leaves the stored byte unchanged.
            try {
                set(Byte.parseByte(value), ValueStatus.OK);
            } catch(NumberFormatException ex) {
                setError();
            }
        }
    }

    /**
     * Boxes intValue, so callers receive an Integer rather than a Byte.
     */
    @Override
    public Number numberValue() {
        if (!isOK()) {
            return null;
        }
        return intValue();
    }

    @Override
    public short shortValue() {
        if (!isOK()) {
            return 0;
        }
        return (short)value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test means a ByteValue never equals a different Value type holding the
        // same number.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ByteValue byteValue = (ByteValue) o;
        return value == byteValue.value;
    }
}
