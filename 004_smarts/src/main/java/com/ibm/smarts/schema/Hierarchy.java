package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * A hierarchy represents a hierarchy defined on top of a column or concept. It associates concepts to group ids. 
 * 					
 * 
 * <p>Java class for hierarchy complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "hierarchy", propOrder = {
    "concept",
    "level"
})
public class Hierarchy
    extends OverwritableObject
{

    @XmlElement(required = true)
    protected ConceptInfo concept;
    // The level list is required in the schema, yet the field stays null until getLevel is called
    // or unmarshalling fills it.
    @XmlElement(required = true)
    protected List<Level> level;

    /**
     * Gets the value of the concept property.
     * 
     * @return
     *     possible object is
     *     {@link ConceptInfo }
     *     
     */
    public ConceptInfo getConcept() {
        return concept;
    }

    /**
     * Sets the value of the concept property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConceptInfo }
     *     
     */
    public void setConcept(ConceptInfo value) {
        this.concept = value;
    }

    /**
     * Gets the value of the level property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the level property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLevel().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Level }
     * 
     * 
     */
    public List<Level> getLevel() {
        // Creating the list on first read means an empty list and an absent list look the same
        // through this getter.
        if (level == null) {
            level = new ArrayList<Level>();
        }
        return this.level;
    }
    // Public, unlike the basicGet accessors in the sibling classes; it returns the raw field, so
    // the result may be null.
    public List<Level> basicGetLevel() {
        return level;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "levelNo",
        "groupId"
    })
    public static class Level
        extends SmartsObject
    {

        // Level number is held as text, so its value is neither parsed nor range-checked here.
        @XmlElement(required = true)
        protected String levelNo;
        @XmlElement(required = true)
        protected String groupId;

        /**
         * Gets the value of the levelNo property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLevelNo() {
            return levelNo;
        }

        /**
         * Sets the value of the levelNo property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLevelNo(String value) {
            this.levelNo = value;
        }

        /**
         * Gets the value of the groupId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getGroupId() {
            return groupId;
        }

        /**
         * Sets the value of the groupId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setGroupId(String value) {
            this.groupId = value;
        }

        protected String getObjectType() { return "Level";}
        
        // Both fields are plain strings, so each feature passes null as its class and no factory
        // is needed.
        protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
            List<FeatureObject> featureList = new ArrayList<FeatureObject>();
            featureList.add(createFeature(false, false, false, 119, "levelNo", null));
            featureList.add(createFeature(false, false, false, 120, "groupId", null));
            featureList.addAll(super.getFeatureList(objectFactory));
            return featureList;
        }
        // Ids 119 and 120 are the only ones accepted; a non-String value fails the cast.
        protected void set(int id, Object value) {
            switch (id) {
            case 119: this.setLevelNo((String)value); return;
            case 120: this.setGroupId((String)value); return;
            default: throw new RuntimeException("The feature " + id + " is not valid.");
            }
        }
        protected Object get(int id) {
            switch (id) {
            case 119: return this.getLevelNo();
            case 120: return this.getGroupId();
            default: throw new RuntimeException("The feature " + id + " is not valid.");
            }
        }
        protected Object basicGet(int id) {
            switch (id) {
            case 119: return this.getLevelNo();
            case 120: return this.getGroupId();
            default: throw new RuntimeException("The feature " + id + " is not valid.");
            }
        }
    }

}
