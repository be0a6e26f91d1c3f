/*
 * Adds one guided combination holding every scoped topic, primary first and then secondaries. It
 * does so only when there are at least two topics and the first is joinable with all of them.
 * Columns get an aggregation from CommonUtil.findAggregation, are sorted by id and carry a fixed
 * high score.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.api.content.IRColumn;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.content.recommender.internal.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class GuidedContentStep implements IContentStep {

    private static final double GUIDED_HIGH_SCORE = 20000.0;
    private static final double MIN_SIZE = 1.0;

    @Override
    public void accept(ContentsContext context) {

        if (context == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT);
        }

        if (context.getScope() == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
        }
        List<String> cols = new ArrayList<>();
        if (context.getScope().getPrimaryTopic().isPresent()) {
            cols.add(context.getScope().getPrimaryTopic().get().getId());
        }
        // get secondary topics if any
        cols.addAll(context.getScope().getSecondaryTopics().stream().map(c -> c.getId()).collect(Collectors.toList()));
        // The int count is compared with the double 1.0, so one or zero topics end the step with
        // nothing added.
        if (cols.size() <= GuidedContentStep.MIN_SIZE) {
            // there is at most one topic, no need to check if it is joinable

            return;
        }

        if (!this.isJoinable(context, cols)) {
            return;
        }

        // Sorting comes after the joinability check, so the check uses scope order while the
        // combination lists ids alphabetically, e.g. [b, a] becomes [a, b].
        IRCombination guided = new IRCombination(
                cols.stream().sorted()
                        .map(c -> new IRColumn(c, CommonUtil.findAggregation(c, context)))
                        .collect(Collectors.toList()),
                Collections.emptyList(),
                GUIDED_HIGH_SCORE);

        context.getGuidedCombinations().add(guided);

    }

    /**
     * All ids, including the first, must be in the reachable set of the first id; an id with no
     * map entry, or an empty list, counts as joinable. Example: with map a→{a,b}, ids [a,b,c] give
     * false, while [c,a] give true.
     */
    private boolean isJoinable(ContentsContext context, List<String> columnIds) {
        if (columnIds.isEmpty()) {
            return true;
        }
        if (context.getScope().getJoinableColumnMap().containsKey(columnIds.get(0))) {
            Set<String> reachableColumns = context.getScope().getJoinableColumnMap().get(columnIds.get(0));
            return reachableColumns.containsAll(columnIds);
        }
        return true;
    }
}
