/*
 * Abstract root of the data types. Each subclass names its BaseDataType, makes matching Value
 * objects and overrides only the category checks that hold for it, since every is-method here
 * defaults to false. Jackson reads and writes every subtype through DataTypeDeserializer and
 * DataTypeSerializer. The is-methods and getBaseType are marked JsonIgnore so they stay out of
 * JSON.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.Value;

/**
 * Base class for a field or expression data type.
 */
@JsonDeserialize(using=DataTypeDeserializer.class)
@JsonSerialize(using=DataTypeSerializer.class)
public abstract class DataType {

  @JsonIgnore
  abstract public BaseDataType getBaseType();

  @JsonIgnore
  public boolean isUnknown() {
    return false;
  }

  @JsonIgnore
  public boolean isBoolean() {
    return false;
  }

  @JsonIgnore
  public boolean isNumeric() {
    return false;
  }

  @JsonIgnore
  public boolean isExactNumeric() {
    return false;
  }

  @JsonIgnore
  public boolean isInteger() {
    return false;
  }

  @JsonIgnore
  public boolean isString() {
    return false;
  }

  @JsonIgnore
  public boolean isTemporal() {
    return false;
  }

  @JsonIgnore
  public boolean isObject() {
    return false;
  }

  /**
   * {@link Value} object factory method for this type.
   */
  public abstract Value newValue();

  @Override
  public String toString() {
    return "[" + getClass().getSimpleName() + " @" + Integer.toHexString(hashCode()) + "]";
  }
}
