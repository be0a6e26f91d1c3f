package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The single list feature t has id 14, shared by getFeatureList, setList, get and basicGet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exploreAnnotationItem", propOrder = {
    "t"
})
public class ExploreAnnotationItem extends SmartsObject{

    @XmlElement(required = true)
    protected List<ExploreAnnotationU> t;

    /**
     * Gets the value of the t property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ExploreAnnotationU }
     * 
     * 
     */
    public List<ExploreAnnotationU> getT() {
        if (t == null) {
            t = new ArrayList<ExploreAnnotationU>();
        }
        return this.t;
    }
    
    protected List<ExploreAnnotationU> basicGetT() {
        return this.t;
    }

    protected String getObjectType(){
        return "ExploreAnnotationItem";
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
        feature = createFeature(true, false,true, 14, "t", type);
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

            case 14:
                // Keeps a reference to the given list rather than copying it.
                this.t = (List)value;
                break; 
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    protected Object get(int id){
        switch(id){

            case 14:
                return this.getT();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    // Returns t as stored, possibly null, instead of creating an empty list the way get does.
    protected Object basicGet(int id){
        switch(id){

            case 14:
                return this.basicGetT();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }


}
