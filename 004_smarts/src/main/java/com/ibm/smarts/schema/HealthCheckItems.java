package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 				This object is used to store a list of health check items.
 * 					
 * 
 * <p>Java class for healthCheckItems complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "healthCheckItems", propOrder = {
    "item"
})
public class HealthCheckItems
    extends SmartsObject
{

    @XmlElement(namespace = "")
    protected List<HealthCheckItem> item;

    /**
     * Gets the value of the item property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the item property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HealthCheckItem }
     * 
     * 
     */
    public List<HealthCheckItem> getItem() {
        // Lazily creates the list, so this getter never returns null. Reading it therefore gives
        // an empty item element list a real list object.
        if (item == null) {
            item = new ArrayList<HealthCheckItem>();
        }
        return this.item;
    }
    // Returns the raw field, which stays null until getItem or setList has run; basicGet uses it
    // to tell an absent list from an empty one.
    protected List<HealthCheckItem> basicGetItem() {
        return item;
    }

    protected String getObjectType() { return "HealthCheckItems";}
    
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        Class<?> cls = null;
        if (objectFactory != null) cls = objectFactory.createHealthCheckItem().getClass();
        // The first flag marks feature 54 as a list, so it is written through setList; set rejects
        // it.
        featureList.add(createFeature(true, false, true, 54, "item", cls));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }
    // No single-valued features exist here, so every id throws; the list is written only through
    // setList.
    protected void set(int id, Object value) {
        switch (id) {
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected void setList(int id, Object list) {
        switch (id) {
        // Stores the caller's list unchecked and without copying; a list holding other element
        // types fails only when its items are read.
        case 54: this.item = (List<HealthCheckItem>)list; return;
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected Object get(int id) {
        switch (id) {
        case 54: return this.getItem();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected Object basicGet(int id) {
        switch (id) {
        case 54: return this.basicGetItem();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
}
