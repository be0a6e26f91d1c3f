package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * This class extends OverwritableObject rather than SmartsObject. Unknown IDs are therefore passed
 * to the superclass instead of throwing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "logicalGroup", propOrder = {
    "logicGroupType",
    "datasetId",
    "columnId",
    "concept",
    "member"
})
public class LogicalGroup extends OverwritableObject {

    // A missing element leaves this field null. The "entity" default applies only to an empty
    // element.
    @XmlElement(defaultValue = "entity")
    @XmlSchemaType(name = "string")
    protected LogicalGroupType logicGroupType;
    @XmlElement(required = true)
    protected String datasetId;
    @XmlElement(required = true)
    protected String columnId;
    @XmlElement(required = true)
    protected ConceptInfo concept;
    // This list is created lazily by getMember. The element is required in the schema, but the
    // field may still be null in memory.
    @XmlElement(required = true)
    protected List<LogicalGroup.Member> member;

    /**
     * Gets the value of the logicGroupType property.
     * 
     * @return
     *     possible object is
     *     {@link LogicalGroupType }
     *     
     */
    public LogicalGroupType getLogicGroupType() {
        return logicGroupType;
    }

    /**
     * Sets the value of the logicGroupType property.
     * 
     * @param value
     *     allowed object is
     *     {@link LogicalGroupType }
     *     
     */
    public void setLogicGroupType(LogicalGroupType value) {
        this.logicGroupType = value;
    }

    /**
     * Gets the value of the datasetId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatasetId() {
        return datasetId;
    }

    /**
     * Sets the value of the datasetId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatasetId(String value) {
        this.datasetId = value;
    }

    /**
     * Gets the value of the columnId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getColumnId() {
        return columnId;
    }

    /**
     * Sets the value of the columnId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setColumnId(String value) {
        this.columnId = value;
    }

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
     * Gets the value of the member property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the member property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMember().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LogicalGroup.Member }
     * 
     * 
     */
    public List<LogicalGroup.Member> getMember() {
        if (member == null) {
            member = new ArrayList<LogicalGroup.Member>();
        }
        return this.member;
    }

    // This returns the field without creating a list, so the result may be null.
    protected List<Member> basicGetMember() {
        return member;
    }

    @Override
    protected String getObjectType() {
        return "LogicalGroup";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        featureList.add(createFeature(false, true, false, 102, "logicGroupType", LogicalGroupType.class));
        featureList.add(createFeature(false, false, false, 79, "datasetId", null));
        featureList.add(createFeature(false, false, false, 81, "columnId", null));
        
        // The clazz variable is reused for both nested features. If the factory is null, both stay
        // null.
        Class<?> clazz = null;
        
        if (factory != null)
            clazz = factory.createConceptInfo().getClass();
        
        featureList.add(createFeature(false, false, true, 103, "concept", clazz));
        
        // Without this reassignment, the member feature would carry the ConceptInfo class.
        if (factory != null)
            clazz = factory.createLogicalGroupMember().getClass();
        
        // This is the only feature that is both a list and a nested object. Its element type is
        // LogicalGroup.Member.
        featureList.add(createFeature(true, false, true, 101, "member", clazz));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }

    @Override
    protected void set(int featureID, Object newValue) {
        switch(featureID) {
            case  79: setDatasetId((String) newValue); break;
            case  81: setColumnId((String) newValue); break;
            case 102: setLogicGroupType((LogicalGroupType) newValue); break;
            case 103: setConcept((ConceptInfo) newValue); break;
            // No case throws here. Unmatched IDs, including the list ID 101, go to
            // OverwritableObject and may fail there.
            default: super.set(featureID, newValue);
        }
    }
    @Override
    protected void setList(int featureID, Object newValue) {
        switch(featureID) {
            // The list is stored by reference with an unchecked cast. The element types are not
            // checked until the items are read.
            case  101: this.member = (List<LogicalGroup.Member>) newValue; break;
            default: super.setList(featureID, newValue);
        }
    }

