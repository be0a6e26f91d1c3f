/*
 * Holds one LoadOptions object and exposes it two ways: through JAXB field binding, and through
 * the SmartsObject feature-ID dispatch, where ID 153 maps to loadOptions in get, set and basicGet.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loadOptionsRequest", propOrder = {
    "loadOptions"
})
public class LoadOptionsRequest extends SmartsObject {

    protected LoadOptions loadOptions;

    /**
     * Gets the value of the loadOptions property.
     * 
     * @return
     *     possible object is
     *     {@link LoadOptions }
     *     
     */
    public LoadOptions getLoadOptions() {
        return loadOptions;
    }

    /**
     * Sets the value of the loadOptions property.
     * 
     * @param value
     *     allowed object is
     *     {@link LoadOptions }
     *     
     */
    public void setLoadOptions(LoadOptions value) {
        this.loadOptions = value;
    }

    @Override
    protected String getObjectType() {
        return "LoadOptionsRequest";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        // Stays null when no factory is given, so the feature is then registered without a class.
        Class<?> clazz = null;
        
        // Taking the class from an instance the factory builds means the feature records whatever
        // concrete type createLoadOptions returns.
        if (factory != null)
            clazz = factory.createLoadOptions().getClass();
        
        featureList.add(createFeature(false, false, true, 153, "loadOptions", clazz));
        // Superclass features are appended after this class's own, so the loadOptions feature
        // comes first.
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }

    @Override
    protected void set(int featureID, Object newValue) {
        switch(featureID) {
            case 153: setLoadOptions((LoadOptions) newValue); return;
            // Only ID 153 is handled here; any other ID throws a RuntimeException naming it, and
            // the superclass is not consulted.
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }

    @Override
    protected Object get(int featureID) {
        switch(featureID) {
            case 153: return getLoadOptions();
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }
    
    @Override
    protected Object basicGet(int featureID) {
        switch(featureID) {
            // Same as get, because this field is a plain reference with no lazily created list.
            case 153: return getLoadOptions();
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }
}
