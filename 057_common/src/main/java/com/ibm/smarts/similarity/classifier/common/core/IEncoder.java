/*
 * Contract for the encoders: a query to one vector, a column to centroids plus outliers, and
 * sample length features.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import com.ibm.smarts.model.builder.SampleExtraFeatures;

import java.util.List;

public interface IEncoder {
    float[] encodeQuery(String inputStr);

    ColumnEncodingResult encodeColumn(List<String> values);

    SampleExtraFeatures createSampleExtraFeatures(List<String> samples);

}
