package com.ibm.smarts.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common utility Status object to hold status information for a request / response.
 *
 */
public class Status {

  /**
   * Used only to log JSON parse failures in fromJSON.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(Status.class);
  
  private int code;
  private String key;
  private String message;
  private String service;
  
  
  /**
   * Creates a new Status object
   * 
   * @param code - The status code to return
   * @param key - The message key
   * @param message - The message to accompany the status code
   * @param service - The name of the service that created this status.
   * 
   */
  @JsonCreator
  public Status(@JsonProperty("code") int code, @JsonProperty("key") String key, 
      @JsonProperty("message") String message, @JsonProperty("service") String service) {
    this.code = code;
    this.key = key;
    this.message = message;
    this.service = service; 
  }
  
  
  /**
   * Creates a new Status object
   * 
   * @param code - The status code to return
   * @param key - The message key
   * @param message - The message to accompany the status code
   * @param service - The service that created this status.
   * 
   */
  public Status(int code, String key, String message, Service service) {
    // The service must not be null, since its name is read immediately.
    this(code, key, message, service.getServiceName());
  }
  
  
  /**
   * 
   * Creates a new Status object
   * @param code - The status code to return
   * @param key - The message key
   * @param service - the service that is the source of the status.
   */
  public Status(int code, String key, Service service) {
    // The message defaults to an empty string rather than null.
    this(code, key, "", service.getServiceName());
  }
  
  public int getCode() {
    return code;
  }
  
  
  public String getKey() {
    return key;
  }
  
  
  public String getMessage() {
    return message;
  }
  
  
  public String getService() {
    return service;
  }

  
  
  
  /**
   * Returns null instead of throwing when the JSON cannot be deserialized, so callers must check
   * the result.
   */
  public static Status fromJSON(String json) {
    try {
      return CommonJAXBHelper.unmarshalFromJSON(Status.class, json);
    }
    catch(JsonDeserializeException e) {
      LOGGER.error("Unable to deserialize JSON in the Status class", e);
    }
    return null;
  }  
 
  public String toJSON() {
    return CommonJAXBHelper.marshalToJSON(this, true); 
  }
  
  
}
