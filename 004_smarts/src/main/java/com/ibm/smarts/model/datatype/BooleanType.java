/*
 * Boolean data type that reports BOOLEAN, answers true to isBoolean and creates BooleanValue
 * instances. Every BooleanType equals every other, and the hash comes from the base type alone.
 * Any instance can therefore stand in for the shared one held by DataTypes, and the type works as
 * a hash key.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.BooleanValue;
import com.ibm.smarts.model.value.Value;

/**
 * Class for booleans.
 */
@JsonTypeName("boolean")
@JsonDeserialize(using=DataTypeDeserializer.class)
@JsonSerialize(using=DataTypeSerializer.class)
public class BooleanType extends DataType {

  @Override
  public BaseDataType getBaseType() {
    return BaseDataType.BOOLEAN;
  }

  @Override
  public boolean isBoolean() {
    return true;
  }

  @Override
  public Value newValue() {
    return new BooleanValue();
  }

  @Override
  public String toString() {
    return "boolean";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof BooleanType;
  }

  @Override
  public int hashCode() {
    return this.getBaseType().hashCode();
  }
}
