/*
 * Holds one required string u as a JAXB-bound object and exposes it to generic code through a
 * numeric feature id. getFeatureList reports u under id 63, and set, get and basicGet map that
 * same id back to the field, so the id must agree in all four places.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exploreAnnotationU", propOrder = {
    "u"
})
public class ExploreAnnotationU  extends SmartsObject{

    @XmlElement(required = true)
    protected String u;

    /**
     * Gets the value of the u property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getU() {
        return u;
    }

    /**
     * Sets the value of the u property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setU(String value) {
        this.u = value;
    }

    protected String getObjectType(){
        return "ExploreAnnotationU";
    }

    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory){

        List<FeatureObject> features = new ArrayList();
        FeatureObject feature;

        // Uses a null type and three false flags, like the other single-string features; this
        // entry precedes the inherited ones appended below.
        feature = createFeature(false, false,false, 63, "u", null);
        features.add(feature);

        features.addAll(super.getFeatureList(objectFactory));
        return features;

    }

    // A non-String value fails the cast with ClassCastException; any other id, such as 64, throws
    // RuntimeException.
    protected void set(int id, Object value){
        switch(id){

            case 63:
                this.setU((String)value);
                break; 
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    protected Object get(int id){
        switch(id){

            case 63:
                return this.getU();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }

    // Matches get, since u is a plain string with no lazily created list.
    protected Object basicGet(int id){
        switch(id){

            case 63:
                return this.getU();
            default:
                throw new RuntimeException("The feature "+id+" is not valid.");
        }
    }


}
