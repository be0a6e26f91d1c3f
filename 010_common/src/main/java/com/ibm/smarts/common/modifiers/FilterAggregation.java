package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.AggregationType;

/**
 * Pairs an aggregation type with whether the filter applies before or after aggregation. Jackson
 * builds it through the annotated constructor from the "aggregationType" and
 * "preOrPostAggregation" fields.
 */
public class FilterAggregation {
    private AggregationType aggregationType;
    private PreOrPostAggregation preOrPostAggregation;

    @JsonCreator
    public FilterAggregation(@JsonProperty("aggregationType") AggregationType aggregationType, 
			@JsonProperty("preOrPostAggregation") PreOrPostAggregation preOrPostAggregation) {
        this.aggregationType = aggregationType;
        this.preOrPostAggregation=preOrPostAggregation;
    }
    
    public void setPreOrPostAggregation(PreOrPostAggregation preOrPostAggregation) { this.preOrPostAggregation = preOrPostAggregation; }
    public AggregationType getAggregationType() { return aggregationType; }
	public void setAggregationType(AggregationType aggregationType) { this.aggregationType = aggregationType; }
    public PreOrPostAggregation getPreOrPostAggregation() {  return preOrPostAggregation; }    
    /**
     * This setAggregationType overload is chosen for a PreOrPostAggregation argument, and it
     * writes the pre/post field, just as setPreOrPostAggregation does.
     */
    public void setAggregationType(PreOrPostAggregation preOrPost) { preOrPostAggregation = preOrPost; }
	
}
