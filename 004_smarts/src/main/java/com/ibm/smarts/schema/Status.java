package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for status complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="status"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="statusCode" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "statusCode", "message" })
@XmlRootElement(name = "status")
public class Status extends SmartsObject {

    // Marked required for schema generation only; the setter still accepts null, so nothing
    // enforces a value here.
    @XmlElement(required = true)
    protected String statusCode;
    @XmlElement(required = true)
    protected String message;

    /**
     * Gets the value of the statusCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Sets the value of the statusCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatusCode(String value) {
        this.statusCode = value;
    }

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }


    @Override
    protected String getObjectType() {
        return "Status";
    }

    // Lists this class's own features first, then appends the inherited ones from SmartsObject.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        final List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        // Feature IDs must match the cases in set, get and basicGet; here 84 is statusCode and 83
        // is message.
        featureList.add(createFeature(false, false, false, 84, "statusCode", null));
        featureList.add(createFeature(false, false, false, 83, "message", null));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }

    // Dispatches a generic write by feature ID; the value is cast directly, so a non-String throws
    // ClassCastException.
    @Override
    protected void set(int featureID, Object value) {
          switch (featureID) {
             case 83:
                setMessage((String)value);
                  break;
             case 84:
                setStatusCode((String)value);
                  break;
            // Any ID not declared in getFeatureList, including inherited ones, is rejected here
            // rather than passed to the superclass.
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }


    @Override
    protected Object get(int featureID) {
          switch (featureID) {
             case 83:
                return getMessage();
             case 84:
                return getStatusCode();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    // Neither property is lazily created, so basicGet returns exactly what get returns.
    @Override
    protected Object basicGet(int featureID) {
          switch (featureID) {
             case 83:
                return getMessage();
             case 84:
                return getStatusCode();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

}
