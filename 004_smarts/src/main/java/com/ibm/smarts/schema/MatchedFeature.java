package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, and propOrder fixes the XML element order; renaming a field
 * means updating propOrder too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "matchedFeature", propOrder = {
    "featureType",
    "feature",
    "score",
    "confidence",
    "matchReason"
})
public class MatchedFeature extends SmartsObject {

    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected FeatureType featureType;
    @XmlElement(required = true)
    protected Feature feature;
    // Primitive floats default to 0 when absent, so an unset score cannot be told apart from a
    // zero score.
    protected float score;
    protected float confidence;
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected MatchReason matchReason;

    /**
     * Gets the value of the featureType property.
     *
     * @return possible object is {@link FeatureType }
     */
    public FeatureType getFeatureType() {
        return featureType;
    }

    /**
     * Sets the value of the featureType property.
     *
     * @param value allowed object is {@link FeatureType }
     */
    public void setFeatureType(FeatureType value) {
        this.featureType = value;
    }

    /**
     * Gets the value of the feature property.
     *
     * @return possible object is {@link Feature }
     */
    public Feature getFeature() {
        return feature;
    }

    /**
     * Sets the value of the feature property.
     *
     * @param value allowed object is {@link Feature }
     */
    public void setFeature(Feature value) {
        this.feature = value;
    }

    /**
     * Gets the value of the score property.
     *
     */
    public float getScore() {
        return score;
    }

    /**
     * Sets the value of the score property.
     *
     */
    public void setScore(float value) {
        this.score = value;
    }

    /**
     * Gets the value of the confidence property.
     *
     */
    public float getConfidence() {
        return confidence;
    }

    /**
     * Sets the value of the confidence property.
     *
     */
    public void setConfidence(float value) {
        this.confidence = value;
    }

    /**
     * Gets the value of the matchReason property.
     *
     * @return possible object is {@link MatchReason }
     */
    public MatchReason getMatchReason() {
        return matchReason;
    }

    /**
     * Sets the value of the matchReason property.
     *
     * @param value allowed object is {@link MatchReason }
     */
    public void setMatchReason(MatchReason value) {
        this.matchReason = value;
    }

    @Override
    protected String getObjectType() {
        return "MatchedFeature";
    }

    // Each entry pairs a numeric feature ID with a property name; the IDs must match the cases in
    // set, get and basicGet, and the superclass features are appended after this class's own.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory of) {
        List<FeatureObject> fol = new ArrayList<FeatureObject>();
        fol.add(createFeature(false, true, false, 45, "featureType", FeatureType.class));
        Class<?> clazz = null;
        // With a null factory the feature class stays null, so callers must accept a feature entry
        // without a concrete type.
        if (of != null) {
            clazz = of.createFeature().getClass();
        }
        fol.add(createFeature(false, false, true, 88, "feature", clazz));
        fol.add(createFeature(false, false, false, 87, "score", null));
        fol.add(createFeature(false, false, false, 90, "confidence", null));
        fol.add(createFeature(false, true, false, 89, "matchReason", MatchReason.class));
        fol.addAll(super.getFeatureList(of));
        return fol;
    }

    // Score and confidence are unboxed from Float, so a null or an Integer value throws rather
    // than being converted; unknown IDs raise a RuntimeException.
    @Override
    protected void set(int featureID, Object value) {
        switch (featureID) {
            case 45:
                setFeatureType((FeatureType) value);
                return;
            case 87:
                setScore((Float) value);
                return;
            case 88:
                setFeature((Feature) value);
                return;
            case 89:
                setMatchReason((MatchReason) value);
                return;
            case 90:
                setConfidence((Float) value);
                return;
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }

    // Score and confidence come back boxed as Float.
    @Override
    protected Object get(int featureID) {
        switch (featureID) {
            case 45:
                return getFeatureType();
            case 87:
                return getScore();
            case 88:
                return getFeature();
            case 89:
                return getMatchReason();
            case 90:
                return getConfidence();
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }

    // Same mapping as get; the two must stay in step when a feature is added.
    @Override
    protected Object basicGet(int featureID) {
        switch (featureID) {
            case 45:
                return getFeatureType();
            case 87:
                return getScore();
            case 88:
                return getFeature();
            case 89:
                return getMatchReason();
            case 90:
                return getConfidence();
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }
}
