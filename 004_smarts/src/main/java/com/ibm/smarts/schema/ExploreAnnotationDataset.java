package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Every id used by set, setList, get and basicGet must match an id registered in getFeatureList,
 * or lookups by id fall through to the "not valid" exception.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exploreAnnotationDataset", propOrder = {
    "datasetId",
    "dataItems"
})
public class ExploreAnnotationDataset extends SmartsObject{

    @XmlElement(required = true)
    protected String datasetId;
    @XmlElement(required = true)
    protected List<ExploreAnnotationDataItem> dataItems;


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
     * Gets the value of the dataItems property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dataItems property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDataItems().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ExploreAnnotationDataItem }
     * 
     * 
     */
    public List<ExploreAnnotationDataItem> getDataItems() {
        if (dataItems == null) {
            dataItems = new ArrayList<ExploreAnnotationDataItem>();
        }
        return this.dataItems;
    }
    
    /**
     * Returns the dataItems list as stored, without creating it when it is absent.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ExploreAnnotationDataItem }
     * 
     */
    protected List<ExploreAnnotationDataItem> basicGetDataItems() {
        return this.dataItems;
    }

    protected String getObjectType(){
        return "ExploreAnnotationDataset";
    }

    // Lists this class's own features first, then appends the SmartsObject features from the
    // superclass.
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory){

        List<FeatureObject> features = new ArrayList();
        FeatureObject feature;

        // Id 79 is the key that set, get and basicGet use for datasetId, so changing it here means
        // changing all three switches.
        feature = createFeature(false, false,false, 79, "datasetId", null);
        features.add(feature);

        // With a null factory the element type stays null, so callers must not rely on getType for
        // dataItems in that case.
        Class type = null;
        if(objectFactory != null){
            ExploreAnnotationDataItem core = objectFactory.createExploreAnnotationDataItem();
            type = core.getClass(); 
        }
        // dataItems is flagged as a list whose elements are SmartsObjects, with id 123.
        feature = createFeature(true, false,true, 123, "dataItems", type);
        features.add(feature);

        features.addAll(super.getFeatureList(objectFactory));
        return features;

    }

    // Only scalar features are accepted here; dataItems (123) goes through setList and throws if
    // sent here.
    protected void set(int id, Object value){
        switch(id){

            case 79:
                this.setDatasetId((String)value);
                break; 
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    protected void setList(int id, Object value){
        switch(id){

            case 123:
                // Stores the caller's list itself, unchecked, so later changes to that list show
                // up in this object.
                this.dataItems = (List)value;
                break; 
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    protected Object get(int id){
        switch(id){

            case 79:
                return this.getDatasetId();
            case 123:
                return this.getDataItems();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    // Unlike get, this never creates dataItems, so a null from id 123 means the list was never
    // set.
    protected Object basicGet(int id){
        switch(id){

            case 79:
                return this.getDatasetId();
            case 123:
                return this.basicGetDataItems();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }


}
