// Stand-in for the host platform's module metadata model (JAXB-annotated bean): a column of a query
// subject.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryItem")
public class QueryItem extends BaseQueryItemType {

    public void setExpression(String value) {
        expression = value;
    }
}
