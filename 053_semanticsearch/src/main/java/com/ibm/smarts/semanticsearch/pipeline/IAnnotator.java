/*
 * Shared contract for pipeline steps, each reading and updating one entity context.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;

import java.util.function.Consumer;

public interface IAnnotator extends Consumer<NLUEntityContext> {
    public void accept(NLUEntityContext entityContext);
}
