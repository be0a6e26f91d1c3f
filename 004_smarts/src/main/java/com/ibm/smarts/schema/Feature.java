package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Ids 31 to 49 are spread across the fields out of order; each one must stay matched across
 * getFeatureList and all four switches.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "feature", propOrder = {
    "featureKey",
    "featureKeyLC",
    "featureKeyTokenized",
    "featureKeyLemma",
    "featureTextInfo",
    "featureSynonyms",
    "idForExpression",
    "searchableConcepts",
    "creationDate",
    "lastModifiedDate",
    "userID",
    "featureType",
    "columnInfo",
    "columnInfoRef",
    "datasetRef",
    "smartsModulePartRef",
    "smartsModuleRef",
    "assetRef",
    "tenantID"
})
public class Feature  extends SmartsObject{

    @XmlElement(required = true)
    protected String featureKey;
    @XmlElement(required = true)
    protected String featureKeyLC;
    @XmlElement(required = true)
    protected String featureKeyTokenized;
    @XmlElement(required = true)
    protected String featureKeyLemma;
    protected String featureTextInfo;
    protected List<String> featureSynonyms;
    protected String idForExpression;
    protected List<String> searchableConcepts;
    // Primitive longs default to 0, so an unset date reads as 0, not null.
    protected long creationDate;
    protected long lastModifiedDate;
    @XmlElement(required = true)
    protected String userID;
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected FeatureType featureType;
    protected String columnInfo;
    protected String columnInfoRef;
    protected String datasetRef;
    protected String smartsModulePartRef;
    @XmlElement(required = true)
    protected String smartsModuleRef;
    @XmlElement(required = true)
    protected String assetRef;
    @XmlElement(required = true)
    protected String tenantID;

    /**
     * Gets the value of the featureKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFeatureKey() {
        return featureKey;
    }

    /**
     * Sets the value of the featureKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFeatureKey(String value) {
        this.featureKey = value;
    }

    /**
     * Gets the value of the featureKeyLC property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFeatureKeyLC() {
        return featureKeyLC;
    }

    /**
     * Sets the value of the featureKeyLC property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFeatureKeyLC(String value) {
        this.featureKeyLC = value;
    }

    /**
     * Gets the value of the featureKeyTokenized property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFeatureKeyTokenized() {
        return featureKeyTokenized;
    }

    /**
     * Sets the value of the featureKeyTokenized property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFeatureKeyTokenized(String value) {
        this.featureKeyTokenized = value;
    }

    /**
     * Gets the value of the featureKeyLemma property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFeatureKeyLemma() {
        return featureKeyLemma;
    }

    /**
     * Sets the value of the featureKeyLemma property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFeatureKeyLemma(String value) {
        this.featureKeyLemma = value;
    }

    /**
     * Gets the value of the featureTextInfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFeatureTextInfo() {
        return featureTextInfo;
    }

    /**
     * Sets the value of the featureTextInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFeatureTextInfo(String value) {
        this.featureTextInfo = value;
    }

    /**
     * Gets the value of the featureSynonyms property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the featureSynonyms property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFeatureSynonyms().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getFeatureSynonyms() {
        if (featureSynonyms == null) {
            featureSynonyms = new ArrayList<String>();
        }
        return this.featureSynonyms;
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

    /**
     * Gets the value of the searchableConcepts property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the searchableConcepts property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSearchableConcepts().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getSearchableConcepts() {
        if (searchableConcepts == null) {
            searchableConcepts = new ArrayList<String>();
        }
        return this.searchableConcepts;
    }

    /**
     * Gets the value of the creationDate property.
     * 
     */
    public long getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the value of the creationDate property.
     * 
     */
    public void setCreationDate(long value) {
        this.creationDate = value;
    }

    /**
     * Gets the value of the lastModifiedDate property.
     * 
     */
    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * Sets the value of the lastModifiedDate property.
     * 
     */
    public void setLastModifiedDate(long value) {
        this.lastModifiedDate = value;
    }

    /**
     * Gets the value of the userID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserID() {
        return userID;
    }

    /**
     * Sets the value of the userID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserID(String value) {
        this.userID = value;
    }

    /**
     * Gets the value of the featureType property.
     * 
     * @return
     *     possible object is
     *     {@link FeatureType }
     *     
     */
    public FeatureType getFeatureType() {
        return featureType;
    }

