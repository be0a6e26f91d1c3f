/*
 * Holds one separator character as a value decoration of type THOUSANDS_SEPARATOR, with JSON
 * reading and writing routed through the dedicated serializer and deserializer named in the
 * annotations. Equality compares only the separator character, and hashCode adds that character's
 * code to the type's hash, so two instances with the same character are equal and hash alike.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = ThousandsSeparatorDecorationSerializer.class)
@JsonDeserialize(using = ThousandsSeparatorDecorationDeserializer.class)
public class ThousandsSeparatorDecoration extends ValueDecoration {
  
  public static final String NAME = "ThousandsSeparatorDecoration";
  
  public static final String FORMAT = NAME + "(%s)";

  @JsonProperty("separator")
  private char separator;

  public ThousandsSeparatorDecoration(char thousandsSeparator) {
    separator = thousandsSeparator;
  }
  
  /**
   * The package-private no-argument constructor falls back to a comma separator.
   */
  ThousandsSeparatorDecoration() {
    separator = ',';
  }
  
  @Override
  public DecorationType getType() {
    return DecorationType.THOUSANDS_SEPARATOR;
  }

  public char getThousandsSeparator() {
    return separator;
  }

  @Override
  public boolean isThousandsSeparator() {
    return true;
  }
  
  @Override
  public String toString() {
    // For example, a '.' separator prints as ThousandsSeparatorDecoration(.).
    return String.format(FORMAT, Character.toString(separator));
  }  
  
  @Override
  public int hashCode() {
    return getType().hashCode() + separator;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ThousandsSeparatorDecoration)) {
      return false;
    }
    ThousandsSeparatorDecoration other = (ThousandsSeparatorDecoration) o;
    return separator == other.separator;
  }
}
