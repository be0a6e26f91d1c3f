/*
 * Base of the value decorations: each subclass reports its DecorationType, and the is-checks
 * default to false, so a subclass need override only the one that matches it. @JsonIgnore keeps
 * these getters out of JSON, which goes through the type-dispatching serializer and deserializer.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = ValueDecorationSerializer.class)
@JsonDeserialize(using = ValueDecorationDeserializer.class)
public abstract class ValueDecoration {

  @JsonIgnore
  public abstract DecorationType getType();
  
  @JsonIgnore
  public boolean isPercent() { return false; }
  
  @JsonIgnore
  public boolean isCurrency() { return false; }
  
  @JsonIgnore
  public boolean isThousandsSeparator() { return false; }
  
  @JsonIgnore
  public boolean isOrdered() { return false; }
  
  @JsonIgnore
  public boolean isSubItem() { return false; }
    
}
