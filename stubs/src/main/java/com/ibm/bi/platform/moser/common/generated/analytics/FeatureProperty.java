// Stand-in for the host platform's module analytics model (JAXB-annotated bean): a name/value pair
// of analytics.
package com.ibm.bi.platform.moser.common.generated.analytics;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "featureProperty")
public class FeatureProperty {

    protected String name;
    protected String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
