// Stand-in for the host platform's module metadata model (JAXB-annotated bean): a taxonomy entry of a
// query item (domain, class and family).
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taxonomyType")
public class TaxonomyType {

    protected String domain;
    @XmlElement(name = "class")
    protected String clazz;
    protected String family;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String value) {
        domain = value;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String value) {
        clazz = value;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String value) {
        family = value;
    }
}
