package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for inScopeTable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inScopeTable", propOrder = {
    "tableID",
    "inScopeFieldIDs"
})
public class InScopeTable
    extends SmartsObject
{

    @XmlElement(required = true)
    protected String tableID;
    // Not annotated as required, so the field can stay null after unmarshalling when no field ids
    // are present.
    protected List<String> inScopeFieldIDs;

    /**
     * Gets the value of the tableID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTableID() {
        return tableID;
    }

    /**
     * Sets the value of the tableID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTableID(String value) {
        this.tableID = value;
    }

    /**
     * Gets the value of the inScopeFieldIDs property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the inScopeFieldIDs property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInScopeFieldIDs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getInScopeFieldIDs() {
        if (inScopeFieldIDs == null) {
            inScopeFieldIDs = new ArrayList<String>();
        }
        return this.inScopeFieldIDs;
    }
    protected List<String> basicGetInScopeFieldIDs() {
        return inScopeFieldIDs;
    }

    protected String getObjectType() { return "InScopeTable";}
    
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        featureList.add(createFeature(false, false, false, 125, "tableID", null));
        // The first flag marks feature 126 as a list; set rejects it, so it has to be written
        // through setList.
        featureList.add(createFeature(true, false, false, 126, "inScopeFieldIDs", null));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }
    // Only tableID (125) is single-valued; passing 126 here throws instead of storing a list.
    protected void set(int id, Object value) {
        switch (id) {
        case 125: this.setTableID((String)value); return;
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected void setList(int id, Object list) {
        switch (id) {
        // The list is stored by reference without copying; later changes to the caller's list show
        // up in this object.
        case 126: this.inScopeFieldIDs = (List<String>)list; return;
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected Object get(int id) {
        switch (id) {
        case 125: return this.getTableID();
        // Goes through the lazy getter, so it never returns null and may allocate an empty list as
        // a side effect.
        case 126: return this.getInScopeFieldIDs();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected Object basicGet(int id) {
        switch (id) {
        case 125: return this.getTableID();
        // Returns the raw field, which may be null, so callers can tell an unset list apart from
        // an empty one.
        case 126: return this.basicGetInScopeFieldIDs();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
}
