// Stand-in for the host platform's module metadata model (JAXB enum): the kind of a column's data type.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "highLevelDataType")
@XmlEnum
public enum HighLevelDataType {

    @XmlEnumValue("string")
    STRING("string"),
    @XmlEnumValue("integer")
    INTEGER("integer"),
    @XmlEnumValue("decimal")
    DECIMAL("decimal"),
    @XmlEnumValue("date")
    DATE("date"),
    @XmlEnumValue("time")
    TIME("time"),
    @XmlEnumValue("datetime")
    DATETIME("datetime");

    private final String value;

    HighLevelDataType(String v) {
        value = v;
    }

    /** The JSON and XML text of the constant. */
    public String value() {
        return value;
    }

    /** The constant with this JSON and XML text; unknown text throws IllegalArgumentException. */
    public static HighLevelDataType fromValue(String v) {
        for (HighLevelDataType c : values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
