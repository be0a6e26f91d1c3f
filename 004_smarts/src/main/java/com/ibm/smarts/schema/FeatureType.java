/*
 * Four JAXB enum constants whose XML value is the constant name; fromValue uses valueOf, so an
 * unknown name or null throws.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for featureType.
 */
@XmlType(name = "featureType")
@XmlEnum
public enum FeatureType {
    SMARTSMODULE_NAME,
    SMARTSMODULE_DESC,
    DATASET_NAME,
    COLUMN_NAME;
    
    public String value() {
        return name();
    }
    
    public static FeatureType fromValue(String v) {
        return valueOf(v);
    }
    
}
