// Stand-in for the host's learning aggregator (package com.ibm.bi.learningaggregator): combines the
// calling user's stored vis-recommender learning models into the one the recommender uses.
package com.ibm.bi.learningaggregator.application;

import com.ibm.bi.recommendationmodel.Chart;
import com.ibm.bi.recommendationmodel.Concept;
import com.ibm.bi.recommendationmodel.Context;
import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.bi.recommendationmodel.RecommendationModelBuilder;
import com.ibm.bi.recommendationmodel.Slot;
import com.ibm.bi.recommendationmodel.SlotColumns;
import com.ibm.bi.recommendationmodel.SlotMapping;
import com.ibm.bi.recommendationmodel.StatisticBucket;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.storageservice.application.UserProfileStorageService;
import com.ibm.bi.storageservice.utils.LearningType;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the user's offline and online models and adds them up: charts, contexts, slot mappings and
 * slots are matched as the model matches them, frequencies (of contexts, slot mappings, concepts and
 * statistic buckets) are summed, and a context's score and sentiment are those of the online model
 * where it has that context, the newer of the two.
 */
public class LearningAggregator {

    private static final Logger LOGGER = LoggerFactory.getLogger(LearningAggregator.class);

    public LearningAggregator() {
    }

    /** The combined model; empty when the user has no readable model. */
    public RecommendationModel getLearningAggregation(RESTClient restClient) {
        UserProfileStorageService storage = new UserProfileStorageService();
        RecommendationModel aggregation = new RecommendationModel();
        // Offline first, so that the online model's scores and sentiments are set last.
        for (LearningType learningType : new LearningType[] { LearningType.OFFLINE_LEARNING,
                LearningType.ONLINE_LEARNING }) {
            try {
                add(aggregation, RecommendationModelBuilder.fromJsonString(
                        storage.getUncompressedRecModel(restClient, learningType)));
            } catch (IOException e) {
                LOGGER.error("Skipping the unreadable " + learningType + " model", e);
            }
        }
        return aggregation;
    }

    private static void add(RecommendationModel target, RecommendationModel source) {
        for (Chart chart : source.getCharts()) {
            Chart targetChart = target.putIfAbsentAndReturn(chart.getName());
            for (Context context : chart.getContexts()) {
                Context targetContext = targetChart.putIfAbsentAndReturn(context.getCategorical(),
                        context.getGeography(), context.getMeasure(), context.getTemporal());
                targetContext.setScore(context.getScore());
                targetContext.setSentiment(context.getSentiment());
                targetContext.setFrequency(targetContext.getFrequency() + context.getFrequency());
                for (SlotMapping slotMapping : context.getSlotMappings()) {
                    add(targetContext, slotMapping);
                }
            }
        }
    }

    private static void add(Context targetContext, SlotMapping slotMapping) {
        Map<String, Integer> slotColumnCounts = new LinkedHashMap<>();
        for (Slot slot : slotMapping.getSlots()) {
            slotColumnCounts.put(slot.getName(), slot.getColumns().getColumnCount());
        }
        SlotMapping targetMapping = targetContext.putIfAbsentAndReturn(slotColumnCounts);
        targetMapping.setFrequency(targetMapping.getFrequency() + slotMapping.getFrequency());
        for (Slot slot : slotMapping.getSlots()) {
            SlotColumns columns = slot.getColumns();
            SlotColumns targetColumns = targetMapping.putIfAbsentAndReturn(slot.getName(), columns.getColumnCount())
                    .getColumns();
            for (Concept concept : columns.getConcepts()) {
                targetColumns.addConcepts(Collections.singletonList(concept.getConceptId()));
                for (Concept targetConcept : targetColumns.getConcepts()) {
                    if (targetConcept.getConceptId().equals(concept.getConceptId())) {
                        targetConcept.setFrequency(targetConcept.getFrequency() + concept.getFrequency());
                    }
                }
            }
            add(targetColumns.getMin(), columns.getMin());
            add(targetColumns.getMax(), columns.getMax());
            add(targetColumns.getDistinctCount(), columns.getDistinctCount());
            add(targetColumns.getDensity(), columns.getDensity());
        }
    }

    /** Adds each bucket's frequency to the target bucket with the same bounds. */
    private static void add(List<StatisticBucket> target, List<StatisticBucket> source) {
        for (StatisticBucket bucket : source) {
            for (StatisticBucket targetBucket : target) {
                if (targetBucket.getStart() == bucket.getStart() && targetBucket.getEnd() == bucket.getEnd()) {
                    targetBucket.setFrequency(targetBucket.getFrequency() + bucket.getFrequency());
                }
            }
        }
    }
}
