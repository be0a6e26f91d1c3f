package com.ibm.smarts.smartsmodule.builder.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.SmartsModule;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Contract for pulling the features that belong to one entity query item of a SmartsModule out of
 * a store; implementations must return a list, possibly empty, never null.
 */
public interface IFeatureExtractor {
    /**
     * This method gets features from a store
     *
     * @param requestContext Request context
     * @param smartsModule smartsModule
     * @param entityQueryItem entityQueryItem
     * @return the extracted features
     */
    @Nonnull
    List<Feature> extractFeature(
            @Nonnull RequestContext requestContext,
            @Nonnull SmartsModule smartsModule,
            @Nonnull String entityQueryItem);
}
