/*
 * Flattens the prepared tokens of every sample into one list and max-pools them, with no OOV
 * fallback, into a single column vector. The result holds zero or one centroid and never any
 * outliers.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import com.ibm.smarts.nlp.embedding.WordEmbedding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * SimpleEncoder embeds all tokens in a column, and performs max pooling to derive the column representation.
 */
public class SimpleEncoder extends AbstractEncoder {

    public SimpleEncoder(WordEmbedding wordEmbedding) {
        super(wordEmbedding);
    }

    @Override
    public ColumnEncodingResult encodeColumn(List<String> samples) {
        List<String> tokens = samples.stream()
                .flatMap(s -> PreProcessor.prepareSentenceForEncoding(s).stream())
                .collect(Collectors.toList());

        List<float[]> columnEmbedding = new ArrayList<>();
        float[] tokensAverage = encodeTokensViaMax(tokens);
        // A null result, meaning no token was found, leaves the centroid list empty; the empty
        // array returned when no embedding is set is still added.
        if (tokensAverage != null) {
            columnEmbedding.add(tokensAverage);
        }
        return new ColumnEncodingResult(columnEmbedding, Collections.emptyList());
    }
}
