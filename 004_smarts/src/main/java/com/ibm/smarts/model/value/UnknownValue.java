package com.ibm.smarts.model.value;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.smarts.model.datatype.BaseDataType;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Holds raw text whose type is not known; each accessor parses it on demand.
 */
@JsonTypeName("unknown")
@JsonDeserialize(using=ValueDeserializer.class)
@JsonSerialize(using=ValueSerializer.class)
public class UnknownValue extends Value
{

  @JsonProperty("stringValue")
  private String value;

  public UnknownValue()
  {
    setStatus(ValueStatus.NULL);
  }

  /**
   * A null string with status OK is allowed here; stringValue then returns "null".
   */
  public UnknownValue(String value, ValueStatus status)
  {
    this.value = value;
    setStatus(status);
  }

  public UnknownValue(String value)
  {
    this.value = value;
    if (null != value) {
      setStatus(ValueStatus.OK);
    }
    else {
      setStatus(ValueStatus.NULL);
    }
  }

  /**
   * Return the string value
   */
  public String getValue()
  {
    return value;
  }

  /**
   * Return the internal type of the value.
   */
  public DataType getType()
  {
    return DataTypes.getUnknownType();
  }

  /**
   * Set the value of the attribute.
   *
   * @param   value   New value.
   */
  public void set(String value, ValueStatus status)
  {
    this.value = value;
    setStatus(status);
  }

  /**
   * Set the value.  A null value refers to a value that has not be set.
   */
  public void set(String value) {
    if (null == value) {
      set(null, ValueStatus.NULL);
    }
    else {
      set(value, ValueStatus.OK);
    }
  }

  /**
   * Get the java.lang.Number value of this attribute.
   */
  public Number numberValue()
  {
    if (isOK() && null != this.value) {
      try {
        // Parses with the ICU root-locale format without grouping, and the whole text must be
        // consumed.
        NumberFormat format = DecimalFormat.getInstance(ULocale.ROOT);
        format.setGroupingUsed(false);
        ParsePosition pos = new ParsePosition(0);
        Number n = format.parse(this.value, pos);
        if (pos.getIndex() != this.value.length()) throw new ParseException(this.value, pos.getIndex());
        return n;
      }
      catch (ParseException ex) {/* suppress */}
    }
    return null;
  }
  
  /**
   * Get the string value of the attribute.
   */
  @JsonGetter("stringValue")
  public String stringValue()
  {
    if (!isOK()) return null;
    // Reached only when the status is OK but no text is held.
    if (null == this.value) return "null";
    return this.value;
  }

  /**
   * Get the floating point value of the attribute.
   */
  public float floatValue()
  {
    if (!isOK() || null == this.value) return 0;
    try {
      // Any parse failure gives 0, so a bad string cannot be told apart from "0".
      return Float.parseFloat(this.value);
    }
    catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Get the double value of the attribute.
   */
  public double doubleValue()
  {
    if (!isOK() || null == this.value) return 0.0;
    try {
      return Double.parseDouble(this.value);
    }
    catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Get the java.math.BigDecimal value of this attribute.
   */
  public BigDecimal bigDecimalValue()
  {
    if (!isOK()) return null;
    // A null string with OK status reads as zero.
    if (null == value) return BigDecimal.ZERO;
    try {
      return new BigDecimal(value);
    }
    catch (Exception ex) {
      return BigDecimal.ZERO;
    }
  }

  /**
   * Get the short value of the attribute.
   */
  public short shortValue()
  {
    if (!isOK() || null == this.value) return 0;
    try {
      // A number outside the short range fails to parse and gives 0 rather than being truncated.
      return Short.parseShort(this.value);
    }
    catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Get the byte value of the attribute.
   */
  public byte byteValue()
  {
    if (!isOK() || null == this.value) return 0;
    try {
      return Byte.parseByte(this.value);
    }
    catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Get the int value of the attribute.
   */
  public int intValue()
  {
    if (!isOK() || null == this.value) return 0;
    try {
      return Integer.parseInt(this.value);
    }
    catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Get the long value of the attribute.
   */
  public long longValue()
  {
    if (!isOK() || null == this.value) return 0;
    try {
      return Long.parseLong(this.value);
    }
    catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Get the date of the value
   */
  public Date dateValue()
  {
    if (!isOK()) return null;
    // Epoch zero stands for a value that cannot be read as a date.
    if (null == value) return DELINQUENT_DATE;
    // Tries timestamp, then date, then time; the first parse that succeeds wins, so keep the
    // order.
    Value v = ValueFactory.createTimestamp();
    
    // try to convert the string to a timestamp
    v.assignFrom(this.value);
    if (v.isOK()) {
      return v.dateValue();
    }
    // try to convert the string to a date
    v = ValueFactory.createDate();
    v.assignFrom(this.value);
    if (v.isOK()) {
      return v.dateValue();
    }
    // try to convert the string to a time
    v = ValueFactory.createTime();
    v.assignFrom(this.value);
    if (v.isOK()) {
      return v.dateValue();
    }
    return DELINQUENT_DATE;
  }

  /**
   * Get the boolean value of the attribute.
   */
  public boolean booleanValue()
  {
    if (!isOK() || null == this.value) return false;
    String temp = this.value.toLowerCase();
    // Matching ignores case; anything other than "true" or "yes", including "1", is false.
    return "true".equals(temp) || "yes".equals(temp);
  }

  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((getStatus() == null) ? 0 : getStatus().hashCode());
    // Agrees with equals, which compares status and text.
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  
  public boolean equals(Object obj)
  {
    if (obj == null) return false;
    if (this == obj) return true;
    // The superclass check runs compareTo first, so values that sort equal must also match on
    // status and text here.
    if (!super.equals(obj)) return false;
    if (getClass() != obj.getClass()) return false;
    UnknownValue other = (UnknownValue) obj;
    if (getStatus() == null) {
      if (other.getStatus() != null) return false;
    }
    else if (!getStatus().equals(other.getStatus())) return false;
    if (value == null) {
      if (other.value != null) return false;
    }
    else if (!value.equals(other.value)) return false;
    return true;
  }


  /**
   * Compare this value to another value.
   */
  public int compareTo(Value other)
  {
    if (this == other) return 0;
    if (null == other) return 1;

    // Mixed types are compared after both sides are widened to a common type.
    if (other.getType().getBaseType() != BaseDataType.UNKNOWN) {
      return Value.compareValue(this, other);
    }

    int c = Value.compareStatus(getStatus(), other.getStatus()); 
    if (0 != c) return c;
    
    String leftValue = this.stringValue();
    String rightValue = other.stringValue();
    if (null == leftValue) {
      if (null == rightValue) return 0;
      return -1;
    }
    else if (null == rightValue) {
      return 1;
    }
    // Plain lexical compare, so "10" sorts before "9".
    return leftValue.compareTo(rightValue);
  }

  /**
   * Assign another value to this value
   */
  public void assignFrom(Value value)
  {
    if (null == value || ValueStatus.NULL == value.getStatus()) {
      set(null, ValueStatus.NULL);
    }
    else {
      set(value.stringValue(), value.getStatus());
    }
  }

  /**
   * Assign a string to this value
   */
  public void assignFrom(String value)
  {
    if (null == value) {
      set(null, ValueStatus.NULL);
    }
    else {
      set(value, ValueStatus.OK);
    }
  }
}
