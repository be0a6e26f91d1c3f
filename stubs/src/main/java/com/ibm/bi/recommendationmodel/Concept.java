// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// a concept seen on the columns of a learned slot.
package com.ibm.bi.recommendationmodel;

/** A concept id (ontology IRI or tag such as "HIERARCHY") with how often it was learned. */
public class Concept {

    private String conceptId;
    private int frequency;

    private Concept() {
    }

    Concept(String conceptId) {
        this.conceptId = conceptId;
    }

    public String getConceptId() {
        return conceptId;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void incrementFrequency() {
        frequency++;
    }
}
