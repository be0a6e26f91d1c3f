package com.ibm.smarts.common;

/**
 * The services that create a {@link Status}; the service name is what a Status carries.
 */
public enum Service {
  /**
   * The text in parentheses, not the constant name, is what a Status carries.
   */
  CONTENT_RECOMMENDER("SMARTS-CONTENT-RECOMMENDER");

  private final String serviceName;

  private Service(String serviceName) {
    this.serviceName = serviceName;
  }

  public String getServiceName() {
    return serviceName;
  }
}
