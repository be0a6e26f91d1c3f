/*
 * Replaces a resolution's cost with one minus its match confidence, discarding any cost set
 * before. For example, confidence 0.75 gives cost 0.25.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;

public class ConfidenceProcessor implements IProcessor {
    @Override public Pair<ResolutionContext, EntityResolution> apply(
        Pair<ResolutionContext, EntityResolution> pair) {
        // The cost is the complement of the match confidence
        pair.getRight().setCost(1.0 - pair.getRight().getMatchConfidence());
        return pair;
    }
}
