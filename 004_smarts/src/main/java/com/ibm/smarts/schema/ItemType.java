package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 
 * 				This object captures the item type and id.
 * 			
 * 
 * <p>Java class for itemType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemType", propOrder = {
    "column",
    "folder"
})
public class ItemType
    extends SmartsObject
{

    protected ColumnInfo column;
    protected Folder folder;

    /**
     * Gets the value of the column property.
     * 
     * @return
     *     possible object is
     *     {@link ColumnInfo }
     *     
     */
    public ColumnInfo getColumn() {
        return column;
    }

    /**
     * Sets the value of the column property.
     * 
     * @param value
     *     allowed object is
     *     {@link ColumnInfo }
     *     
     */
    public void setColumn(ColumnInfo value) {
        this.column = value;
    }

    /**
     * Gets the value of the folder property.
     * 
     * @return
     *     possible object is
     *     {@link Folder }
     *     
     */
    public Folder getFolder() {
        return folder;
    }

    /**
     * Sets the value of the folder property.
     * 
     * @param value
     *     allowed object is
     *     {@link Folder }
     *     
     */
    public void setFolder(Folder value) {
        this.folder = value;
    }

    protected String getObjectType() { return "ItemType";}
    
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        // One variable serves both entries; with a null factory it stays null for both features.
        Class<?> cls = null;
        if (objectFactory != null) cls = objectFactory.createColumnInfo().getClass();
        featureList.add(createFeature(false, false, true, 12, "column", cls));
        // The folder class comes from createItemTypeFolder, so a factory can substitute its own
        // Folder subclass.
        if (objectFactory != null) cls = objectFactory.createItemTypeFolder().getClass();
        featureList.add(createFeature(false, false, true, 13, "folder", cls));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }
    // Ids 12 and 13 are the only ones accepted; a value of another type fails the cast.
    protected void set(int id, Object value) {
        switch (id) {
        case 12: this.setColumn((ColumnInfo)value); return;
        case 13: this.setFolder((Folder)value); return;
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected Object get(int id) {
        switch (id) {
        case 12: return this.getColumn();
        case 13: return this.getFolder();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }
    protected Object basicGet(int id) {
        switch (id) {
        case 12: return this.getColumn();
        case 13: return this.getFolder();
        default: throw new RuntimeException("The feature " + id + " is not valid.");
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Folder
        extends BaseItemObject
    {

        /**
         * Reports "Folder" as its type tag even though it is nested in ItemType.
         */
        protected String getObjectType() { return "Folder";}
        
        /**
         * Adds no features of its own, so the list is exactly the inherited BaseItemObject
         * features.
         */
        protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
            List<FeatureObject> featureList = new ArrayList<FeatureObject>();
            featureList.addAll(super.getFeatureList(objectFactory));
            return featureList;
        }
        /**
         * Every id goes to BaseItemObject, which decides whether the id is valid.
         */
        protected void set(int id, Object value) {
            switch (id) {
            default: super.set(id, value); return;
            }
        }
        protected Object get(int id) {
            switch (id) {
            default: return super.get(id);
            }
        }
        protected Object basicGet(int id) {
            switch (id) {
            default: return super.basicGet(id);
            }
        }
    }

}
