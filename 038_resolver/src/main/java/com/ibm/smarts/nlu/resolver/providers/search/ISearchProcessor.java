/*
 * A processing step that consumes a list of matched entities together with a resolution context
 * and returns nothing.
 */
package com.ibm.smarts.nlu.resolver.providers.search;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.schema.MatchedEntity;

import java.util.List;
import java.util.function.BiConsumer;

public interface ISearchProcessor extends BiConsumer<List<MatchedEntity>, ResolutionContext> {
}
