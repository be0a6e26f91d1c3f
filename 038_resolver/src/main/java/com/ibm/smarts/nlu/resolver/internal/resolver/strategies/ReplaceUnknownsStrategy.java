/*
 * Asks ResolverUtil.doReplaceUnknowns for replacements, passing the resolver given at
 * construction, the unknown entities, the sentence and the request config. A non-null response
 * yields a new context carrying the response's sentence and its new entities, each wrapped as a
 * ResolverEntity. A null response returns the given context object itself.
 */
package com.ibm.smarts.nlu.resolver.internal.resolver.strategies;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.ResolverUtil;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.nlu.resolver.schema.IRequestConfig;
import com.ibm.smarts.nlu.resolver.schema.IUnknownEntityResolver;
import com.ibm.smarts.nlu.resolver.schema.UnknownEntityResponse;

import java.util.List;
import java.util.stream.Collectors;

public class ReplaceUnknownsStrategy implements IConstraintSatisfactionStrategy {

    private IUnknownEntityResolver unknownEntityResolver;

    public ReplaceUnknownsStrategy(IUnknownEntityResolver unknownEntityResolver) {
        this.unknownEntityResolver = unknownEntityResolver;
    }

    @Override
    public ResolutionContext apply(ResolutionContext context, IRequestConfig requestConfig, List<ResolverEntity> unknowns, List<ResolverEntity> columns, List<ResolverEntity> filters) {

        UnknownEntityResponse response = ResolverUtil.doReplaceUnknowns(unknownEntityResolver, unknowns, context.getSentence(), requestConfig);
        if (response != null) {
            List<ResolverEntity> newResolverEntities = response.getNewEntities().stream().map(ResolverEntity::new).collect(Collectors.toList());
            // The new context starts with empty candidate, constraint and dropped collections.
            // Through its constructor it also leaves out UNKNOWN entities and renumbers positions.
            return new ResolutionContext(context.getLocale(), context.getModule(), response.getNewSentence(), newResolverEntities, context.getJoinGraph());
        }
        return context;
    }
}
