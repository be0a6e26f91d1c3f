/*
 * Minimal contract for registering elements and iterating over them.
 */
package com.ibm.smarts.ontology.classifier;

import java.util.Iterator;

import javax.annotation.Nonnull;

public interface Pipeline<T>
{
    @Nonnull
    Iterator<T> getIterator();

    void register(@Nonnull T element);
}
