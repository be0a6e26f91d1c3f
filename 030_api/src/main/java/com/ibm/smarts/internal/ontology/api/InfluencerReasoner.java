package com.ibm.smarts.internal.ontology.api;

import com.ibm.smarts.schema.ConceptInfo;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Interface to implement in order to do Influencer inference based on the concept
 */
@FunctionalInterface
public interface InfluencerReasoner {

    /**
     * reasons influencers from the classified domain concept
     * 
     * @param concept the classified ontology concept
     * @return a list of influencer names with their weightage
     */
	List<Pair<String, Float>> inferInfluencers(ConceptInfo concept);
	
}
