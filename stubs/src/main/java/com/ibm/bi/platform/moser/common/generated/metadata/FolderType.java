// Stand-in for the host platform's module metadata model (JAXB-annotated bean): a folder of the
// module's metadata tree view.
package com.ibm.bi.platform.moser.common.generated.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "folderType")
public class FolderType {

    protected String identifier;
    protected Boolean hidden;
    protected List<FolderItemType> folderItem;

    public String getIdentifier() {
        return identifier;
    }

    public Boolean isHidden() {
        return hidden;
    }

    public List<FolderItemType> getFolderItem() {
        if (folderItem == null) {
            folderItem = new ArrayList<>();
        }
        return folderItem;
    }
}
