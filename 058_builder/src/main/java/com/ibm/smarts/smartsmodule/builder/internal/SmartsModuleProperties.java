/*
 * Holds three boolean build options by name, each starting as false, with the names exposed
 * through static getters. A name never added reads as false, and one shared default instance is
 * kept in a static field.
 */
package com.ibm.smarts.smartsmodule.builder.internal;

import java.util.HashMap;
import java.util.Map;

public class SmartsModuleProperties {

  private static final String includeFailedDataset = "includeFailedDataset";
  private static final String includeBivariates = "includeBivariates";
  private static final String shallowBuildIfAbsent = "shallowBuildIfAbsent";

  public static String getIncludeFailedDataset() {
    return includeFailedDataset;
  }

  public static String getIncludeBivariates() {
    return includeBivariates;
  }

  public static String getShallowBuildIfAbsent() { return shallowBuildIfAbsent; }

  private Map<String, Boolean> smartsModuleProperties;

  public SmartsModuleProperties(){
    smartsModuleProperties = new HashMap<>();
    smartsModuleProperties.put(includeFailedDataset, false);
    smartsModuleProperties.put(includeBivariates, false);
    smartsModuleProperties.put(shallowBuildIfAbsent, false);
  }

  /**
   * Accepts any name, not only the three known ones; putting a known name replaces its value.
   */
  public void addSmartsModuleProperty(String propertyName, Boolean propertieValue){
    this.smartsModuleProperties.put(propertyName, propertieValue);
  }

  public Boolean getSmartsModuleValue(String propertyName){
    return this.smartsModuleProperties.getOrDefault(propertyName, false);
  }

  /**
   * A single instance shared by all callers, so a value added to it is seen by every user of the
   * default.
   */
  public static final SmartsModuleProperties defaultSmartsModuleProperties = new SmartsModuleProperties();
}
