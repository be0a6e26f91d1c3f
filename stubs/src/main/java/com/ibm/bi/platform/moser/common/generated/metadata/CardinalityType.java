// Stand-in for the host platform's module metadata model (JAXB-annotated bean): one side of a
// relationship, the query subject it refers to and its cardinality.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cardinalityType")
public class CardinalityType {

    protected String ref;
    protected CardinalityEnum mincard;
    protected CardinalityEnum maxcard;

    public String getRef() {
        return ref;
    }

    public void setRef(String value) {
        ref = value;
    }

    public CardinalityEnum getMincard() {
        return mincard;
    }

    public void setMincard(CardinalityEnum value) {
        mincard = value;
    }

    public CardinalityEnum getMaxcard() {
        return maxcard;
    }

    public void setMaxcard(CardinalityEnum value) {
        maxcard = value;
    }
}
