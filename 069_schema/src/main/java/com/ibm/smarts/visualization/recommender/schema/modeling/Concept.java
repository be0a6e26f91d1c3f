package com.ibm.smarts.visualization.recommender.schema.modeling;

/**
 *  List of known concepts
 */
public class Concept {
    
    public static final String NONE = "NONE";

    /**
     * Private so other classes cannot instantiate this constant holder.
     */
    private Concept()
    {
    }

    



}
