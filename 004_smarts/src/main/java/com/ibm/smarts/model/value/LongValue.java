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
 * A value representing a signed 64-bit integral.
 */
@JsonTypeName("long")
@JsonDeserialize(using=ValueDeserializer.class)
@JsonSerialize(using=ValueSerializer.class)
public class LongValue extends Value
{
  /**
   * Serialized under the same "longValue" key the deserializer reads back for the LONG type.
   */
  @JsonProperty("longValue")
  private long value;

  public LongValue()
  {
    // The field stays 0; only the status marks the value as unset.
    setStatus(ValueStatus.NULL);
  }

  public LongValue(long value, ValueStatus status)
  {
    set(value, status);
  }

  public LongValue(long value)
  {
    set(value);
  }

  /**
   * Get the long value of the attribute.
   */
  @JsonGetter("longValue")
  public long getValue()
  {
    return value;
  }

  /**
   * Return the internal type of the value.
   */
  public DataType getType()
  {
    return DataTypes.getLongType();
  }

  /**
   * Set the value of the attribute.
   *
   * @param   val   New value.
   */
  public void set(long val, ValueStatus status)
  {
    this.value = val;
    setStatus(status);
  }

  /**
   * Set the value of the attribute.
   *
   * @param   val   New value.
   */
  public void set(long val)
  {
    set(val, ValueStatus.OK);
  }

  /**
   * Set the value of the attribute.
   *
   * @param   val   New value.
   */
  public void set(Long val)
  {
    if (null == val) {
      set(0, ValueStatus.NULL);
    }
    else {
      set(val.longValue(), ValueStatus.OK);
    }
  }


  /**
   * Get the string value of the attribute.
   */
  public String stringValue()
  {
    // Every accessor checks status first, so a NULL, ERROR or DIVBYZERO value never exposes its
    // stored number.
    if (!isOK()) return null;
    return Long.toString(value);
  }

  /**
   * Get the floating point value of the attribute.
   */
  public float floatValue()
  {
    if (!isOK()) return 0;
    // Above 2^24 in magnitude the float loses precision, e.g. 16777217 becomes 16777216.0f.
    return (float) value;
  }

  /**
   * Get the double value of the attribute.
   */
  public double doubleValue()
  {
    if (!isOK()) return 0.0;
    // Above 2^53 in magnitude the double can lose precision.
    return (double) value;
  }

  /**
   * Get the java.math.BigDecimal value of this attribute.
   */
  public BigDecimal bigDecimalValue()
  {
    if (!isOK()) return null;
    return new BigDecimal(value);
  }

  /**
   * Get the short value of the attribute.
   */
  public short shortValue()
  {
    if (!isOK()) return 0;
    // Keeps only the low 16 bits, so 65536 becomes 0 and 32768 becomes -32768.
    return (short) value;
  }

  /**
   * Get the byte value of the attribute.
   */
  public byte byteValue()
  {
    if (!isOK()) return 0;
    // Keeps only the low 8 bits, so 256 becomes 0 and 200 becomes -56.
    return (byte) value;
  }

  /**
   * Get the int value of the attribute.
   */
  public int intValue()
  {
    if (!isOK()) return 0;
    // Keeps only the low 32 bits, so 4294967296 becomes 0.
    return (int) value;
  }

  /**
   * Get the long value of the attribute.
   */
  public long longValue()
  {
    if (!isOK()) return 0;
    return value;
  }

  /**
   * Get the date of the value
   */
  public Date dateValue()
  {
    if (!isOK()) return null;
    // The long is read as milliseconds since the epoch.
    return new Date(longValue());
  }

  /**
   * Get the boolean value of the attribute.
   */
  public boolean booleanValue()
  {
    if (!isOK()) return false;
    return 0 != this.value;
  }

  /**
   * HashCode for long (status hash plus the low 32 bits of the value)
   */
  public int hashCode()
  {
    // Collisions are possible because only the low 32 bits of the value take part.
    return getStatus().hashCode() + (int) value; 
  }

  /**
   * Compare this value to another value.
   */
  public int compareTo(Value other)
  {
    if (this == other) return 0;
    if (null == other) return 1;
    
    // Mixed types are compared after both sides are widened to a common type.
    if (other.getType().getBaseType() != BaseDataType.LONG) {
      return Value.compareValue(this, other);
    }

    // Status ordinal order comes first, so two non-OK values of different status never compare
    // equal.
    int c = Value.compareStatus(getStatus(), other.getStatus()); 
    if (0 != c) return c;
    
    // Goes through longValue, so two non-OK values of the same status both read 0 and compare
    // equal.
    long leftValue = this.longValue();
    long rightValue = other.longValue();
    if (leftValue < rightValue) return -1;
    if (leftValue > rightValue) return 1;
    return 0;
  }

  /**
   * Assign another value to this value
   */
  public void assignFrom(Value value)
  {
    // Any status other than NULL is copied across, including ERROR and DIVBYZERO, with whatever
    // number the source yields.
    if (null == value || ValueStatus.NULL == value.getStatus()) {
      set(0, ValueStatus.NULL);
    }
    else {
      set(value.longValue(), value.getStatus());
    }
  }

  /**
   * Assign a string to this value
   */
  public void assignFrom(String value)
  {
    if (null == value) {
      set(0, ValueStatus.NULL);
    }
    else {
      try {
        set(Long.parseLong(value), ValueStatus.OK);
      }
      catch (NumberFormatException ex) {
        // The stored number is left as it was; only the status changes.
        setError();
      }
    }
  }


  /**
   * Get the java.lang.Number value of the attribute.
   */
  public Number numberValue()
  {
    if (!isOK()) return null;
    return Long.valueOf(longValue());
  }
  
  @Override
  public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      // The superclass equality uses compareTo, so status and value must both match.
      if (!super.equals(o)) return false;

      LongValue longValue = (LongValue) o;

      return value == longValue.value;
  }
}
