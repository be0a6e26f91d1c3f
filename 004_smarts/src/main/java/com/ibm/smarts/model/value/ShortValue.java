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
 * Serialized under the "short" type name; the number goes under the "shortValue" key.
 */
@JsonTypeName("short")
@JsonDeserialize(using=ValueDeserializer.class)
@JsonSerialize(using=ValueSerializer.class)
public class ShortValue extends Value
{
  @JsonProperty("shortValue")
  private short value;
  

  public ShortValue()
  {
    // The field stays 0; only the status marks the value as unset.
    setStatus(ValueStatus.NULL);
  }

  public ShortValue(short value, ValueStatus status)
  {
    set(value, status);
  }

  public ShortValue(short value)
  {
    set(value);
  }

  /**
   * Get the value of the attribute.
   */
  @JsonGetter("shortValue")
  public short getValue()
  {
    return this.value;
  }

  /**
   * Get the short value of the attribute.
   */
  public short shortValue()
  {
    if (!isOK()) return 0;
    return this.value;
  }

  /**
   * Get the byte value of the attribute.
   */
  public byte byteValue()
  {
    if (!isOK()) return 0;
    // Keeps only the low 8 bits, so 300 becomes 44.
    return (byte) this.value;
  }

  /**
   * Return the internal type of the value.
   */
  public DataType getType()
  {
    return DataTypes.getShortType();
  }

  /**
   * Set the value of the attribute.
   *
   * @param   val   New value.
   */
  public void set(short val, ValueStatus status)
  {
    this.value = val;
    setStatus(status);
  }

  /**
   * Set the value of the attribute.
   *
   * @param   val   New value.
   */
  public void set(short val)
  {
    set(val, ValueStatus.OK);
  }

  /**
   * Set the value of the attribute.
   *
   * @param   val   New value.
   */
  public void set(Short val)
  {
    if (null == val) {
      set((short) 0, ValueStatus.NULL);
    }
    else {
      set(val.shortValue(), ValueStatus.OK);
    }
  }

  /**
   * Get the object (Short) value of the attribute.
   */
  public Object objectValue()
  {
    if (!isOK()) return null;
    // Autoboxes to a Short.
    return this.value;
  }

  /**
   * Get the string value of the attribute.
   */
  public String stringValue()
  {
    if (!isOK()) return null;
    // The short widens to int, so this prints the same digits as the short.
    return Integer.toString(this.value);
  }

  /**
   * Get the floating point value of the attribute.
   */
  public float floatValue()
  {
    if (!isOK()) return 0;
    return (float) this.value;
  }

  /**
   * Get the double value of the attribute.
   */
  public double doubleValue()
  {
    if (!isOK()) return 0.0;
    return (double) this.value;
  }

  /**
   * Get the java.math.BigDecimal value of this attribute.
   */
  public BigDecimal bigDecimalValue()
  {
    if (!isOK()) return null;
    // Goes through the int constructor, so the result is exact.
    return new BigDecimal(this.value);
  }

  /**
   * Get the int value of the attribute.
   */
  public int intValue()
  {
    if (!isOK()) return 0;
    return (int) this.value;
  }

  /**
   * Get the long value of the attribute.
   */
  public long longValue()
  {
    if (!isOK()) return 0;
    return (long) this.value;
  }

  /**
   * Get the date of the value
   */
  public Date dateValue()
  {
    if (!isOK()) return null;
    // The short is read as milliseconds since the epoch, so at most about 32 seconds from it.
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
   * HashCode for ShortValue
   */
  public int hashCode()
  {
    return getStatus().hashCode() + (int) this.value; 
  }

  /**
   * Compare this value to another value.
   */
  public int compareTo(Value other)
  {
    if (this == other) return 0;
    if (null == other) return 1;

    // Mixed types are compared after both sides are widened to a common type.
    if (other.getType().getBaseType() != BaseDataType.SHORT) {
      return Value.compareValue(this, other);
    }

    // Status ordinal order comes first, so two non-OK values of different status never compare
    // equal.
    int c = Value.compareStatus(getStatus(), other.getStatus()); 
    if (0 != c) return c;
   
    // Reads through intValue, so two non-OK values of the same status both read 0 and compare
    // equal.
    int leftValue = this.intValue();
    int rightValue = other.intValue();
    if (leftValue < rightValue) return -1;
    if (leftValue > rightValue) return 1;
    return 0;
  }

  /**
   * Assign another value to this value
   */
  public void assignFrom(Value value)
  {
    // Any status other than NULL is copied across; shortValue of a wider source truncates, e.g.
    // 70000 becomes 4464.
    if (null == value || ValueStatus.NULL == value.getStatus()) {
      set((short) 0, ValueStatus.NULL);
    }
    else {
      set(value.shortValue(), value.getStatus());
    }
  }

  /**
   * Assign a string to this value
   */
  public void assignFrom(String value)
  {
    if (null == value) {
      set((short) 0, ValueStatus.NULL);
    }
    else {
      try {
        set(Short.parseShort(value), ValueStatus.OK);
      }
      catch (NumberFormatException ex) {
        // Out-of-range text such as "40000" fails to parse and lands here too; the stored number
        // is left as it was.
        setError();
      }
    }
  }

  /**
   * Get the java.lang.Number value of this attribute.
   */
  public Number numberValue()
  {
    if (!isOK()) return null;
    // Returns an Integer, not a Short, so callers must not cast the result to Short.
    return Integer.valueOf(intValue());
  }

  public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      // The superclass equality uses compareTo, so status and value must both match.
      if (!super.equals(o)) return false;

      ShortValue that = (ShortValue) o;

      return value == that.value;
  }


}
