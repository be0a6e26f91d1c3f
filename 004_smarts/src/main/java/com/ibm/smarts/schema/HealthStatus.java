package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 				An enumeration of the possible health statuses for a service.
 * 					
 * 
 * <p>Java class for healthStatus.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="healthStatus">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="healthy"/>
 *     &lt;enumeration value="unhealthy"/>
 *     &lt;enumeration value="unknown"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "healthStatus")
@XmlEnum
public enum HealthStatus {

    healthy,
    unhealthy,
    unknown;

    /**
     * Returns the constant name, which doubles as the XML value, so renaming a constant changes
     * the accepted XML.
     */
    public String value() {
        return name();
    }

    /**
     * valueOf throws IllegalArgumentException for any text outside the three names, matched
     * case-sensitively, and NullPointerException for null.
     */
    public static HealthStatus fromValue(String v) {
        return valueOf(v);
    }

}
