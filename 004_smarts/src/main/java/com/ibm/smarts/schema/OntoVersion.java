package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ontoVersion complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ontoVersion">
 *   &lt;complexContent>
 *     &lt;extension base="{http://com.ibm.smarts.schema}smartsObject">
 *       &lt;sequence>
 *         &lt;element name="version" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ontologyID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ontoVersion", propOrder = {
    "version",
    "ontologyID"
})
public class OntoVersion
    extends SmartsObject
{

    // required = true only affects the generated schema and validation; nothing here stops version
    // from staying null.
    @XmlElement(required = true)
    protected String version;
    @XmlElement(required = true)
    protected String ontologyID;

    /**
     * Gets the value of the version property.
     * 
     * @return
     *      possible object is
     *      {@link String }
     *      
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *      allowed object is
     *      {@link String }
     *      
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the ontologyID property.
     * 
     * @return
     *      possible object is
     *      {@link String }
     *      
     */
    public String getOntologyID() {
        return ontologyID;
    }

    /**
     * Sets the value of the ontologyID property.
     * 
     * @param value
     *      allowed object is
     *      {@link String }
     *      
     */
    public void setOntologyID(String value) {
        this.ontologyID = value;
    }

    @Override
    protected String getObjectType() {
        // The type name is a fixed literal, so a renamed class still reports "OntoVersion".
        return "OntoVersion";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        Class<?> clazz = null;

        // Feature IDs must agree with the cases in set, get and basicGet; for example, 75 always
        // maps to version and 127 to ontologyID.
        featureList.add(createFeature(false, false, false, 75, "version", clazz));
        featureList.add(createFeature(false, false, false, 127, "ontologyID", clazz));
        // Own features come first and inherited ones are appended after, so the list runs from the
        // most specific class to the base class.
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }

    @Override
    protected void set(int featureID, Object value) {
        switch (featureID) {
            case 75:
                setVersion(((String)value));
                break;
            case 127:
                setOntologyID(((String)value));
                break;
            default:
                // Unknown IDs are not passed to the superclass here, so features declared by
                // SmartsObject cannot be set through this method.
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    protected Object get(int featureID) {
        switch (featureID) {
            case 75:
                return getVersion();
            case 127:
                return getOntologyID();
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    protected Object basicGet(int featureID) {
        // For these plain fields, basicGet and get return the same value.
        switch (featureID) {
            case 75:
                return getVersion();
            case 127:
                return getOntologyID();
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

}
