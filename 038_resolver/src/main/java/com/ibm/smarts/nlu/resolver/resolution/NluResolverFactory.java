package com.ibm.smarts.nlu.resolver.resolution;

import com.ibm.smarts.nlu.resolver.internal.resolver.NluResolver;
import com.ibm.smarts.nlu.resolver.providers.search.IColumnSearch;
import com.ibm.smarts.nlu.resolver.providers.search.IFilterSearch;
import com.ibm.smarts.nlu.resolver.schema.IJoinGraphProvider;
import com.ibm.smarts.nlu.resolver.schema.IUnknownEntityResolver;

import java.util.List;

/**
 * A Factory class to construct the NluResolver instance
 */
public class NluResolverFactory {

    /**
     * Only the static getNluResolver methods create instances, so this constructor is private.
     */
    private NluResolverFactory() {
    }

    /**
     * constructs a NLU Resolver instance with the list of column and filter searchers
     */
    public static INluResolver getNluResolver(final List<IColumnSearch> columnSearchers,
                                              final List<IFilterSearch> filterSearchers) {
        // Both optional collaborators are passed as null here, so the resolver is built without an
        // unknown entity resolver or a join graph provider.
        return new NluResolver(columnSearchers, filterSearchers, null, null);
    }

    /**
     * constructs a NLU Resolver instance with the list of column and filter searchers, and unknown entity
     * resolver and JoinGraphProvider
     */
    public static INluResolver getNluResolver(final List<IColumnSearch> columnSearchers,
                                              final List<IFilterSearch> filterSearchers,
                                              final IUnknownEntityResolver unknownEntityResolver,
                                              final IJoinGraphProvider joinGraphProvider) {
        // The four arguments go to NluResolver unchanged and in the same order, so callers may
        // pass null for the last two.
        return new NluResolver(columnSearchers, filterSearchers, unknownEntityResolver, joinGraphProvider);
    }
}