    /**
     * Sets the value of the featureType property.
     * 
     * @param value
     *     allowed object is
     *     {@link FeatureType }
     *     
     */
    public void setFeatureType(FeatureType value) {
        this.featureType = value;
    }

    /**
     * Gets the value of the columnInfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getColumnInfo() {
        return columnInfo;
    }

    /**
     * Sets the value of the columnInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setColumnInfo(String value) {
        this.columnInfo = value;
    }

    /**
     * Gets the value of the columnInfoRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getColumnInfoRef() {
        return columnInfoRef;
    }

    /**
     * Sets the value of the columnInfoRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setColumnInfoRef(String value) {
        this.columnInfoRef = value;
    }

    /**
     * Gets the value of the datasetRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatasetRef() {
        return datasetRef;
    }

    /**
     * Sets the value of the datasetRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatasetRef(String value) {
        this.datasetRef = value;
    }

    /**
     * Gets the value of the smartsModulePartRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSmartsModulePartRef() {
        return smartsModulePartRef;
    }

    /**
     * Sets the value of the smartsModulePartRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSmartsModulePartRef(String value) {
        this.smartsModulePartRef = value;
    }

    /**
     * Gets the value of the smartsModuleRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSmartsModuleRef() {
        return smartsModuleRef;
    }

    /**
     * Sets the value of the smartsModuleRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSmartsModuleRef(String value) {
        this.smartsModuleRef = value;
    }

    /**
     * Gets the value of the assetRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetRef() {
        return assetRef;
    }

    /**
     * Sets the value of the assetRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetRef(String value) {
        this.assetRef = value;
    }

    /**
     * Gets the value of the tenantID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTenantID() {
        return tenantID;
    }

    /**
     * Sets the value of the tenantID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTenantID(String value) {
        this.tenantID = value;
    }

    /**
     * Returns the featureSynonyms list as stored, without creating it when it is absent.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     */
    protected List<String> basicGetFeatureSynonyms() {
        return this.featureSynonyms;
    }

    /**
     * Returns the searchableConcepts list as stored, without creating it when it is absent.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     */
    protected List<String> basicGetSearchableConcepts() {
        return this.searchableConcepts;
    }

    protected String getObjectType(){
        return "Feature";
    }

