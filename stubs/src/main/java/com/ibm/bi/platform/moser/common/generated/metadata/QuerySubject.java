// Stand-in for the host platform's module metadata model (JAXB-annotated bean): a table of a module.
// Its columns are either listed directly (queryItem) or as an item tree with folders (item).
package com.ibm.bi.platform.moser.common.generated.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "querySubject")
public class QuerySubject extends ObjectType {

    protected SourceCategoryType sourceCategory;
    protected List<String> ref;
    protected List<QueryItem> queryItem;
    protected List<ItemType> item;
    protected List<Filter> filter;
    protected ItemNormalization itemNormalization;

    @Override
    void link() {
        BaseQueryItemType.linkAll(queryItem, this);
        ItemType.linkAll(item, this);
    }

    public SourceCategoryType getSourceCategory() {
        return sourceCategory;
    }

    /** The query subjects this one is based on, as "useSpec identifier.query subject identifier". */
    public List<String> getRef() {
        if (ref == null) {
            ref = new ArrayList<>();
        }
        return ref;
    }

    public List<QueryItem> getQueryItem() {
        if (queryItem == null) {
            queryItem = new ArrayList<>();
        }
        return queryItem;
    }

    public List<ItemType> getItem() {
        if (item == null) {
            item = new ArrayList<>();
        }
        return item;
    }

    public List<Filter> getFilter() {
        if (filter == null) {
            filter = new ArrayList<>();
        }
        return filter;
    }

    public ItemNormalization getItemNormalization() {
        return itemNormalization;
    }

    /** A filter of the query subject, described by its properties. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "querySubjectFilter")
    public static class Filter {
        protected List<PropertyType> property;

        public List<PropertyType> getProperty() {
            if (property == null) {
                property = new ArrayList<>();
            }
            return property;
        }
    }

    /** The groups of items that normalize the query subject; each group may name its key item. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "itemNormalization")
    public static class ItemNormalization {
        protected List<ItemNormalizationGroup> itemNormalizationGroup;

        public List<ItemNormalizationGroup> getItemNormalizationGroup() {
            if (itemNormalizationGroup == null) {
                itemNormalizationGroup = new ArrayList<>();
            }
            return itemNormalizationGroup;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "itemNormalizationGroup")
    public static class ItemNormalizationGroup {
        protected Key key;

        public Key getKey() {
            return key;
        }
    }

    /** The key of a normalization group: a reference to a query item of the query subject. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "itemNormalizationKey")
    public static class Key {
        protected String itemRef;

        public String getItemRef() {
            return itemRef;
        }
    }
}
