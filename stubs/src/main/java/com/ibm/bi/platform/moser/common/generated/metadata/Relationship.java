// Stand-in for the host platform's module metadata model (JAXB-annotated bean): a join between two
// query subjects, with the cardinality of each side and the linked columns.
package com.ibm.bi.platform.moser.common.generated.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "relationship")
public class Relationship extends BaseObjectType {

    protected CardinalityType left;
    protected CardinalityType right;
    protected List<Link> link;
    protected List<PropertyType> property;

    public CardinalityType getLeft() {
        return left;
    }

    public void setLeft(CardinalityType value) {
        left = value;
    }

    public CardinalityType getRight() {
        return right;
    }

    public void setRight(CardinalityType value) {
        right = value;
    }

    public List<Link> getLink() {
        if (link == null) {
            link = new ArrayList<>();
        }
        return link;
    }

    public List<PropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<>();
        }
        return property;
    }

    /** A pair of joined columns: one of the left query subject and one of the right. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "relationshipLink")
    public static class Link {
        protected String leftRef;
        protected String rightRef;

        public String getLeftRef() {
            return leftRef;
        }

        public void setLeftRef(String value) {
            leftRef = value;
        }

        public String getRightRef() {
            return rightRef;
        }

        public void setRightRef(String value) {
            rightRef = value;
        }
    }
}
