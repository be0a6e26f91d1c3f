package com.ibm.smarts.content.recommender.internal.pipeline.compare;

import com.ibm.smarts.content.recommender.internal.context.ComparisonContext;

import java.util.function.Consumer;

/**
 * Interface for one step in the building comparative IRCard(s) pipeline.
 * 
 * Each step consumes the ComparisonContext and adds its results to it.
 *
 */
public interface ICompareStep extends Consumer<ComparisonContext> {
    /**
     * Steps report through context.addToResult instead of a return value.
     */
    @Override
    void accept(ComparisonContext context);
}
