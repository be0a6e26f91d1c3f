/*
 * Four recommendation kinds written to XML as their constant names; fromValue calls valueOf, so
 * any other string, lowercase spellings and null included, throws.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldsRecommendationType.
 */
@XmlType(name = "fieldsRecommendationType")
@XmlEnum
public enum FieldsRecommendationType {
    INTERESTING,
    TARGET,
    INFLUENCER,
    FULL;
    
    public String value() {
        return name();
    }
    
    public static FieldsRecommendationType fromValue(String v) {
        return valueOf(v);
    }
    
}
