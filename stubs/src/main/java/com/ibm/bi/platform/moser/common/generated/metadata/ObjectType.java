// Stand-in for the host platform's module metadata model (JAXB-annotated bean): a named object that
// expressions can refer to and that can be hidden.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectType")
public class ObjectType extends BaseObjectType {

    protected String idForExpression;
    protected Boolean hidden;

    public String getIdForExpression() {
        return idForExpression;
    }

    public String basicGetIdForExpression() {
        return idForExpression;
    }

    public Boolean isHidden() {
        return hidden;
    }
}
