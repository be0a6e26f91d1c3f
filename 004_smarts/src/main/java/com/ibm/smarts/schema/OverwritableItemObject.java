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
 * <p>Java class for overwritableItemObject complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="overwritableItemObject">
 *   &lt;complexContent>
 *     &lt;extension base="{http://com.ibm.smarts.schema}baseItemObject">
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
@XmlType(name = "overwritableItemObject", propOrder = {
    "overwrites"
})
@XmlSeeAlso({
    // Lists the concrete subclasses so JAXB binds them when it meets this abstract type.
    DatasetInfo.class,
    ColumnInfo.class
})
public abstract class OverwritableItemObject
    extends BaseItemObject
{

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
        return "OverwritableItemObject";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        Class<?> clazz = null;

        // Same ID 28 as in Overwritable and OverwritableObject.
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
                // Any ID other than 28 goes to BaseItemObject, so that class and its ancestors
                // decide which other IDs are valid.
                super.set(featureID, value);
        }
    }

    @Override
    protected Object get(int featureID) {
        switch (featureID) {
            case 28:
                return getOverwrites();
            default:
                return super.get(featureID);
        }
    }

    @Override
    protected Object basicGet(int featureID) {
        switch (featureID) {
            case 28:
                return getOverwrites();
            default:
                // Delegating here keeps the superclass's null-preserving behaviour for its own
                // list features.
                return super.basicGet(featureID);
        }
    }

}
