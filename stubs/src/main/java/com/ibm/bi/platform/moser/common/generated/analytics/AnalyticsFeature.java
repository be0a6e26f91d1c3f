// Stand-in for the host platform's module analytics model (JAXB-annotated bean): the analytics of one
// column, as feature properties.
package com.ibm.bi.platform.moser.common.generated.analytics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "analyticsFeature")
public class AnalyticsFeature {

    protected String identifier;
    protected String label;
    protected String comment;
    protected String description;
    protected List<FeatureProperty> featureProperties;

    public String getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public String getComment() {
        return comment;
    }

    public String getDescription() {
        return description;
    }

    public List<FeatureProperty> getFeatureProperties() {
        if (featureProperties == null) {
            featureProperties = new ArrayList<>();
        }
        return featureProperties;
    }
}
