/*
 * Implements IAssetPermissions by granting every requested name and returning futures that are
 * already complete, so callers never wait. Jackson writes and reads it under the type name
 * registered on the interface. Any two instances of exactly this class are equal and share one
 * hash code.
 */
package com.ibm.smarts.core.api;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ibm.smarts.core.util.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@SuppressWarnings("unused")
@JsonTypeName("alwaysallowedpermissions")
public class AlwaysAllowedPermissions implements IAssetPermissions {
  public AlwaysAllowedPermissions() {
  }

  @Override
  public String toString() {
    return ToString.with(this).get();
  }

  @Override
  public CompletableFuture<List<PermissionResult>> hasPermission(List<String> names) {
    List<PermissionResult> results = new ArrayList<>();
    // Results keep the input order, and a duplicate name gets its own result. An empty list yields
    // a completed future of an empty list.
    for (String name : names) {
      results.add(new PermissionResult(true, name));
    }
    CompletableFuture<List<PermissionResult>> ret = CompletableFuture.completedFuture(results);
    return ret;
  }

  @Override
  public CompletableFuture<PermissionResult> hasPermission(String name) {
    PermissionResult result = new PermissionResult(true, name);
    CompletableFuture<PermissionResult> ret = CompletableFuture.completedFuture(result);
    return ret;
  }

  /**
   * Every instance returns this one constant, which matches equals treating all instances of the
   * class as equal.
   */
  private static final int HASH_CODE = " ".hashCode();

  @Override
  public int hashCode() {
    return HASH_CODE;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    else if (obj == null)
      return false;
    else if (getClass() != obj.getClass())
      return false;
    else
      return true;
  }
}
