/*
 * Byte data type: a NumericType that reports BYTE, counts as an exact integer and creates
 * ByteValue instances. Any two ByteType objects are equal and share a hash taken from the base
 * type. This keeps equals and hashCode consistent, so the type can serve as a map or set key.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.ByteValue;
import com.ibm.smarts.model.value.Value;

@JsonTypeName("byte")
@JsonDeserialize(using=DataTypeDeserializer.class)
@JsonSerialize(using=DataTypeSerializer.class)
public class ByteType extends NumericType {

  @Override
  public BaseDataType getBaseType() {
    return BaseDataType.BYTE;
  }

  @Override
  public boolean isExactNumeric() {
    return true;
  }

  @Override
  public boolean isInteger() {
    return true;
  }

  @Override
  public Value newValue() {
    return new ByteValue();
  }

  @Override
  public String toString() {
    return "byte";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof ByteType;
  }

  @Override
  public int hashCode() {
    return this.getBaseType().hashCode();
  }
}
