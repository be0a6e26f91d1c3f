package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 				This object is used for configuring tuning the algorithm.
 * 					
 * 
 * <p>Java class for influencerTuningParams complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "influencerTuningParams", propOrder = {
    "allowCategoryTarget",
    "includeCorrelatedMeasure",
    "noCorrelationLimit",
    "correlationLowerLimit",
    "correlationUpperLimit",
    "semanticRelavenceThreshold",
    "semanticDelta"
})
public class InfluencerTuningParams
    extends SmartsObject
{

    // These defaults apply to XML schema handling only; the boxed fields stay null in Java until
    // they are set.
    @XmlElement(defaultValue = "false")
    protected Boolean allowCategoryTarget;
    @XmlElement(defaultValue = "true")
    protected Boolean includeCorrelatedMeasure;
    @XmlElement(defaultValue = "false")
    protected Boolean noCorrelationLimit;
    // The four float parameters all default to -1 in the schema; the getters return null rather
    // than -1 when nothing was set.
    @XmlElement(defaultValue = "-1")
    protected Float correlationLowerLimit;
    @XmlElement(defaultValue = "-1")
    protected Float correlationUpperLimit;
    @XmlElement(defaultValue = "-1")
    protected Float semanticRelavenceThreshold;
    @XmlElement(defaultValue = "-1")
    protected Float semanticDelta;

    /**
     * Gets the value of the allowCategoryTarget property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAllowCategoryTarget() {
        return allowCategoryTarget;
    }

    /**
     * Sets the value of the allowCategoryTarget property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAllowCategoryTarget(Boolean value) {
        this.allowCategoryTarget = value;
    }

    /**
     * Gets the value of the includeCorrelatedMeasure property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIncludeCorrelatedMeasure() {
        return includeCorrelatedMeasure;
    }

    /**
     * Sets the value of the includeCorrelatedMeasure property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIncludeCorrelatedMeasure(Boolean value) {
        this.includeCorrelatedMeasure = value;
    }

    /**
     * Gets the value of the noCorrelationLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isNoCorrelationLimit() {
        return noCorrelationLimit;
    }

    /**
     * Sets the value of the noCorrelationLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setNoCorrelationLimit(Boolean value) {
        this.noCorrelationLimit = value;
    }

    /**
     * Gets the value of the correlationLowerLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getCorrelationLowerLimit() {
        return correlationLowerLimit;
    }

    /**
     * Sets the value of the correlationLowerLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setCorrelationLowerLimit(Float value) {
        this.correlationLowerLimit = value;
    }

    /**
     * Gets the value of the correlationUpperLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getCorrelationUpperLimit() {
        return correlationUpperLimit;
    }

    /**
     * Sets the value of the correlationUpperLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setCorrelationUpperLimit(Float value) {
        this.correlationUpperLimit = value;
    }

    /**
     * Gets the value of the semanticRelavenceThreshold property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getSemanticRelavenceThreshold() {
        return semanticRelavenceThreshold;
    }

    /**
     * Sets the value of the semanticRelavenceThreshold property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setSemanticRelavenceThreshold(Float value) {
        this.semanticRelavenceThreshold = value;
    }

    /**
     * Gets the value of the semanticDelta property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getSemanticDelta() {
        return semanticDelta;
    }

    /**
     * Sets the value of the semanticDelta property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setSemanticDelta(Float value) {
        this.semanticDelta = value;
    }

    protected String getObjectType() { return "InfluencerTuningParams";}
    
    // Ids run from 145 to 151 in a different order from the declared fields; each id is bound to
    // its field by name, not by position, so reordering these lines keeps the mapping intact.
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        featureList.add(createFeature(false, false, false, 150, "allowCategoryTarget", null));
        featureList.add(createFeature(false, false, false, 146, "includeCorrelatedMeasure", null));
        featureList.add(createFeature(false, false, false, 149, "noCorrelationLimit", null));
        featureList.add(createFeature(false, false, false, 151, "correlationLowerLimit", null));
        featureList.add(createFeature(false, false, false, 148, "correlationUpperLimit", null));
        featureList.add(createFeature(false, false, false, 147, "semanticRelavenceThreshold", null));
        featureList.add(createFeature(false, false, false, 145, "semanticDelta", null));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }
    // The cases are ordered by id, not by field, so check each id against the feature list when
    // editing. A Float or Boolean of the wrong type fails the cast.
    protected void set(int id, Object value) {
        switch (id) {
        // 145 is semanticDelta, and 151 is correlationLowerLimit.
        case 145: this.setSemanticDelta((Float)value); return;
        case 146: this.setIncludeCorrelatedMeasure((Boolean)value); return;
        case 147: this.setSemanticRelavenceThreshold((Float)value); return;
        case 148: this.setCorrelationUpperLimit((Float)value); return;
        case 149: this.setNoCorrelationLimit((Boolean)value); return;
        case 150: this.setAllowCategoryTarget((Boolean)value); return;
        case 151: this.setCorrelationLowerLimit((Float)value); return;
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    // Boolean features are read through the is-prefixed getters and may yield null.
    protected Object get(int id) {
        switch (id) {
        case 145: return this.getSemanticDelta();
        case 146: return this.isIncludeCorrelatedMeasure();
        case 147: return this.getSemanticRelavenceThreshold();
        case 148: return this.getCorrelationUpperLimit();
        case 149: return this.isNoCorrelationLimit();
        case 150: return this.isAllowCategoryTarget();
        case 151: return this.getCorrelationLowerLimit();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected Object basicGet(int id) {
        switch (id) {
        case 145: return this.getSemanticDelta();
        case 146: return this.isIncludeCorrelatedMeasure();
        case 147: return this.getSemanticRelavenceThreshold();
        case 148: return this.getCorrelationUpperLimit();
        case 149: return this.isNoCorrelationLimit();
        case 150: return this.isAllowCategoryTarget();
        case 151: return this.getCorrelationLowerLimit();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
}
