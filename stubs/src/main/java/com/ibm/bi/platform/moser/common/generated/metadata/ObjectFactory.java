// Stand-in for the host platform's module metadata model: the JAXB factory of the package, which
// also lets JAXB find the package's classes.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Module createModule() {
        return new Module();
    }

    public Relationship createRelationship() {
        return new Relationship();
    }

    public Relationship.Link createRelationshipLink() {
        return new Relationship.Link();
    }

    public CardinalityType createCardinalityType() {
        return new CardinalityType();
    }

    public PropertyType createPropertyType() {
        return new PropertyType();
    }

    public TaxonomyType createTaxonomyType() {
        return new TaxonomyType();
    }
}
