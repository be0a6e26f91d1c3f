package com.ibm.smarts.model.value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * The abstract base class for all values.  As an abstract class it cannot be
 * instantiated directly but holds all of the common attributes, interfaces,
 * and methods for all implementations.
 */
@JsonDeserialize(using=ValueDeserializer.class)
@JsonSerialize(using=ValueSerializer.class)
public abstract class Value implements Comparable<Value>, Cloneable 
{
  // JSON fields:
  //  "type": e.g. integer - look at BaseDataType
  //  "status" : e.g. null
  
  protected static final String TYPE_DELIMITER = "::";
  /**
   * Epoch zero, returned where a date cannot be produced.
   */
  protected static final Date DELINQUENT_DATE = new Date(0L);

  /**
   * A new value is NULL until something is set.
   */
  private ValueStatus status = ValueStatus.NULL;

  /**
   * Return the internal type of the value.
   */
  @JsonIgnore
  abstract public DataType getType();

  /**
   * Assign another value to this value
   */
  abstract public void assignFrom(Value value);

  /**
   * Assign a string to this value
   */
  abstract public void assignFrom(String value);

  /**
   * Get the java.lang.Number value of this value
   */
  abstract public Number numberValue();

  /**
   * Get the string value of the attribute.
   */
  abstract public String stringValue();

  /**
   * Get the float value of the attribute.
   */
  abstract public float floatValue();

  /**
   * Get the double value of the attribute.
   */
  abstract public double doubleValue();

  /**
   * Get the java.math.BigDecimal value of this attribute.
   */
  abstract public BigDecimal bigDecimalValue();

  /**
   * Get the byte value of the attribute.
   */
  abstract public byte byteValue();

  /**
   * Get the short value of the attribute.
   */
  abstract public short shortValue();

  /**
   * Get the int value of the attribute.
   */
  abstract public int intValue();

  /**
   * Get the long value of the attribute.
   */
  abstract public long longValue();

  /**
   * Get the date of the value
   */
  abstract public Date dateValue();
  
  /**
   * Get the boolean value of the attribute.
   */
  abstract public boolean booleanValue();

  /**
   * Get the current status of the value.
   */
  public final ValueStatus getStatus()
  {
    return status;
  }

  /**
   * Set the status of the value
   */
  public void setStatus(ValueStatus status)
  {
    this.status = status;
  }

  /**
   * Set the status to OK
   */
  public void setOK()
  {
    setStatus(ValueStatus.OK);
  }

  /**
   * Set the status to NULL
   */
  public void setNull()
  {
    setStatus(ValueStatus.NULL);
  }

  /**
   * Set the status to indicate a divide by zero
   */
  public void setDivByZero()
  {
    setStatus(ValueStatus.DIVBYZERO);
  }

  /**
   * Set the status to indicate an error 
   */
  public void setError()
  {
    setStatus(ValueStatus.ERROR);
  }

  /**
   * Return the divide by zero status of this value
   */
  @JsonIgnore
  public boolean isDivByZero()
  {
    return (ValueStatus.DIVBYZERO == status);
  }

  /**
   * Return the null value status of this value
   */
  @JsonIgnore
  public boolean isNull()
  {
    return (ValueStatus.NULL == status);
  }

  /**
   * Return the error status of this value
   */
  @JsonIgnore
  public boolean isError()
  {
    return (ValueStatus.ERROR == status);
  }

  /**
   * Return the OK status of the value
   */
  @JsonIgnore
  public boolean isOK()
  {
    return (ValueStatus.OK == status);
  }

  /**
   * Return a string representation of this value
   */
  public String toString()
  {
    if (isNull()) {
      return "#null#";
    }
    if (isError()) {
      return "#error#";
    }
    if (isDivByZero()) {
      return "#divbyzero#";
    }

    // Gives output such as "<type>::42"; the non-OK markers above never include the type.
    return getType().toString() + TYPE_DELIMITER + stringValue();
  }

  /**
   * Return the hashcode for this value
   *
   * @return      hashcode
   */
  public int hashCode()
  {
    // Subclasses override this to mix in their own value.
    return Objects.hash(this.status);
  }

  /**
   * Return true if the other object is equal to this value
   */
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof Value)) return false;
    // Equality follows the ordering, so it holds only when compareTo returns 0, including across
    // types.
    return 0 == compareTo((Value)o);
  }

  /**
   * Clone this object.
   */
  public Object clone()
  {
    // Copies through assignFrom, so the clone keeps the source status except that NULL resets the
    // stored value.
    Value clone = getType().newValue();
    clone.assignFrom(this);
    return clone;
  }

  public static int compareValue(Value left, Value right)
  {
    // A status mismatch decides the order before any conversion takes place.
    int c = compareStatus(left.getStatus(), right.getStatus());
    if (0 != c) return c; 

    // Both sides are converted to the widest type that can hold either, then compared as that
    // type.
    DataType commonType = DataTypes.widestCompatibleType(left.getType(), right.getType());
    Value coercedLeft = commonType.newValue();
    Value coercedRight = commonType.newValue();
    coercedLeft.assignFrom(left);
    coercedRight.assignFrom(right);
    
    return coercedLeft.compareTo(coercedRight);
  }

  protected static int compareStatus(ValueStatus left, ValueStatus right)
  {
    // The enum's declaration order sets the sort order, so reordering ValueStatus changes every
    // comparison.
    int leftOrd = left.ordinal();
    int rightOrd = right.ordinal();
    if (leftOrd == rightOrd) return 0;
    if (leftOrd < rightOrd) return -1;
    return 1;
  }
}
