package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "matchedEntity", propOrder = {
    "coveredText",
    "tokenBegin",
    "tokenEnd",
    "charOffsetBegin",
    "charOffsetEnd",
    "matchedFeatures"
})
public class MatchedEntity extends SmartsObject {

    @XmlElement(required = true)
    protected String coveredText;
    // These int fields default to 0 when absent, so an unset offset cannot be told apart from 0.
    protected int tokenBegin;
    protected int tokenEnd;
    protected int charOffsetBegin;
    protected int charOffsetEnd;
    // This list is required in the schema but created lazily in memory. It stays null until it is
    // read with getMatchedFeatures or set with setList.
    @XmlElement(required = true)
    protected List<MatchedFeature> matchedFeatures;

    /**
     * Gets the value of the coveredText property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCoveredText() {
        return coveredText;
    }

    /**
     * Sets the value of the coveredText property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCoveredText(String value) {
        this.coveredText = value;
    }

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
     * Gets the value of the charOffsetBegin property.
     * 
     */
    public int getCharOffsetBegin() {
        return charOffsetBegin;
    }

    /**
     * Sets the value of the charOffsetBegin property.
     * 
     */
    public void setCharOffsetBegin(int value) {
        this.charOffsetBegin = value;
    }

    /**
     * Gets the value of the charOffsetEnd property.
     * 
     */
    public int getCharOffsetEnd() {
        return charOffsetEnd;
    }

    /**
     * Sets the value of the charOffsetEnd property.
     * 
     */
    public void setCharOffsetEnd(int value) {
        this.charOffsetEnd = value;
    }

    /**
     * Gets the value of the matchedFeatures property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the matchedFeatures property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMatchedFeatures().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MatchedFeature }
     * 
     * 
     */
    public List<MatchedFeature> getMatchedFeatures() {
        if (matchedFeatures == null) {
            matchedFeatures = new ArrayList<MatchedFeature>();
        }
        return this.matchedFeatures;
    }

    // This returns the raw field, which is null if the list was never created.
    protected List<MatchedFeature> basicGetMatchedFeatures() {
        return matchedFeatures;
    }

    @Override
    protected String getObjectType() {
        return "MatchedEntity";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        // The feature IDs are not in field order: tokenBegin is 11 and tokenEnd is 7. The switches
        // below must use the same IDs.
        featureList.add(createFeature(false, false, false, 131, "coveredText", null));
        featureList.add(createFeature(false, false, false,  11, "tokenBegin", null));
        featureList.add(createFeature(false, false, false,   7, "tokenEnd", null));
        featureList.add(createFeature(false, false, false, 134, "charOffsetBegin", null));
        featureList.add(createFeature(false, false, false, 132, "charOffsetEnd", null));
        
        Class<?> clazz = null;
        if (factory != null)
            clazz = factory.createMatchedFeature().getClass();
        
        // The element class for matchedFeatures comes from the factory and is null when no factory
        // is given.
        featureList.add(createFeature(true, false, true, 133, "matchedFeatures", clazz));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }

    @Override
    protected void set(int featureID, Object newValue) {
        switch(featureID) {
            // The Integer unboxing throws on a null value. A value of another numeric type fails
            // the cast.
            case   7: setTokenEnd((Integer) newValue); break;
            case  11: setTokenBegin((Integer) newValue); break;
            case 131: setCoveredText((String) newValue); break;
            case 132: setCharOffsetEnd((Integer) newValue); break;
            case 134: setCharOffsetBegin((Integer) newValue); break;
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }

    @Override
    protected void setList(int featureID, Object newValue) {
        switch(featureID) {
            // Only ID 133 is a list. Passing it to set instead of setList throws.
            case 133: this.matchedFeatures = (List<MatchedFeature>) newValue; return;
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }

    @Override
    protected Object get(int featureID) {
        switch(featureID) {
            case   7: return getTokenEnd();
            case  11: return getTokenBegin();
            case 131: return getCoveredText();
            case 132: return getCharOffsetEnd();
            // get creates an empty list, while basicGet can return null.
            case 133: return getMatchedFeatures();
            case 134: return getCharOffsetBegin();
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }
    
    @Override
    protected Object basicGet(int featureID) {
        switch(featureID) {
            case   7: return getTokenEnd();
            case  11: return getTokenBegin();
            case 131: return getCoveredText();
            case 132: return getCharOffsetEnd();
            case 133: return basicGetMatchedFeatures();
            case 134: return getCharOffsetBegin();
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }
}
