/*
 * Holds one column's encoded sample strings, tagged with the column's idForExpression and data set
 * id; QGEncodedSamplesContainer groups lists of these under string keys.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class QGEncodedSamples {
    private String idForExpression;
    private String dataSetId;
    private List<String> samples;

    /**
     * The JSON name is dataSetId with a capital S, unlike the datasetId property used by the other
     * sample classes.
     */
    @JsonCreator
    public QGEncodedSamples(@JsonProperty("idForExpression") String idForExpression,
                            @JsonProperty("dataSetId") String dataSetId,
                            @JsonProperty("samples") List<String> samples) {
        this.idForExpression = idForExpression;
        this.dataSetId = dataSetId;
        this.samples = samples;
    }

    public String getIdForExpression() {
        return idForExpression;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public List<String> getSamples() {
        return samples;
    }
}
