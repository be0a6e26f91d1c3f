/*
 * Double data type: a NumericType that reports DOUBLE and creates DoubleValue instances, without
 * overriding isExactNumeric or isInteger. Every DoubleType equals every other, and each hashes by
 * base type.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.DoubleValue;
import com.ibm.smarts.model.value.Value;

@JsonTypeName("double")
@JsonDeserialize(using=DataTypeDeserializer.class)
@JsonSerialize(using=DataTypeSerializer.class)
public class DoubleType extends NumericType {

  @Override
  public BaseDataType getBaseType() {
    return BaseDataType.DOUBLE;
  }

  @Override
  public Value newValue() {
    return new DoubleValue();
  }

  @Override
  public String toString() {
    return "double";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof DoubleType;
  }

  @Override
  public int hashCode() {
    return this.getBaseType().hashCode();
  }
}
