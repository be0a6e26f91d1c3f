// Stand-in for the host platform's module metadata model (JAXB-annotated bean): what query items,
// calculations and named sets share.
package com.ibm.bi.platform.moser.common.generated.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseQueryItemType")
public class BaseQueryItemType extends ObjectType {

    protected String expression;
    protected String datatype;
    protected Boolean nullable;
    protected UsageType usage;
    protected RegularAggregateType regularAggregate;
    protected SourceCategoryType sourceCategory;
    protected List<TaxonomyType> taxonomy;
    protected List<ItemType> item;
    /** The ItemType, QuerySubject or Module that holds this object. */
    @XmlTransient
    Object parent;

    @Override
    void link() {
        ItemType.linkAll(item, this);
    }

    /** Sets the parent of each of the objects (a list that is not there is left so). */
    static void linkAll(List<? extends BaseQueryItemType> objects, Object parent) {
        if (objects != null) {
            for (BaseQueryItemType o : objects) {
                o.parent = parent;
                o.link();
            }
        }
    }

    @JsonIgnore
    public Object getParent() {
        return parent;
    }

    public String getExpression() {
        return expression;
    }

    public String getDatatype() {
        return datatype;
    }

    public Boolean isNullable() {
        return nullable;
    }

    public UsageType getUsage() {
        return usage;
    }

    public RegularAggregateType getRegularAggregate() {
        return regularAggregate;
    }

    public SourceCategoryType getSourceCategory() {
        return sourceCategory;
    }

    public List<TaxonomyType> getTaxonomy() {
        if (taxonomy == null) {
            taxonomy = new ArrayList<>();
        }
        return taxonomy;
    }

    public List<ItemType> getItem() {
        if (item == null) {
            item = new ArrayList<>();
        }
        return item;
    }
}
