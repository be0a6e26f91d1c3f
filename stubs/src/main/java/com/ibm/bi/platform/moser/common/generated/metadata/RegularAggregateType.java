// Stand-in for the host platform's module metadata model (JAXB enum): the default aggregation of a column.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "regularAggregateType")
@XmlEnum
public enum RegularAggregateType {

    @XmlEnumValue("automatic")
    AUTOMATIC("automatic"),
    @XmlEnumValue("average")
    AVERAGE("average"),
    @XmlEnumValue("calculated")
    CALCULATED("calculated"),
    @XmlEnumValue("count")
    COUNT("count"),
    @XmlEnumValue("countDistinct")
    COUNT_DISTINCT("countDistinct"),
    @XmlEnumValue("maximum")
    MAXIMUM("maximum"),
    @XmlEnumValue("minimum")
    MINIMUM("minimum"),
    @XmlEnumValue("none")
    NONE("none"),
    @XmlEnumValue("total")
    TOTAL("total");

    private final String value;

    RegularAggregateType(String v) {
        value = v;
    }

    /** The JSON and XML text of the constant. */
    public String value() {
        return value;
    }

    /** The constant with this JSON and XML text; unknown text throws IllegalArgumentException. */
    public static RegularAggregateType fromValue(String v) {
        for (RegularAggregateType c : values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
