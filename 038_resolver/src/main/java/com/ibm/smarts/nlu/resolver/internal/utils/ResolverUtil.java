/*
 * Static helpers for resolution. One tests whether a group of ids is connected in a join graph.
 * The other passes unresolved entities, with their sentence and request config, to a pluggable
 * resolver.
 */
package com.ibm.smarts.nlu.resolver.internal.utils;

import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.nlu.resolver.schema.IRequestConfig;
import com.ibm.smarts.nlu.resolver.schema.IUnknownEntityResolver;
import com.ibm.smarts.nlu.resolver.schema.UnknownEntityResponse;

import java.util.List;
import java.util.stream.Collectors;

public class ResolverUtil {
    private ResolverUtil() {

    }

    /**
     * A null graph counts as joined and an IllegalArgumentException from getRelated counts as not
     * joined; otherwise the ids are joined when getRelated returns a non-empty result.
     */
    public static boolean isJoined(JoinGraph joinGraph, List<String> ids) {
        if(joinGraph == null) return true;

        try {
            return !joinGraph.getRelated(ids).isEmpty();
        } catch (IllegalArgumentException exc) {
            return false;
        }
    }

    public static UnknownEntityResponse doReplaceUnknowns(IUnknownEntityResolver unknownEntityResolver,
                                             List<ResolverEntity> unknowns, String oldSentence, IRequestConfig requestConfig){
        // When there is no resolver, or the unknowns list is null or empty, this returns null
        // rather than an empty response, so callers must check for null.
        if(unknownEntityResolver != null && unknowns != null && !unknowns.isEmpty()) {
            List<Entity> entities = unknowns
                    .stream()
                    .map(ResolverEntity::getEntity)
                    .collect(Collectors.toList());

            return unknownEntityResolver.resolveUnknownEntities(entities, oldSentence, requestConfig);
        }

        return null;
    }
}
