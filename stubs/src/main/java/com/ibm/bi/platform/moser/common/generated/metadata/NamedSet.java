// Stand-in for the host platform's module metadata model (JAXB-annotated bean): a named set of
// members.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "namedSet")
public class NamedSet extends BaseQueryItemType {
}
