package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loadOptions", propOrder = {
    "dataStatistics",
    "excludedTables",
    "version",
    "importPrimaryForeignKeys",
    "dataSamplingSize",
    "prettifyLabels"
})
public class LoadOptions extends SmartsObject {

    // The enum is written as its string form in XML. The matching feature is flagged with the enum
    // class.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected DataStatistics dataStatistics;
    // This field is null until getExcludedTables or setList assigns it. Only basicGet can tell
    // "never set" apart from "empty".
    protected List<String> excludedTables;
    @XmlElement(required = true)
    protected String version;
    protected boolean importPrimaryForeignKeys;
    protected int dataSamplingSize;
    // The XML default applies only when the element is present but empty. A missing element leaves
    // this field null, so callers must handle null.
    @XmlElement(defaultValue = "true")
    protected Boolean prettifyLabels;

    /**
     * Gets the value of the dataStatistics property.
     * 
     * @return
     *     possible object is
     *     {@link DataStatistics }
     *     
     */
    public DataStatistics getDataStatistics() {
        return dataStatistics;
    }

    /**
     * Sets the value of the dataStatistics property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataStatistics }
     *     
     */
    public void setDataStatistics(DataStatistics value) {
        this.dataStatistics = value;
    }

    /**
     * Gets the value of the excludedTables property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the excludedTables property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExcludedTables().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getExcludedTables() {
        if (excludedTables == null) {
            excludedTables = new ArrayList<String>();
        }
        return this.excludedTables;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the importPrimaryForeignKeys property.
     * 
     */
    public boolean isImportPrimaryForeignKeys() {
        return importPrimaryForeignKeys;
    }

    /**
     * Sets the value of the importPrimaryForeignKeys property.
     * 
     */
    public void setImportPrimaryForeignKeys(boolean value) {
        this.importPrimaryForeignKeys = value;
    }

    /**
     * Gets the value of the dataSamplingSize property.
     * 
     */
    public int getDataSamplingSize() {
        return dataSamplingSize;
    }

    /**
     * Sets the value of the dataSamplingSize property.
     * 
     */
    public void setDataSamplingSize(int value) {
        this.dataSamplingSize = value;
    }

    /**
     * Gets the value of the prettifyLabels property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPrettifyLabels() {
        return prettifyLabels;
    }

    /**
     * Sets the value of the prettifyLabels property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPrettifyLabels(Boolean value) {
        this.prettifyLabels = value;
    }

    // This returns the raw field without creating the list, so it may be null.
    protected List<String> basicGetExcludedTables() {
        return excludedTables;
    }

    @Override
    protected String getObjectType() {
        return "LoadOptions";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        // The second flag is set only for features whose value is an enum, here and in
        // LogicalGroup. The first flag is set only for list features.
        featureList.add(createFeature(false, true, false, 166, "dataStatistics", DataStatistics.class));
        featureList.add(createFeature(true, false, false, 167, "excludedTables", null));
        featureList.add(createFeature(false, false, false,  75, "version", null));
        // The three features below are not listed in ID order, so 168 comes after 170. The
        // switches key on ID, not on position.
        featureList.add(createFeature(false, false, false, 169, "importPrimaryForeignKeys", null));
        featureList.add(createFeature(false, false, false, 170, "dataSamplingSize", null));
        featureList.add(createFeature(false, false, false, 168, "prettifyLabels", null));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }

    @Override
    protected void set(int featureID, Object newValue) {
        switch(featureID) {
            case  75: setVersion((String) newValue); break;
            case 166: setDataStatistics((DataStatistics) newValue); break;
            case 168: setPrettifyLabels((Boolean) newValue); break;
            // The boxed value is unboxed here, so passing null throws a NullPointerException.
            case 169: setImportPrimaryForeignKeys((Boolean) newValue); break;
            // The value must be exactly an Integer. A Long or Short fails the cast.
            case 170: setDataSamplingSize((Integer) newValue); break;
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }

    // The given list is stored as the same reference, not copied, so later changes to it show up
    // here. Only feature 167 is a list here.
    @Override
    protected void setList(int featureID, Object newValue) {
        switch(featureID) {
            case 167: this.excludedTables = (List<String>) newValue; return;
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }

    @Override
    protected Object get(int featureID) {
        switch(featureID) {
            case  75: return getVersion();
            case 166: return getDataStatistics();
            // get creates an empty list on demand, while basicGet below returns null if no list
            // was ever set.
            case 167: return getExcludedTables();
            case 168: return isPrettifyLabels();
            case 169: return isImportPrimaryForeignKeys();
            case 170: return getDataSamplingSize();
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }
    
    @Override
    protected Object basicGet(int featureID) {
        switch(featureID) {
            case  75: return getVersion();
            case 166: return getDataStatistics();
            case 167: return basicGetExcludedTables();
            case 168: return isPrettifyLabels();
            case 169: return isImportPrimaryForeignKeys();
            case 170: return getDataSamplingSize();
            default: throw new RuntimeException("The feature "+featureID+" is not valid."); 
        }
    }
}
