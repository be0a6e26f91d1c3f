package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The five scalar fields carry no required flag, so only dataset is marked required in the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exploreAnnotationRequest", propOrder = {
    "moduleId",
    "smartsModuleURI",
    "smartsModuleJSON",
    "tempModule",
    "shapedModule",
    "dataset"
})
public class ExploreAnnotationRequest  extends SmartsObject{

    protected String moduleId;
    protected String smartsModuleURI;
    protected String smartsModuleJSON;
    protected String tempModule;
    // A Boolean rather than a boolean, so it may be null when unset, and get can return null for
    // id 100.
    protected Boolean shapedModule;
    @XmlElement(required = true)
    protected List<ExploreAnnotationDataset> dataset;

    /**
     * Gets the value of the moduleId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModuleId() {
        return moduleId;
    }

    /**
     * Sets the value of the moduleId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModuleId(String value) {
        this.moduleId = value;
    }

    /**
     * Gets the value of the smartsModuleURI property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSmartsModuleURI() {
        return smartsModuleURI;
    }

    /**
     * Sets the value of the smartsModuleURI property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSmartsModuleURI(String value) {
        this.smartsModuleURI = value;
    }

    /**
     * Gets the value of the smartsModuleJSON property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSmartsModuleJSON() {
        return smartsModuleJSON;
    }

    /**
     * Sets the value of the smartsModuleJSON property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSmartsModuleJSON(String value) {
        this.smartsModuleJSON = value;
    }

    /**
     * Gets the value of the tempModule property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTempModule() {
        return tempModule;
    }

    /**
     * Sets the value of the tempModule property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTempModule(String value) {
        this.tempModule = value;
    }

    /**
     * Gets the value of the shapedModule property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isShapedModule() {
        return shapedModule;
    }

    /**
     * Sets the value of the shapedModule property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setShapedModule(Boolean value) {
        this.shapedModule = value;
    }

    /**
     * Gets the value of the dataset property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dataset property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDataset().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ExploreAnnotationDataset }
     * 
     * 
     */
    public List<ExploreAnnotationDataset> getDataset() {
        if (dataset == null) {
            dataset = new ArrayList<ExploreAnnotationDataset>();
        }
        return this.dataset;
    }

    protected List<ExploreAnnotationDataset> basicGetDataset() {
        return this.dataset;
    }

    protected String getObjectType(){
        return "ExploreAnnotationRequest";
    }

    // The scalar ids (99, 97, 93, 94, 100) are not in sequence; each must match its case in set,
    // get and basicGet.
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory){

        List<FeatureObject> features = new ArrayList();
        FeatureObject feature;

        feature = createFeature(false, false,false, 99, "moduleId", null);
        features.add(feature);

        feature = createFeature(false, false,false, 97, "smartsModuleURI", null);
        features.add(feature);

        feature = createFeature(false, false,false, 93, "smartsModuleJSON", null);
        features.add(feature);

        feature = createFeature(false, false,false, 94, "tempModule", null);
        features.add(feature);

        feature = createFeature(false, false,false, 100, "shapedModule", null);
        features.add(feature);

        // The dataset element type comes from a factory-made instance and stays null when no
        // factory is passed.
        Class type = null;
        if(objectFactory != null){
            ExploreAnnotationDataset core = objectFactory.createExploreAnnotationDataset();
            type = core.getClass(); 
        }
        feature = createFeature(true, false,true, 156, "dataset", type);
        features.add(feature);

        features.addAll(super.getFeatureList(objectFactory));
        return features;

    }

    // The cast must match the field type: id 100 expects a Boolean, the rest expect Strings, and a
    // wrong type gives a ClassCastException.
    protected void set(int id, Object value){
        switch(id){

            case 99:
                this.setModuleId((String)value);
                break; 
            case 97:
                this.setSmartsModuleURI((String)value);
                break; 
            case 93:
                this.setSmartsModuleJSON((String)value);
                break; 
            case 94:
                this.setTempModule((String)value);
                break; 
            case 100:
                this.setShapedModule((Boolean)value);
                break; 
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    protected void setList(int id, Object value){
        switch(id){

            case 156:
                // Stores the caller's list by reference, unchecked.
                this.dataset = (List)value;
                break; 
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    protected Object get(int id){
        switch(id){

            case 99:
                return this.getModuleId();
            case 97:
                return this.getSmartsModuleURI();
            case 93:
                return this.getSmartsModuleJSON();
            case 94:
                return this.getTempModule();
            case 100:
                return this.isShapedModule();
            case 156:
                return this.getDataset();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    // Matches get except for id 156, which returns the stored dataset list without creating it.
    protected Object basicGet(int id){
        switch(id){

            case 99:
                return this.getModuleId();
            case 97:
                return this.getSmartsModuleURI();
            case 93:
                return this.getSmartsModuleJSON();
            case 94:
                return this.getTempModule();
            case 100:
                return this.isShapedModule();
            case 156:
                return this.basicGetDataset();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }


}
