/*
 * Contract for one way of handling unknown entities: given the context, request config and the
 * unknown, column and filter entity lists, it returns the context to continue with.
 */
package com.ibm.smarts.nlu.resolver.internal.resolver.strategies;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.nlu.resolver.schema.IRequestConfig;

import java.util.List;

public interface IConstraintSatisfactionStrategy {

    ResolutionContext apply(ResolutionContext context, IRequestConfig requestConfig, List<ResolverEntity> unknowns, List<ResolverEntity> columns, List<ResolverEntity> filters);


}