    @Override
    protected Object get(int featureID) {
        switch(featureID) {
            case  79: return getDatasetId();
            case  81: return getColumnId();
            case 101: return getMember();
            case 102: return getLogicGroupType();
            case 103: return getConcept();
            default: return super.get(featureID);
        }
    }
    
    @Override
    protected Object basicGet(int featureID) {
        switch(featureID) {
            case  79: return getDatasetId();
            case  81: return getColumnId();
            case 101: return basicGetMember();
            case 102: return getLogicGroupType();
            case 103: return getConcept();
            default: return super.basicGet(featureID);
        }
    }
    
    
    // Member has an empty XmlType name, which makes it an anonymous type nested inside the
    // logicalGroup element. It reuses feature IDs 79 and 81 from its outer class.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "attribute",
        "datasetId",
        "columnId",
        "idForExpression"
    })
    public static class Member extends SmartsObject {

        @XmlElement(required = true)
        protected ConceptInfo attribute;
        @XmlElement(required = true)
        protected String datasetId;
        @XmlElement(required = true)
        protected String columnId;
        protected String idForExpression;

        /**
         * Gets the value of the attribute property.
         * 
         * @return
         *     possible object is
         *     {@link ConceptInfo }
         *     
         */
        public ConceptInfo getAttribute() {
            return attribute;
        }

        /**
         * Sets the value of the attribute property.
         * 
         * @param value
         *     allowed object is
         *     {@link ConceptInfo }
         *     
         */
        public void setAttribute(ConceptInfo value) {
            this.attribute = value;
        }

        /**
         * Gets the value of the datasetId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDatasetId() {
            return datasetId;
        }

        /**
         * Sets the value of the datasetId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDatasetId(String value) {
            this.datasetId = value;
        }

        /**
         * Gets the value of the columnId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getColumnId() {
            return columnId;
        }

        /**
         * Sets the value of the columnId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setColumnId(String value) {
            this.columnId = value;
        }

        /**
         * Gets the value of the idForExpression property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getIdForExpression() {
            return idForExpression;
        }

        /**
         * Sets the value of the idForExpression property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setIdForExpression(String value) {
            this.idForExpression = value;
        }

        @Override
        protected String getObjectType() {
            return "Member";
        }

        @Override
        protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
            List<FeatureObject> featureList = new ArrayList<FeatureObject>();
            Class<?> clazz = null;
            if (factory != null)
                clazz = factory.createConceptInfo().getClass();
            // ID 80 marks this as a nested ConceptInfo. Its class is left null if no factory is
            // given.
            featureList.add(createFeature(false, false, true,  80, "attribute", clazz));
            featureList.add(createFeature(false, false, false,  79, "datasetId", null));
            featureList.add(createFeature(false, false, false,  81, "columnId", null));
            featureList.add(createFeature(false, false, false,  34, "idForExpression", null));
            featureList.addAll(super.getFeatureList(factory));
            return featureList;
        }

        @Override
        protected void set(int featureID, Object newValue) {
            switch(featureID) {
                case  34: setIdForExpression((String) newValue); break;
                case  79: setDatasetId((String) newValue); break;
                case  80: setAttribute((ConceptInfo) newValue); break;
                case  81: setColumnId((String) newValue); break;
                // Member extends SmartsObject directly, so unknown IDs throw instead of going to
                // the parent.
                default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
            }
        }

        @Override
        protected Object get(int featureID) {
            switch(featureID) {
                case  34: return getIdForExpression();
                case  79: return getDatasetId();
                case  80: return getAttribute();
                case  81: return getColumnId();
                default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
            }
        }
        
        @Override
        protected Object basicGet(int featureID) {
            switch(featureID) {
                case  34: return getIdForExpression();
                case  79: return getDatasetId();
                case  80: return getAttribute();
                case  81: return getColumnId();
                default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
            }
        }
    }
}
