package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binding; propOrder puts text, tokenInfo and index in that order in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nLPDependencyNode", propOrder = {
    "text",
    "tokenInfo",
    "index"
})
public class NLPDependencyNode extends SmartsObject {

    @XmlElement(required = true)
    protected String text;
    @XmlElement(required = true)
    protected TokenInfo tokenInfo;
    // Primitive int, so a missing index reads as 0 rather than null.
    protected int index;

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
     * Gets the value of the tokenInfo property.
     *
     * @return possible object is {@link TokenInfo }
     */
    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Sets the value of the tokenInfo property.
     *
     * @param value allowed object is {@link TokenInfo }
     */
    public void setTokenInfo(TokenInfo value) {
        this.tokenInfo = value;
    }

    /**
     * Gets the value of the index property.
     *
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     *
     */
    public void setIndex(int value) {
        this.index = value;
    }

    @Override
    protected String getObjectType() {
        return "NLPDependencyNode";
    }

    // ID 9 for "text" matches the ID used for text in NLPMentionsEntity; list order here follows
    // propOrder, not ID order.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory of) {
        List<FeatureObject> fol = new ArrayList<FeatureObject>();
        fol.add(createFeature(false, false, false, 9, "text", null));
        Class<?> clazz = null;
        // Without a factory the tokenInfo entry carries a null class.
        if (of != null) {
            clazz = of.createTokenInfo().getClass();
        }
        fol.add(createFeature(false, false, true, 92, "tokenInfo", clazz));
        fol.add(createFeature(false, false, false, 91, "index", null));
        fol.addAll(super.getFeatureList(of));
        return fol;
    }

    // Index is unboxed from Integer, so a null value throws a NullPointerException and a Long
    // throws a ClassCastException.
    @Override
    protected void set(int featureID, Object value) {
        switch (featureID) {
            case 9:
                setText((String) value);
                return;
            case 91:
                setIndex((Integer) value);
                return;
            case 92:
                setTokenInfo((TokenInfo) value);
                return;
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }

    // Index is returned boxed as an Integer.
    @Override
    protected Object get(int featureID) {
        switch (featureID) {
            case 9:
                return getText();
            case 91:
                return getIndex();
            case 92:
                return getTokenInfo();
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }

    @Override
    protected Object basicGet(int featureID) {
        switch (featureID) {
            case 9:
                return getText();
            case 91:
                return getIndex();
            case 92:
                return getTokenInfo();
        }
        throw new RuntimeException("The feature " + featureID + " is not valid.");
    }
}
