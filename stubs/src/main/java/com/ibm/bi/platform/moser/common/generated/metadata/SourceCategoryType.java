// Stand-in for the host platform's module metadata model (JAXB enum): what a query subject or query item comes from.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "sourceCategoryType")
@XmlEnum
public enum SourceCategoryType {

    @XmlEnumValue("calculation")
    CALCULATION("calculation"),
    @XmlEnumValue("column")
    COLUMN("column"),
    @XmlEnumValue("dimension/measure")
    DIMENSION_MEASURE("dimension/measure"),
    @XmlEnumValue("dimension/regular")
    DIMENSION_REGULAR("dimension/regular"),
    @XmlEnumValue("folder")
    FOLDER("folder"),
    @XmlEnumValue("hierarchy/level")
    HIERARCHY_LEVEL("hierarchy/level"),
    @XmlEnumValue("hierarchy/parent-child")
    HIERARCHY_PARENT_CHILD("hierarchy/parent-child"),
    @XmlEnumValue("level")
    LEVEL("level"),
    @XmlEnumValue("measure")
    MEASURE("measure"),
    @XmlEnumValue("namedSet")
    NAMED_SET("namedSet"),
    @XmlEnumValue("property")
    PROPERTY("property"),
    @XmlEnumValue("table")
    TABLE("table"),
    @XmlEnumValue("variable")
    VARIABLE("variable");

    private final String value;

    SourceCategoryType(String v) {
        value = v;
    }

    /** The JSON and XML text of the constant. */
    public String value() {
        return value;
    }

    /** The constant with this JSON and XML text; unknown text throws IllegalArgumentException. */
    public static SourceCategoryType fromValue(String v) {
        for (SourceCategoryType c : values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
