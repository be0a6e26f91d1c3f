// Stand-in for the host platform's module metadata model (JAXB-annotated bean): a calculated column.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculation")
public class Calculation extends BaseQueryItemType {
}
