/*
 * Narrows Pipeline to classification steps over one target type, with non-null iterator and
 * registrations.
 */
package com.ibm.smarts.ontology.classifier;

import java.util.Iterator;

import javax.annotation.Nonnull;

interface ClassificationPipeline<T> extends Pipeline<ClassificationStep<T>>
{
    @Override
    @Nonnull
    Iterator<ClassificationStep<T>> getIterator();

    @Override
    void register(@Nonnull ClassificationStep<T> step);
}
