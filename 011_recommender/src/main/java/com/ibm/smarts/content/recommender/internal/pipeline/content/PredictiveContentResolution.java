/*
 * Adds a predictive candidate holding only the primary topic, with confidence 1.0, when that topic
 * is a measure of its dataset. It reads the topic-to-dataset map that AnalysisScopeResolution
 * fills, and it throws when the scope has no primary topic.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.CandidateCombination;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PredictiveContentResolution implements IContentStep {

    @Override
    public void accept(ContentsContext context) {
        if (null == context) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT);
        }

        if ((context.getScope() == null) || (context.getScope().getSmartsModule() == null)) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
        } else {

            Optional<TopicScope> topic = context.getScope().getPrimaryTopic();
            if (topic.isPresent()) {
                String topicId = topic.get().getId();
                // 1. we add prediction candidates only if the topic is a measure
                DatasetInfo ds = context.getResolvedTopic().getTopicsToDatasets().get(topicId);
                // No entry for the topic in the resolved map ends the step with
                // DATASET_INFO_MISSING.
                if (ds == null) {
                    throw new ContentException(SmartsStatus.DATASET_INFO_MISSING);
                }
                List<ColumnInfo> measures = context.getIndexedSM().getAllMeasures(ds.getId());
                // Membership is an exact expression-id match among the measures of the dataset in
                // the indexed module. A topic that is not a measure leaves the context unchanged,
                // with no error.
                if (measures.stream().anyMatch(c -> c.getIdForExpression().equals(topicId))) {

                    // 2. create prediction candidate - only contains the primary topic
                    List<String> columns = new ArrayList<>();
                    columns.add(topicId);
                    context.addPredictiveCandidateCombination(new CandidateCombination(columns, topicId, 1.0));
                }

            } else {
                throw new ContentException(SmartsStatus.PRIMARY_TOPIC_MISSING);
            }

        }
    }
}
