package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly rather than the getters, so the element names and the propOrder
 * below must match these field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "learnableUserAction", propOrder = {
    "userId",
    "actionType",
    "learningDirective",
    "actionDetails"
})
public class LearnableUserAction extends SmartsObject {

    @XmlElement(required = true)
    protected String userId;
    @XmlElement(required = true)
    protected String actionType;
    @XmlElement(required = true)
    protected String learningDirective;
    @XmlElement(required = true)
    protected String actionDetails;

    /**
     * Gets the value of the userId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the value of the userId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Gets the value of the actionType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * Sets the value of the actionType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActionType(String value) {
        this.actionType = value;
    }

    /**
     * Gets the value of the learningDirective property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLearningDirective() {
        return learningDirective;
    }

    /**
     * Sets the value of the learningDirective property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLearningDirective(String value) {
        this.learningDirective = value;
    }

    /**
     * Gets the value of the actionDetails property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActionDetails() {
        return actionDetails;
    }

    /**
     * Sets the value of the actionDetails property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActionDetails(String value) {
        this.actionDetails = value;
    }

    @Override
    protected String getObjectType() {
        return "LearnableUserAction";
    }

    // Each feature here pairs a numeric ID with a field name, and that ID must match the cases in
    // set, get and basicGet. A feature listed without a case throws at run time.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        // All four features are plain scalar strings, so no class is passed. Subclass features
        // come first and the inherited ones are appended after them.
        featureList.add(createFeature(false, false, false,  39, "userId", null));
        featureList.add(createFeature(false, false, false, 142, "actionType", null));
        featureList.add(createFeature(false, false, false, 143, "learningDirective", null));
        featureList.add(createFeature(false, false, false, 144, "actionDetails", null));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }

    // An unknown ID throws, and the inherited features are not handled here. A caller that asks
    // this class for a SmartsObject feature ID fails.
    @Override
    protected void set(int featureID, Object newValue) {
        switch(featureID) {
            // A non-String value fails with a ClassCastException. A null value is stored as-is.
            case  39: setUserId((String) newValue); break;
            case 142: setActionType((String) newValue); break;
            case 143: setLearningDirective((String) newValue); break;
            case 144: setActionDetails((String) newValue); break;
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }

    @Override
    protected Object get(int featureID) {
        switch(featureID) {
            case  39: return getUserId();
            case 142: return getActionType();
            case 143: return getLearningDirective();
            case 144: return getActionDetails();
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }
    
    // This matches get because no field here is created lazily.
    @Override
    protected Object basicGet(int featureID) {
        switch(featureID) {
            case  39: return getUserId();
            case 142: return getActionType();
            case 143: return getLearningDirective();
            case 144: return getActionDetails();
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }
}
