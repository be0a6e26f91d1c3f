package com.ibm.smarts.schema;

import com.ibm.smarts.model.overwrites.OverwriteMap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for overwritable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="overwritable">
 *   &lt;complexContent>
 *     &lt;extension base="{http://com.ibm.smarts.schema}smartsObject">
 *       &lt;sequence>
 *         &lt;element name="overwrites" type="{http://com.ibm.smarts.schema}OverwriteModeller" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "overwritable", propOrder = {
    "overwrites"
})
@XmlSeeAlso({
    // @XmlSeeAlso tells JAXB about SemanticInfo so it can be bound when the declared type is only
    // this abstract class.
    SemanticInfo.class
})
public abstract class Overwritable
    extends SmartsObject
{

    // The field is declared as an OverwriteMap but is bound as an OverwriteModeller element, so
    // converting between the two relies on how those types relate.
    @XmlElement(type = OverwriteModeller.class)
    protected OverwriteMap<String,String> overwrites;

    /**
     * Gets the value of the overwrites property.
     * 
     * @return
     *      possible object is
     *      {@link OverwriteMap<String,String> }
     *      
     */
    public OverwriteMap<String,String> getOverwrites() {
        return overwrites;
    }

    /**
     * Sets the value of the overwrites property.
     * 
     * @param value
     *      allowed object is
     *      {@link OverwriteMap<String,String> }
     *     
     */
    public void setOverwrites(OverwriteMap<String,String> value) {
        this.overwrites = value;
    }

    @Override
    protected String getObjectType() {
        return "Overwritable";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        Class<?> clazz = null;

        // ID 28 is reused for "overwrites" in every overwritable variant, so callers can handle
        // the feature without knowing which base class is involved.
        featureList.add(createFeature(false, false, false, 28, "overwrites", clazz));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }

    @Override
    protected void set(int featureID, Object value) {
        switch (featureID) {
            case 28:
                setOverwrites(((OverwriteMap<String,String>)value));
                break;
            default:
                // Unlike the item and object variants, unknown IDs throw here instead of being
                // handed to SmartsObject.
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    protected Object get(int featureID) {
        switch (featureID) {
            case 28:
                return getOverwrites();
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    protected Object basicGet(int featureID) {
        switch (featureID) {
            case 28:
                return getOverwrites();
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

}
