package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for InfluencersRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InfluencersRequest", propOrder = {
    "targetFieldIDForExpression",
    "tuningParams",
    "tempModuleId"
})
public class InfluencersRequest
    extends FieldsRequest
{

    // Required in the schema, but nothing in this class checks for null before the value is used.
    @XmlElement(required = true)
    protected String targetFieldIDForExpression;
    protected InfluencerTuningParams tuningParams;
    protected String tempModuleId;

    /**
     * Gets the value of the targetFieldIDForExpression property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetFieldIDForExpression() {
        return targetFieldIDForExpression;
    }

    /**
     * Sets the value of the targetFieldIDForExpression property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetFieldIDForExpression(String value) {
        this.targetFieldIDForExpression = value;
    }

    /**
     * Gets the value of the tuningParams property.
     * 
     * @return
     *     possible object is
     *     {@link InfluencerTuningParams }
     *     
     */
    public InfluencerTuningParams getTuningParams() {
        return tuningParams;
    }

    /**
     * Sets the value of the tuningParams property.
     * 
     * @param value
     *     allowed object is
     *     {@link InfluencerTuningParams }
     *     
     */
    public void setTuningParams(InfluencerTuningParams value) {
        this.tuningParams = value;
    }

    /**
     * Gets the value of the tempModuleId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTempModuleId() {
        return tempModuleId;
    }

    /**
     * Sets the value of the tempModuleId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTempModuleId(String value) {
        this.tempModuleId = value;
    }

    protected String getObjectType() { return "InfluencersRequest";}
    
    // The own features 163 to 165 come first, followed by those inherited from FieldsRequest.
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        featureList.add(createFeature(false, false, false, 163, "targetFieldIDForExpression", null));
        Class<?> cls = null;
        // With a null factory the tuningParams feature carries a null class, as in the other
        // factory-driven entries.
        if (objectFactory != null) cls = objectFactory.createInfluencerTuningParams().getClass();
        featureList.add(createFeature(false, false, true, 164, "tuningParams", cls));
        featureList.add(createFeature(false, false, false, 165, "tempModuleId", null));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }
    // Ids this class does not own go to FieldsRequest instead of throwing, so inherited features
    // stay settable through this method.
    protected void set(int id, Object value) {
        switch (id) {
        // break leaves the switch and the method returns normally, which matches the return used
        // in the other classes.
        case 163: this.setTargetFieldIDForExpression((String)value); break;
        case 164: this.setTuningParams((InfluencerTuningParams)value); break;
        case 165: this.setTempModuleId((String)value); break;
        default:super.set(id, value); return;
        }
    }
    protected Object get(int id) {
        switch (id) {
        case 163: return this.getTargetFieldIDForExpression();
        case 164: return this.getTuningParams();
        case 165: return this.getTempModuleId();
        // Unknown ids are passed to the superclass, which decides whether they are valid.
        default: return super.get(id);
        }
    }
    protected Object basicGet(int id) {
        switch (id) {
        case 163: return this.getTargetFieldIDForExpression();
        case 164: return this.getTuningParams();
        case 165: return this.getTempModuleId();
        default: return super.basicGet(id);
        }
    }
}
