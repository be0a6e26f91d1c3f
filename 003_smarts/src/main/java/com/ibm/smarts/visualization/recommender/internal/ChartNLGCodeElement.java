/*
 * One NLG pattern bound by Jackson from the "slots", "label" and "title" properties. It supplies
 * the slot list used for matching and the label and title properties used for rendering.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartNLGProp;

import java.util.List;

/**
 * 
 * This class represents an interpreted NLG pattern from the NLG pattern code file.
 * 
 * 
 */
public class ChartNLGCodeElement { 
    /**
     * Each entry may list alternatives separated by "|". The list size must equal the number of
     * distinct bound slots, and the split names must include every bound slot.
     */
    List<String> slots;
    ChartNLGProp label;
    ChartNLGProp title;

    @JsonCreator
    public ChartNLGCodeElement(@JsonProperty("slots") List<String> filledSlots,@JsonProperty("label") ChartNLGProp codeLabel,@JsonProperty("title") ChartNLGProp codeTitle) {
        this.slots = filledSlots;
        this.label = codeLabel;
        this.title = codeTitle;
    }

    public List<String> getSlots() {
        return slots;
    }
    
    public ChartNLGProp getLabel() {
        return label;
    }
    
    public ChartNLGProp getTitle() {
        return title;  
    }
    
}
