/*
 * Defines an asynchronous permission check for a single name or a list of names. Jackson picks the
 * implementation from a "type" property, and alwaysallowedpermissions is the only registered
 * subtype. filterAllowed builds on the list check to keep only the names that were granted.
 */
package com.ibm.smarts.core.api;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes(value= { @JsonSubTypes.Type(value=AlwaysAllowedPermissions.class, name="alwaysallowedpermissions") })
public interface IAssetPermissions {

  // Pairs a permission name with whether it was granted. Both fields are public and final.
  public static class PermissionResult {
    public final boolean granted;
    public final String name;
    public PermissionResult(boolean granted, String name) {
      this.granted = granted;
      this.name = name;
    }
  }

  CompletableFuture<PermissionResult> hasPermission(String name);
  CompletableFuture<List<PermissionResult>> hasPermission(List<String> names);

  // Returns the granted names in the order the list check returned them. An empty input gives an
  // empty list, and a failed check future makes the returned future fail too.
  public default CompletableFuture<List<String>> filterAllowed(List<String> names) {
    CompletableFuture<List<PermissionResult>> cf = hasPermission(names);
    CompletableFuture<List<String>> ret = cf.thenApply(list -> {
      List<String> allowed = new ArrayList<>();
      for (PermissionResult pr : list) {
        if (pr.granted) {
          allowed.add(pr.name);
        }
      }
      return allowed;
    });
    return ret;
  }

}
