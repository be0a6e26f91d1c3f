package com.ibm.smarts.schema;

/**
 * FeatureObject represents a feature in the modelled object. 
 *
 */
public class FeatureObject {

    /**
     * Left null for plain scalar features and for lists of Strings; it can also be null for object
     * lists when no factory was given.
     */
    private Class<?> type;
    private int featureID;
    private boolean isList;
    private boolean isEnum;
    /**
     * Set together with isList for lists of SmartsObjects; lists of Strings have isList set but
     * leave this false.
     */
    private boolean isModelledObjList;
    private String featureName;

    /**
     * Set the feature type.
     */
    public void setType(Class<?> type){
        this.type = type;
    }

    /**
     * return the feature type.
     *
     * @return The feature type.
     */
    public Class<?> getType(){
        return this.type;
    }
    
    /**
     * Set the feature id.
     *
     * @param featureID The feature id.
     */
    public void setFeatureID(int featureID){
        this.featureID = featureID;
    }
    
    /**
     * Get the feature id.
     *
     * @return The feature id.
     */
    public int getFeatureID(){
        return this.featureID;
    }

    /**
     * Set whether the feature is a list.
     *
     * @param isList Whether the feature is a list.
     */
    public void setIsList(boolean isList){
        this.isList = isList;
    }

    /**
     * Get whether the feature is a list.
     *
     * @return Whether the feature is a list.
     */
    public boolean getIsList(){
        return this.isList;
    }

    /**
     * Set whether the feature is an enum.
     *
     * @param isEnum Whether the feature is an enum.
     */
    public void setIsEnum(boolean isEnum){
        this.isEnum = isEnum;
    }

    /**
     * Get whether the feature is an enum.
     *
     * @return Whether the feature is an enum.
     */
    public boolean getIsEnum(){
        return this.isEnum;
    }

    /**
     * Set whether the feature is a list represents a SmartsObject containment list.
     *
     * @param isModelledObjList Whether the feature is a list and the contents are SmartsObjects.
     */
    public void setIsModelledObjList(boolean isModelledObjList){
        this.isModelledObjList = isModelledObjList;
    }

    /**
     * Get whether the feature is a list and the contents are SmartsObjects. This should be true when it is a containment list.
     *
     * @return Whether the feature is a list and the contents are SmartsObjects.
     */
    public boolean getIsModelledObjList(){
        return this.isModelledObjList;
    }

    /**
     * Set the feature name.
     *
     * @param featureName The feature name.
     */
    public void setFeatureName(String featureName){
        this.featureName = featureName;
    }

    /**
     * Get the feature name.
     *
     * @return featureName The feature name.
     */
    public String getFeatureName(){
        return this.featureName;
    }

}
