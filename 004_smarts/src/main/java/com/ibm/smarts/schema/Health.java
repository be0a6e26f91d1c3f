/*
 * Health is the JAXB root element "health": a HealthCheckItems container plus an overall
 * HealthStatus, written in that order. Besides the typed accessors, both properties are reachable
 * through integer feature ids, 161 for the items and 162 for the status. getFeatureList describes
 * these two features and then appends the superclass's features. set, get and basicGet dispatch on
 * the same ids.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "healthcheckitems",
    "overallStatus"
})
@XmlRootElement(name = "health")
public class Health
    extends SmartsObject
{

    // The schema marks this as required, but the setter accepts null without checking.
    @XmlElement(required = true)
    protected HealthCheckItems healthcheckitems;
    // Written as the element overall-status, using the enum constant's name as its text (healthy,
    // unhealthy or unknown).
    @XmlElement(name = "overall-status", required = true)
    @XmlSchemaType(name = "string")
    protected HealthStatus overallStatus;

    /**
     * Gets the value of the healthcheckitems property.
     * 
     * @return
     *     possible object is
     *     {@link HealthCheckItems }
     *     
     */
    public HealthCheckItems getHealthcheckitems() {
        return healthcheckitems;
    }

    /**
     * Sets the value of the healthcheckitems property.
     * 
     * @param value
     *     allowed object is
     *     {@link HealthCheckItems }
     *     
     */
    public void setHealthcheckitems(HealthCheckItems value) {
        this.healthcheckitems = value;
    }

    /**
     * Gets the value of the overallStatus property.
     * 
     * @return
     *     possible object is
     *     {@link HealthStatus }
     *     
     */
    public HealthStatus getOverallStatus() {
        return overallStatus;
    }

    /**
     * Sets the value of the overallStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link HealthStatus }
     *     
     */
    public void setOverallStatus(HealthStatus value) {
        this.overallStatus = value;
    }

    protected String getObjectType() { return "Health";}
    
    // The item class is taken from an instance the factory creates, so a factory that returns a
    // subtype changes the class recorded here. With a null factory the class stays null. This
    // class's own features come first, followed by the inherited ones.
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        Class<?> cls = null;
        if (objectFactory != null) cls = objectFactory.createHealthCheckItems().getClass();
        featureList.add(createFeature(false, false, true, 161, "healthcheckitems", cls));
        featureList.add(createFeature(false, true, false, 162, "overallStatus", HealthStatus.class));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }
    // Only ids 161 and 162 are accepted, and any other id throws a RuntimeException. A value of
    // the wrong type fails its cast with a ClassCastException.
    protected void set(int id, Object value) {
        switch (id) {
        case 161: this.setHealthcheckitems((HealthCheckItems)value); return;
        case 162: this.setOverallStatus((HealthStatus)value); return;
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    // Uses the same id mapping as set and returns the field as it is, which may be null.
    protected Object get(int id) {
        switch (id) {
        case 161: return this.getHealthcheckitems();
        case 162: return this.getOverallStatus();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    // Behaves the same as get here, because neither property creates a default value lazily.
    protected Object basicGet(int id) {
        switch (id) {
        case 161: return this.getHealthcheckitems();
        case 162: return this.getOverallStatus();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
}
