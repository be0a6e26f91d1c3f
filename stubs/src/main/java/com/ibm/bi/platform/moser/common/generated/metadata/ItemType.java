// Stand-in for the host platform's module metadata model (JAXB-annotated bean): one entry of an item
// tree, holding exactly one of a query item, a named set or a folder.
package com.ibm.bi.platform.moser.common.generated.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemType")
public class ItemType {

    protected QueryItem queryItem;
    protected NamedSet namedSet;
    protected Folder folder;
    /** The QuerySubject, query item, named set or folder that holds this item. */
    @XmlTransient
    Object parent;

    /** Sets the parent pointers below this item. */
    void link() {
        if (queryItem != null) {
            queryItem.parent = this;
            queryItem.link();
        }
        if (namedSet != null) {
            namedSet.parent = this;
            namedSet.link();
        }
        if (folder != null) {
            folder.link();
        }
    }

    /** Sets the parent of each of the items (a list that is not there is left so). */
    static void linkAll(List<ItemType> items, Object parent) {
        if (items != null) {
            for (ItemType i : items) {
                i.parent = parent;
                i.link();
            }
        }
    }

    @JsonIgnore
    public Object getParent() {
        return parent;
    }

    public QueryItem getQueryItem() {
        return queryItem;
    }

    public NamedSet getNamedSet() {
        return namedSet;
    }

    public Folder getFolder() {
        return folder;
    }

    /** A folder of the item tree. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "itemFolder")
    public static class Folder extends ObjectType {
        protected List<ItemType> item;

        @Override
        void link() {
            linkAll(item, this);
        }

        public List<ItemType> getItem() {
            if (item == null) {
                item = new ArrayList<>();
            }
            return item;
        }
    }
}
