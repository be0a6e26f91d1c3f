// Stand-in for the host platform's module analytics model (JAXB-annotated bean, read from XML): the
// analytics stored beside a module, one content per query subject.
//
// XML form (the names of the bean fields): <analytics> identifier, label, comment, description,
// analyticsContents* </analytics>; analyticsContents: identifier, label, properties*,
// analyticsFeatures*; analyticsFeatures: identifier, label, comment, description,
// featureProperties*; properties and featureProperties: name, value.
package com.ibm.bi.platform.moser.common.generated.analytics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "analytics")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "analytics")
public class Analytics {

    protected String identifier;
    protected String label;
    protected String comment;
    protected String description;
    protected List<AnalyticsContent> analyticsContents;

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

    public List<AnalyticsContent> getAnalyticsContents() {
        if (analyticsContents == null) {
            analyticsContents = new ArrayList<>();
        }
        return analyticsContents;
    }
}
