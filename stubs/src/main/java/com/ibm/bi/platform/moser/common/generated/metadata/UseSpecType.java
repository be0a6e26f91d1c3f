// Stand-in for the host platform's module metadata model (JAXB enum): the kind of module that a use spec refers to.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "useSpecType")
@XmlEnum
public enum UseSpecType {

    @XmlEnumValue("package")
    PACKAGE("package"),
    @XmlEnumValue("lwOlap")
    LW_OLAP("lwOlap");

    private final String value;

    UseSpecType(String v) {
        value = v;
    }

    /** The JSON and XML text of the constant. */
    public String value() {
        return value;
    }

    /** The constant with this JSON and XML text; unknown text throws IllegalArgumentException. */
    public static UseSpecType fromValue(String v) {
        for (UseSpecType c : values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
