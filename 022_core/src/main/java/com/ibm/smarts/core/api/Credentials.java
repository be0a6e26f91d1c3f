package com.ibm.smarts.core.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.core.util.ToString;

/**
 * Plain user and tenant pair. It travels inside the JSON form of a Request, so Jackson writes it
 * as {"userId":..,"tenantId":..} and reads it back through the constructor.
 */
public class Credentials implements ICredentials {

  private final String userId;
  private final String tenantId;

  /**
   * Jackson matches the JSON fields to these constructor arguments by name, so renaming a property
   * changes the wire form. Either value may be null; nothing checks it.
   */
  @JsonCreator
  public Credentials(@JsonProperty("userId") String userId, @JsonProperty("tenantId") String tenantId) {
    this.userId = userId;
    this.tenantId = tenantId;
  }

  @Override
  public String getUserId() {
    return userId;
  }

  @Override
  public String getTenantId() {
    return tenantId;
  }

  @Override
  public String toString() {
    return ToString.with(this) //
            .field("userId", userId) //
            .field("tenantId", tenantId) //
            .get();
  }
}
