// Stand-in for the host platform's module metadata model (JAXB-annotated bean): an entry of a
// metadata tree view folder: a reference to an object, a subfolder, or a link to a definition.
package com.ibm.bi.platform.moser.common.generated.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "folderItemType")
public class FolderItemType {

    protected String ref;
    protected FolderType folder;
    protected DefLink defLink;

    public String getRef() {
        return ref;
    }

    public FolderType getFolder() {
        return folder;
    }

    public DefLink getDefLink() {
        return defLink;
    }

    /** A link to the definition of an object, by reference. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "defLink")
    public static class DefLink {
        protected String ref;

        public String getRef() {
            return ref;
        }
    }
}
