/*
 * Filters, deduplicates, ranks and trims the comparison results held in the context, replacing
 * them in place.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.compare;

import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ComparisonContext;

import java.util.Comparator;
import java.util.stream.Collectors;

public class AggregateComparisons implements ICompareStep {
    private int maxResultsNumber;

    public AggregateComparisons(int maxResultsNumber) {
        this.maxResultsNumber = maxResultsNumber;
    }


    @Override
    public void accept(ComparisonContext context) {
        // A null context raises ContentException with MISSING_CONTEXT.
        if (context == null)
            throw new ContentException(SmartsStatus.MISSING_CONTEXT);
        // Drops results without combinations, removes equal duplicates, sorts by descending score
        // and keeps the first maxResultsNumber; a negative limit makes Stream.limit throw
        // IllegalArgumentException.
        context.setResult(context.getResult().stream().filter(r ->
                !r.getCombinations().isEmpty()
        ).distinct().sorted(
                Comparator.comparingDouble((IRContent r) -> (r.getScore())).reversed()
        ).limit(maxResultsNumber).collect(Collectors.toList()));
    }
}
