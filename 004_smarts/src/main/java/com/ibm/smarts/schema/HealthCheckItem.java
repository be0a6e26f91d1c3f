package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 				This object is used to store details about a health check item of a service.
 * 					
 * 
 * <p>Java class for healthCheckItem complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "healthCheckItem", propOrder = {
    "name",
    "status",
    "details"
})
public class HealthCheckItem
    extends SmartsObject
{

    // An empty namespace keeps the element unqualified even when the enclosing document sets a
    // default namespace.
    @XmlElement(namespace = "", required = true)
    @XmlSchemaType(name = "string")
    protected ServiceName name;
    @XmlElement(namespace = "", required = true)
    @XmlSchemaType(name = "string")
    protected HealthStatus status;
    @XmlElement(namespace = "", required = true)
    protected String details;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link ServiceName }
     *     
     */
    public ServiceName getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link ServiceName }
     *     
     */
    public void setName(ServiceName value) {
        this.name = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link HealthStatus }
     *     
     */
    public HealthStatus getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link HealthStatus }
     *     
     */
    public void setStatus(HealthStatus value) {
        this.status = value;
    }

    /**
     * Gets the value of the details property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDetails() {
        return details;
    }

    /**
     * Sets the value of the details property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDetails(String value) {
        this.details = value;
    }

    protected String getObjectType() { return "HealthCheckItem";}
    
    // Ids 29, 86 and 175 must stay in step with the cases in set, get and basicGet below; an id
    // listed here but missing there throws at runtime.
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        // Name and status carry their enum classes; details is a plain string and so passes null
        // as its class.
        featureList.add(createFeature(false, true, false, 29, "name", ServiceName.class));
        featureList.add(createFeature(false, true, false, 86, "status", HealthStatus.class));
        featureList.add(createFeature(false, false, false, 175, "details", null));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }
    // Only the three listed ids are accepted; every other id throws, including any that the
    // superclass might define.
    protected void set(int id, Object value) {
        switch (id) {
        // A value of the wrong type fails the cast with ClassCastException, while null is accepted
        // and clears the field.
        case 29: this.setName((ServiceName)value); return;
        case 86: this.setStatus((HealthStatus)value); return;
        case 175: this.setDetails((String)value); return;
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected Object get(int id) {
        switch (id) {
        case 29: return this.getName();
        case 86: return this.getStatus();
        case 175: return this.getDetails();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected Object basicGet(int id) {
        switch (id) {
        case 29: return this.getName();
        case 86: return this.getStatus();
        case 175: return this.getDetails();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
}
