/*
 * Maps each topic in the context's scope to the dataset and column that carry it in the scope's
 * module. The results go into a fresh ResolvedTopic on the context. accept validates the context
 * and scope, then resolves the optional primary topic and then every secondary topic through
 * resolveTopic. resolveTopic takes the first column, in dataset order, whose expression id matches
 * the topic id. A topic with no match stops the step with an exception, so later steps can look up
 * the dataset and column of every scoped topic.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.internal.ResolvedTopic;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class AnalysisScopeResolution implements IContentStep {

    /**
     * Both maps are keyed by topic id, so a repeated topic id overwrites its entries with the same
     * pair, because the search always returns the first match.
     */
    private void resolveTopic(ContentsContext context, TopicScope topic, ResolvedTopic resolvedTopic) {
        Pair<DatasetInfo, ColumnInfo> dsCiPair = AnalysisScopeResolution
                .findDatasetColumnPair(context.getScope().getSmartsModule(), topic.getId());
        if (null != dsCiPair) {
            resolvedTopic.getTopicsToDatasets().put(topic.getId(), dsCiPair.getLeft());
            resolvedTopic.getTopicsToColumns().put(topic.getId(), dsCiPair.getRight());
        } else {
            throw new ContentException(SmartsStatus.DATASET_COLUMN_PAIRS_MISSING);
        }
    }

    @Override
    public void accept(ContentsContext context) {
        if (null == context) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT);
        }

        ResolvedTopic resolvedTopic = new ResolvedTopic();
        // The empty ResolvedTopic is attached before the scope checks, so the context still holds
        // it when the step then throws.
        context.setResolvedTopic(resolvedTopic);

        if ((context.getScope() == null) || (context.getScope().getSmartsModule() == null)) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
        } else {
            if (context.getScope().getPrimaryTopic().isPresent()) {
                resolveTopic(context, context.getScope().getPrimaryTopic().get(), resolvedTopic);
            }
            for (TopicScope topic : context.getScope().getSecondaryTopics()) {
                resolveTopic(context, topic, resolvedTopic);
            }
        }
    }

    private static ColumnInfo findColumnInfo(DatasetInfo ds, String columnId) {
        for (ColumnInfo ci : SmartsModuleUtil.getFlattenedColumns(ds)) {
            if (ci.getIdForExpression().equals(columnId)) {
                return ci;
            }
        }
        return null;
    }

    /**
     * Datasets are scanned in module order and the first hit wins, so a column id found in two
     * datasets resolves to the earlier one.
     */
    private static Pair<DatasetInfo, ColumnInfo> findDatasetColumnPair(SmartsModule smartsModule, String columnId) {
        for (DatasetInfo ds : smartsModule.getDatasets()) {
            ColumnInfo ci = AnalysisScopeResolution.findColumnInfo(ds, columnId);
            if (ci != null) {
                return new ImmutablePair<>(ds, ci);
            }
        }
        return null;
    }
}
