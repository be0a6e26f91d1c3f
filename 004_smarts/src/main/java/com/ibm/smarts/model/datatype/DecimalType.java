/*
 * Decimal data type carrying a precision and scale, both checked at construction and fixed
 * afterward; the default is 256 digits with scale 2. Equality compares both values, so decimal(10,
 * 2) and decimal(10, 3) differ. withPrecisionAndScale returns the same object when nothing
 * changes, and newValue passes this type to each DecimalValue.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.smarts.model.value.DecimalValue;
import com.ibm.smarts.model.value.Value;

@JsonTypeName("decimal")
@JsonDeserialize(using=DataTypeDeserializer.class)
@JsonSerialize(using=DataTypeSerializer.class)
public class DecimalType extends NumericType {

  public static final int MIN_PRECISION = 1;
  public static final int MAX_PRECISION = 256;
  public static final int MAX_CACHED_PRECISION = 256;
  public static final int MAX_SPECIALIZED_PRECISION = 18;
  public static final int MIN_SCALE = -256;
  public static final int DEFAULT_PRECISION = 256;
  public static final int DEFAULT_SCALE = 2;

  private int precision;
  private int scale;

  public DecimalType() {
    this(DEFAULT_PRECISION, DEFAULT_SCALE);
  }

  public DecimalType(int precision) {
    this(precision, DEFAULT_SCALE);
  }

  public DecimalType(int precision, int scale) {
    validatePrecisionAndScale(precision, scale);
    this.precision = precision;
    this.scale = scale;
  }

  private static void validatePrecisionAndScale(int precision, int scale) {
    boolean isUnlimitedUpperBoundry = (precision == Integer.MAX_VALUE);
    // Accepts precision from 1 to 256, or exactly Integer.MAX_VALUE, and scale from -256 up to the
    // precision. For example, (10, 12) and (0, 0) throw, while (10, -3) passes.
    if (precision < MIN_PRECISION || (precision > MAX_PRECISION && !isUnlimitedUpperBoundry) || scale < MIN_SCALE || scale > precision) {
      String msg = String.format("Invalid decimal type with precision (%d) and scale (%d).", precision, scale);
      throw new IllegalArgumentException(msg);
    }
  }

  @Override
  public BaseDataType getBaseType() {
    return BaseDataType.DECIMAL;
  }

  public int getPrecision() {
    return precision;
  }

  public int getScale() {
    return scale;
  }

  public DecimalType withPrecisionAndScale(int precision, int scale) {
    if (this.precision == precision && this.scale == scale) {
      return this;
    }
    else {
      return new DecimalType(precision, scale);
    }
  }

  @Override
  public boolean isExactNumeric() {
    return true;
  }

  @Override
  public Value newValue() {
    return new DecimalValue(this);
  }

  @Override
  public String toString() {
    return String.format("decimal(%d, %d)", precision, scale);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DecimalType)) {
      return false;
    }
    DecimalType other = (DecimalType)o;
    return this.precision == other.precision && this.scale == other.scale;
  }

  @Override
  public int hashCode() {
    // The hash adds precision and scale to the base hash, so unequal types can collide, such as
    // (10, 2) and (11, 1); equals still tells them apart.
    return this.getBaseType().hashCode() + this.precision + this.scale;
  }
}
