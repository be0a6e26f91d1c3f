/*
 * Two logical group kinds, each bound to a lowercase XML string; fromValue scans the constants for
 * an exact, case-sensitive match.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "logicalGroupType")
@XmlEnum
public enum LogicalGroupType {

    @XmlEnumValue("entity")
    ENTITY("entity"),
    @XmlEnumValue("scenario")
    SCENARIO("scenario");
    private final String value;

    LogicalGroupType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static LogicalGroupType fromValue(String v) {
        for (LogicalGroupType c: LogicalGroupType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached on any unmatched string, including null, and the exception carries that input.
        throw new IllegalArgumentException(v);
    }

}
