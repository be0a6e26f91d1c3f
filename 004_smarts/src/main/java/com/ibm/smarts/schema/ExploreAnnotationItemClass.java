package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The single list feature h has id 158, shared by getFeatureList, setList, get and basicGet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exploreAnnotationItemClass", propOrder = {
    "h"
})
public class ExploreAnnotationItemClass extends SmartsObject{

    @XmlElement(required = true)
    protected List<ExploreAnnotationU> h;

    /**
     * Gets the value of the h property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the h property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getH().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ExploreAnnotationU }
     * 
     * 
     */
    public List<ExploreAnnotationU> getH() {
        if (h == null) {
            h = new ArrayList<ExploreAnnotationU>();
        }
        return this.h;
    }

    protected List<ExploreAnnotationU> basicGetH() {
        return this.h;
    }

    protected String getObjectType(){
        return "ExploreAnnotationItemClass";
    }

    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory){

        List<FeatureObject> features = new ArrayList();
        FeatureObject feature;

        // The element type is found by asking the factory for an instance; with no factory it is
        // null.
        Class type = null;
        if(objectFactory != null){
            ExploreAnnotationU core = objectFactory.createExploreAnnotationU();
            type = core.getClass(); 
        }
        feature = createFeature(true, false,true, 158, "h", type);
        features.add(feature);

        features.addAll(super.getFeatureList(objectFactory));
        return features;

    }

    // This class has no scalar features, so every id here throws.
    protected void set(int id, Object value){
        switch(id){

            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    protected void setList(int id, Object value){
        switch(id){

            case 158:
                // Keeps a reference to the given list rather than copying it.
                this.h = (List)value;
                break; 
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    protected Object get(int id){
        switch(id){

            case 158:
                return this.getH();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    // Returns h as stored, possibly null, instead of creating an empty list the way get does.
    protected Object basicGet(int id){
        switch(id){

            case 158:
                return this.basicGetH();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }


}
