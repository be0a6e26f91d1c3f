package com.ibm.smarts.core.api;

/**
 * Identity of the caller of a request: the user and the tenant the user belongs to.
 */
public interface ICredentials {

  /**
   * Credentials returns the value it was built with, which may be null.
   */
  String getUserId();

  String getTenantId();

}
