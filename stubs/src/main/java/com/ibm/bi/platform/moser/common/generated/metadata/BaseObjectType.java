// Stand-in for the host platform's module metadata model (JAXB-annotated bean): the root of the
// named objects of a module (query subjects, query items, folders, relationships).
package com.ibm.bi.platform.moser.common.generated.metadata;

import java.io.IOException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseObjectType")
public class BaseObjectType implements Cloneable {

    protected String identifier;
    protected String label;
    protected String comment;
    protected String description;

    /** Sets the parent pointers below this object; objects without children have nothing to do. */
    void link() {
    }

    /** A deep copy (made through the JSON form), with its own parent pointers set. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            BaseObjectType copy = Module.EXACT_MAPPER.readValue(Module.EXACT_MAPPER.writeValueAsBytes(this), getClass());
            copy.link();
            return copy;
        } catch (IOException e) {
            CloneNotSupportedException failure = new CloneNotSupportedException(e.getMessage());
            failure.initCause(e);
            throw failure;
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String value) {
        identifier = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    public String getComment() {
        return comment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }
}
