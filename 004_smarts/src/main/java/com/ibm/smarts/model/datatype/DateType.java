/*
 * Date data type that reports DATE, counts as temporal and creates DateValue instances. Any two
 * DateType objects are equal, with a hash taken from the base type, so equality depends on kind
 * alone.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.DateValue;
import com.ibm.smarts.model.value.Value;

@JsonTypeName("date")
@JsonDeserialize(using=DataTypeDeserializer.class)
@JsonSerialize(using=DataTypeSerializer.class)
public class DateType extends DataType {

  @Override
  public BaseDataType getBaseType() {
    return BaseDataType.DATE;
  }

  /**
   * Being temporal makes DataTypes.widestCompatibleType compare text lengths for a date, as it
   * does for a string.
   */
  @Override
  public boolean isTemporal() {
    return true;
  }

  @Override
  public Value newValue() {
    return new DateValue();
  }

  @Override
  public String toString() {
    return "date";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof DateType;
  }

  @Override
  public int hashCode() {
    return this.getBaseType().hashCode();
  }
}
