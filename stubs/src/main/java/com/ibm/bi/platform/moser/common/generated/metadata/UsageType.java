// Stand-in for the host platform's module metadata model (JAXB enum): how a column is used.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "usageType")
@XmlEnum
public enum UsageType {

    @XmlEnumValue("attribute")
    ATTRIBUTE("attribute"),
    @XmlEnumValue("automatic")
    AUTOMATIC("automatic"),
    @XmlEnumValue("fact")
    FACT("fact"),
    @XmlEnumValue("identifier")
    IDENTIFIER("identifier");

    private final String value;

    UsageType(String v) {
        value = v;
    }

    /** The JSON and XML text of the constant. */
    public String value() {
        return value;
    }

    /** The constant with this JSON and XML text; unknown text throws IllegalArgumentException. */
    public static UsageType fromValue(String v) {
        for (UsageType c : values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
