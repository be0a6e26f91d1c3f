package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binding; propOrder fixes the element sequence, which differs from the feature ID
 * order 11, 7, 9, 10, 8, 6.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nLPMentionsEntity", propOrder = {
    "tokenBegin",
    "tokenEnd",
    "text",
    "type",
    "normalizedEntityTag",
    "timeEntity"
})
public class NLPMentionsEntity extends SmartsObject {

    // Primitive ints default to 0, so unset token bounds read as 0 rather than null.
    protected int tokenBegin;
    protected int tokenEnd;
    @XmlElement(required = true)
    protected String text;
    @XmlElement(required = true)
    protected String type;
    @XmlElement(required = true)
    protected String normalizedEntityTag;
    @XmlElement(required = true)
    protected TimeEntity timeEntity;

    /**
     * Gets the value of the tokenBegin property.
     *
     */
    public int getTokenBegin() {
        return tokenBegin;
    }

    /**
     * Sets the value of the tokenBegin property.
     *
     */
    public void setTokenBegin(int value) {
        this.tokenBegin = value;
    }

    /**
     * Gets the value of the tokenEnd property.
     *
     */
    public int getTokenEnd() {
        return tokenEnd;
    }

    /**
     * Sets the value of the tokenEnd property.
     *
     */
    public void setTokenEnd(int value) {
        this.tokenEnd = value;
    }

    /**
     * Gets the value of the text property.
     *
     * @return possible object is {@link String }
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     *
     * @param value allowed object is {@link String }
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link String }
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link String }
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the normalizedEntityTag property.
     *
     * @return possible object is {@link String }
     */
    public String getNormalizedEntityTag() {
        return normalizedEntityTag;
    }

    /**
     * Sets the value of the normalizedEntityTag property.
     *
     * @param value allowed object is {@link String }
     */
    public void setNormalizedEntityTag(String value) {
        this.normalizedEntityTag = value;
    }

    /**
     * Gets the value of the timeEntity property.
     *
     * @return possible object is {@link TimeEntity }
     */
    public TimeEntity getTimeEntity() {
        return timeEntity;
    }

    /**
     * Sets the value of the timeEntity property.
     *
     * @param value allowed object is {@link TimeEntity }
     */
    public void setTimeEntity(TimeEntity value) {
        this.timeEntity = value;
    }

    @Override
    protected String getObjectType() {
        return "NLPMentionsEntity";
    }

    // Entries follow propOrder, while the switch statements below list IDs in ascending order;
    // both must name the same six IDs.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory of) {
        List<FeatureObject> fol = new ArrayList<FeatureObject>();
        fol.add(createFeature(false, false, false, 11, "tokenBegin", null));
        fol.add(createFeature(false, false, false, 7, "tokenEnd", null));
        fol.add(createFeature(false, false, false, 9, "text", null));
        fol.add(createFeature(false, false, false, 10, "type", null));
        fol.add(createFeature(false, false, false, 8, "normalizedEntityTag", null));
        Class<?> clazz = null;
        // TimeEntity is the only object-valued feature here, so it is the only entry whose class
        // depends on the factory.
        if (of != null) {
            clazz = of.createTimeEntity().getClass();
        }
        fol.add(createFeature(false, false, true, 6, "timeEntity", clazz));
        fol.addAll(super.getFeatureList(of));
        return fol;
    }

    // The token bounds are unboxed from Integer, so null throws a NullPointerException; a wrong
    // value type throws a ClassCastException and an unknown ID a RuntimeException.
    @Override
    protected void set(int featureID, Object value) {
        switch (featureID) {
            case 6:
                setTimeEntity((TimeEntity) value);
                return;
            case 7:
                setTokenEnd((Integer) value);
                return;
            case 8:
                setNormalizedEntityTag((String) value);
                return;
            case 9:
                setText((String) value);
                return;
            case 10:
                setType((String) value);
                return;
            case 11:
                setTokenBegin((Integer) value);
                return;
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }

    // The token bounds come back boxed as Integer, so callers get a non-null value even when they
    // were never set.
    @Override
    protected Object get(int featureID) {
        switch (featureID) {
            case 6:
                return getTimeEntity();
            case 7:
                return getTokenEnd();
            case 8:
                return getNormalizedEntityTag();
            case 9:
                return getText();
            case 10:
                return getType();
            case 11:
                return getTokenBegin();
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }

    // Identical to get; any new feature ID must be added to set, get, basicGet and getFeatureList
    // together.
    @Override
    protected Object basicGet(int featureID) {
        switch (featureID) {
            case 6:
                return getTimeEntity();
            case 7:
                return getTokenEnd();
            case 8:
                return getNormalizedEntityTag();
            case 9:
                return getText();
            case 10:
                return getType();
            case 11:
                return getTokenBegin();
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }
}
