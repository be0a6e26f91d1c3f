/*
 * Holds one column's embedding data read from JSON: its id, idForExpression and dataset id, a list
 * of float vectors, a list of outlier strings and extra sample features.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ColumnEmbedding {
    private String id;
    private String idForExpression;
    private String datasetId;
    private List<float[]> embedding;
    private List<String> outlier;
    private SampleExtraFeatures extraFeatures;

    /**
     * Jackson binds each JSON property to the constructor argument of the same name. There are no
     * setters, so the references are fixed once the object is built.
     */
    @JsonCreator
    public ColumnEmbedding(@JsonProperty("id") String id, @JsonProperty("idForExpression") String idForExpression,
                           @JsonProperty("datasetId") String datasetId, @JsonProperty("embedding") List<float[]> embedding,
                           @JsonProperty("outlier") List<String> outlier,
                           @JsonProperty("extraFeatures") SampleExtraFeatures extraFeatures) {
        this.id = id;
        this.idForExpression = idForExpression;
        this.datasetId = datasetId;
        this.embedding = embedding;
        this.outlier = outlier;
        this.extraFeatures = extraFeatures;
    }

    public String getId() {
        return id;
    }

    public String getIdForExpression() {
        return idForExpression;
    }

    public String getDatasetId() {
        return datasetId;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it, or to the arrays inside
     * it, is seen by every other holder of this object.
     */
    public List<float[]> getEmbedding() {
        return embedding;
    }

    public List<String> getOutlier() {return outlier; }

    public SampleExtraFeatures getExtraFeatures() {return extraFeatures; }
}
