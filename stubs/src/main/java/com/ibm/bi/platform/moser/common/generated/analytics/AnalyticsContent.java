// Stand-in for the host platform's module analytics model (JAXB-annotated bean): the analytics of one
// query subject, with its properties and one feature per column.
package com.ibm.bi.platform.moser.common.generated.analytics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "analyticsContent")
public class AnalyticsContent {

    protected String identifier;
    protected String label;
    protected List<FeatureProperty> properties;
    protected List<AnalyticsFeature> analyticsFeatures;

    public String getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public List<FeatureProperty> getProperties() {
        if (properties == null) {
            properties = new ArrayList<>();
        }
        return properties;
    }

    public List<AnalyticsFeature> getAnalyticsFeatures() {
        if (analyticsFeatures == null) {
            analyticsFeatures = new ArrayList<>();
        }
        return analyticsFeatures;
    }
}
