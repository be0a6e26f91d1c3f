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
 * <p>Java class for overwritableObject complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="overwritableObject">
 *   &lt;complexContent>
 *     &lt;extension base="{http://com.ibm.smarts.schema}baseObject">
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
@XmlType(name = "overwritableObject", propOrder = {
    "overwrites"
})
@XmlSeeAlso({
    // These are the concrete subclasses JAXB may find where an OverwritableObject is expected.
    LogicalGroup.class,
    Hierarchy.class,
    Dimension.class
})
public abstract class OverwritableObject
    extends BaseObject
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
        return "OverwritableObject";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        Class<?> clazz = null;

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
                // Unlike Overwritable, unknown IDs go to BaseObject rather than throwing here.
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
                return super.basicGet(featureID);
        }
    }

}
