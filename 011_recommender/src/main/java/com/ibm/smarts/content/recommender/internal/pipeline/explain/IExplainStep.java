package com.ibm.smarts.content.recommender.internal.pipeline.explain;

import com.ibm.smarts.content.recommender.internal.context.ExplainContext;

import java.util.function.Consumer;

/**
 * Interface for each step in the analysis scope explain flow.
 */
public interface IExplainStep extends Consumer<ExplainContext>{    
    /**
     * Steps read from and write into the shared explain context instead of returning results.
     */
    @Override
    public void accept(ExplainContext t);
}
