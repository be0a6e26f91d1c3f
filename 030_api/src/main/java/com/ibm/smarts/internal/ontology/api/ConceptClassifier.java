package com.ibm.smarts.internal.ontology.api;

import com.ibm.smarts.core.util.RequestContext;

import javax.annotation.Nonnull;

/**
 * Interface to implement in order to do classification over an object,
 * representing a dataset.
 *
 */
@FunctionalInterface
public interface ConceptClassifier<T,R> {

    /**
     * Classifies the given dataset
     * 
     * @param requestContext the request context
     * @param input the dataset to classify
     * @return the classification result
     */
    @Nonnull
    public R classify(@Nonnull RequestContext requestContext, 
            @Nonnull T input);
}