    // Every feature id registered here needs a matching case in set or setList, and in get and
    // basicGet.
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory){

        List<FeatureObject> features = new ArrayList();
        FeatureObject feature;

        feature = createFeature(false, false,false, 37, "featureKey", null);
        features.add(feature);

        feature = createFeature(false, false,false, 42, "featureKeyLC", null);
        features.add(feature);

        feature = createFeature(false, false,false, 35, "featureKeyTokenized", null);
        features.add(feature);

        feature = createFeature(false, false,false, 41, "featureKeyLemma", null);
        features.add(feature);

        feature = createFeature(false, false,false, 49, "featureTextInfo", null);
        features.add(feature);

        // The synonym and concept lists are marked as lists but not as SmartsObject lists, and
        // have no element type, since they hold Strings.
        feature = createFeature(true, false,false, 38, "featureSynonyms", null);
        features.add(feature);

        feature = createFeature(false, false,false, 34, "idForExpression", null);
        features.add(feature);

        feature = createFeature(true, false,false, 44, "searchableConcepts", null);
        features.add(feature);

        feature = createFeature(false, false,false, 36, "creationDate", null);
        features.add(feature);

        feature = createFeature(false, false,false, 33, "lastModifiedDate", null);
        features.add(feature);

        feature = createFeature(false, false,false, 39, "userID", null);
        features.add(feature);

        // featureType is the only feature flagged as an enum, with its class given directly so no
        // factory is needed.
        feature = createFeature(false, true,false, 45, "featureType", FeatureType.class);
        features.add(feature);

        feature = createFeature(false, false,false, 46, "columnInfo", null);
        features.add(feature);

        feature = createFeature(false, false,false, 31, "columnInfoRef", null);
        features.add(feature);

        feature = createFeature(false, false,false, 48, "datasetRef", null);
        features.add(feature);

        feature = createFeature(false, false,false, 40, "smartsModulePartRef", null);
        features.add(feature);

        feature = createFeature(false, false,false, 43, "smartsModuleRef", null);
        features.add(feature);

        feature = createFeature(false, false,false, 32, "assetRef", null);
        features.add(feature);

        feature = createFeature(false, false,false, 47, "tenantID", null);
        features.add(feature);

        features.addAll(super.getFeatureList(objectFactory));
        return features;

    }

    // List ids 38 and 44 are not handled here and throw; they must go through setList.
    protected void set(int id, Object value){
        switch(id){

            case 37:
                this.setFeatureKey((String)value);
                break; 
            case 42:
                this.setFeatureKeyLC((String)value);
                break; 
            case 35:
                this.setFeatureKeyTokenized((String)value);
                break; 
            case 41:
                this.setFeatureKeyLemma((String)value);
                break; 
            case 49:
                this.setFeatureTextInfo((String)value);
                break; 
            case 34:
                this.setIdForExpression((String)value);
                break; 
            case 36:
                // The value must be a Long; unboxing a null Long here throws a
                // NullPointerException.
                this.setCreationDate((Long)value);
                break; 
            case 33:
                this.setLastModifiedDate((Long)value);
                break; 
            case 39:
                this.setUserID((String)value);
                break; 
            case 45:
                // Expects a FeatureType instance; any string conversion has to happen before this
                // call.
                this.setFeatureType((FeatureType)value);
                break; 
            case 46:
                this.setColumnInfo((String)value);
                break; 
            case 31:
                this.setColumnInfoRef((String)value);
                break; 
            case 48:
                this.setDatasetRef((String)value);
                break; 
            case 40:
                this.setSmartsModulePartRef((String)value);
                break; 
            case 43:
                this.setSmartsModuleRef((String)value);
                break; 
            case 32:
                this.setAssetRef((String)value);
                break; 
            case 47:
                this.setTenantID((String)value);
                break; 
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    protected void setList(int id, Object value){
        switch(id){

            case 38:
                // Stores the given list by reference, with no check on its element type.
                this.featureSynonyms = (List)value;
                break; 
            case 44:
                this.searchableConcepts = (List)value;
                break; 
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    // Date ids return boxed Longs; list ids 38 and 44 create an empty list when none is stored.
    protected Object get(int id){
        switch(id){

            case 37:
                return this.getFeatureKey();
            case 42:
                return this.getFeatureKeyLC();
            case 35:
                return this.getFeatureKeyTokenized();
            case 41:
                return this.getFeatureKeyLemma();
            case 49:
                return this.getFeatureTextInfo();
            case 38:
                return this.getFeatureSynonyms();
            case 34:
                return this.getIdForExpression();
            case 44:
                return this.getSearchableConcepts();
            case 36:
                return this.getCreationDate();
            case 33:
                return this.getLastModifiedDate();
            case 39:
                return this.getUserID();
            case 45:
                return this.getFeatureType();
            case 46:
                return this.getColumnInfo();
            case 31:
                return this.getColumnInfoRef();
            case 48:
                return this.getDatasetRef();
            case 40:
                return this.getSmartsModulePartRef();
            case 43:
                return this.getSmartsModuleRef();
            case 32:
                return this.getAssetRef();
            case 47:
                return this.getTenantID();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    // Differs from get only for ids 38 and 44, which return the stored list, possibly null.
    protected Object basicGet(int id){
        switch(id){

            case 37:
                return this.getFeatureKey();
            case 42:
                return this.getFeatureKeyLC();
            case 35:
                return this.getFeatureKeyTokenized();
            case 41:
                return this.getFeatureKeyLemma();
            case 49:
                return this.getFeatureTextInfo();
            case 38:
                return this.basicGetFeatureSynonyms();
            case 34:
                return this.getIdForExpression();
            case 44:
                return this.basicGetSearchableConcepts();
            case 36:
                return this.getCreationDate();
            case 33:
                return this.getLastModifiedDate();
            case 39:
                return this.getUserID();
            case 45:
                return this.getFeatureType();
            case 46:
                return this.getColumnInfo();
            case 31:
                return this.getColumnInfoRef();
            case 48:
                return this.getDatasetRef();
            case 40:
                return this.getSmartsModulePartRef();
            case 43:
                return this.getSmartsModuleRef();
            case 32:
                return this.getAssetRef();
            case 47:
                return this.getTenantID();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }


}
