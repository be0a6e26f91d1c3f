/*
 * Removes from the entity list each unknown that is also among the filters and records it as
 * dropped. The work happens on a fresh context built from the old one's locale, module, sentence,
 * copied entities and join graph. Candidates, constraints and the rest of the collected state are
 * not carried over, and the given context is left unchanged.
 */
package com.ibm.smarts.nlu.resolver.internal.resolver.strategies;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.nlu.resolver.schema.IRequestConfig;

import java.util.ArrayList;
import java.util.List;

public class DropFiltersStrategy implements IConstraintSatisfactionStrategy {


    @Override
    public ResolutionContext apply(ResolutionContext context, IRequestConfig requestConfig, List<ResolverEntity> unknowns, List<ResolverEntity> columns, List<ResolverEntity> filters) {
        ResolutionContext updatedContext = new ResolutionContext(context.getLocale(), context.getModule(), context.getSentence(), new ArrayList<>(context.getNluEntities()), context.getJoinGraph());
        unknowns.forEach(unknown -> {
            if (filters.contains(unknown)) {
                // remove drops the first equal occurrence; the positions built by the constructor
                // are not recomputed afterwards.
                updatedContext.getNluEntities().remove(unknown);
                updatedContext.addDroppedEntity(unknown);
            }

        });
        return updatedContext;
    }
}
