/*
 * Encodes each eligible column of a dataset from its cleaned sample values and wraps the result as
 * a ColumnEmbedding. Columns are taken flattened from the dataset, filtered by SimilarityUtility,
 * and their samples trimmed by getCleanDistinctSamples before the encoder turns them into
 * centroids and outliers. A column yields an embedding only when the encoder returns at least one
 * centroid.
 */
package com.ibm.smarts.similarity.classifier.builder.core;

import com.ibm.smarts.model.builder.ColumnEmbedding;
import com.ibm.smarts.model.builder.SampleExtraFeatures;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.similarity.classifier.common.core.ColumnEncodingResult;
import com.ibm.smarts.similarity.classifier.common.core.IEncoder;
import com.ibm.smarts.similarity.classifier.common.utils.SimilarityUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncodeDatasetHelper {
    private EncodeDatasetHelper() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(EncodeDatasetHelper.class);
    /**
     * Samples must be strictly shorter than this, so a 199-character value is kept and a
     * 200-character value is dropped.
     */
    private static final int MAX_SAMPLE_LENGTH = 200;
    /**
     * Applied after the null, blank and length filters, so up to 200 usable values are kept even
     * when earlier ones were dropped.
     */
    private static final int MAX_SAMPLES = 200;

    /**
     * The returned list holds at most one embedding per flattened column, in flattened column
     * order, and may be empty.
     */
    public static List<ColumnEmbedding> encodeDataset(DatasetInfo datasetInfo, IEncoder encoder,
                                                      boolean useLengthInfo) {
        long startTime = System.currentTimeMillis();
        List<ColumnEmbedding> results = new ArrayList<>();

        SmartsModuleUtil.getFlattenedColumns(datasetInfo)
            .forEach(col -> {
                // Skips columns the utility deems not encodable, and also columns whose semantic
                // info is searchable.
                if (SimilarityUtility.isEncodable(col) && !
                    SimilarityUtility.isSearchable(col.getSemanticInfo())) {
                    SampleExtraFeatures extraFeatures = null;

                    // Passes false, so the column name is never added to the samples on this path.
                    List<String> sample = getCleanDistinctSamples(col, false);
                    ColumnEncodingResult columnEncodingResult = encoder.encodeColumn(sample);
                    List<float[]> centroids = columnEncodingResult.getCentroids();
                    // An empty centroid list, for example when every sample was filtered out,
                    // means the column is left out of the results entirely.
                    if (!centroids.isEmpty()) {

                        // Extra features are built from the same cleaned sample as the centroids;
                        // when the flag is false they stay null in the embedding.
                        if (useLengthInfo) {
                            extraFeatures = encoder.createSampleExtraFeatures(sample);
                        }
                        ColumnEmbedding
                            columnEmbedding =
                            new ColumnEmbedding(col.getId(), col.getIdForExpression(),
                                                datasetInfo.getId(), centroids,
                                                columnEncodingResult.getOutliers(), extraFeatures
                            );
                        results.add(columnEmbedding);
                    }
                }
            });

        LOGGER.debug("Encoded Dataset [{}] in {}ms. Number of encoded columns={}", datasetInfo.getId(),
                     (System.currentTimeMillis() - startTime),
                     results.size()
        );
        return results;
    }

    /**
     * Keeps non-null, non-blank values under MAX_SAMPLE_LENGTH characters in their source order,
     * up to MAX_SAMPLES of them, and optionally appends the column name after the cap, giving at
     * most 201 entries.
     */
    private static List<String> getCleanDistinctSamples(ColumnInfo columnInfo, boolean useColumnName) {
        List<String> samples = columnInfo.getSampleDistinctValues()
            .stream()
            .filter(Objects::nonNull)
            .filter(s -> !StringUtils.isBlank(s))
            .filter(s -> s.length() < MAX_SAMPLE_LENGTH)
            .limit(MAX_SAMPLES)
            .collect(Collectors.toList());
        if (useColumnName) {
            samples.add(columnInfo.getName());
        }
        return samples;
    }
}
