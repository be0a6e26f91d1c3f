/*
 * One classification action on a non-null target, named after its runtime class.
 */
package com.ibm.smarts.ontology.classifier;

import javax.annotation.Nonnull;

public interface ClassificationStep<T>
{
    void execute(@Nonnull T target);

    default String getName()
    {
        return this.getClass().getSimpleName();
    }
}
