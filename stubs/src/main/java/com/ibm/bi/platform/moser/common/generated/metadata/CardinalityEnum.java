// Stand-in for the host platform's module metadata model (JAXB enum): the lower or upper bound of one side of a relationship.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "cardinalityEnum")
@XmlEnum
public enum CardinalityEnum {

    @XmlEnumValue("zero")
    ZERO("zero"),
    @XmlEnumValue("one")
    ONE("one"),
    @XmlEnumValue("many")
    MANY("many");

    private final String value;

    CardinalityEnum(String v) {
        value = v;
    }

    /** The JSON and XML text of the constant. */
    public String value() {
        return value;
    }

    /** The constant with this JSON and XML text; unknown text throws IllegalArgumentException. */
    public static CardinalityEnum fromValue(String v) {
        for (CardinalityEnum c : values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
