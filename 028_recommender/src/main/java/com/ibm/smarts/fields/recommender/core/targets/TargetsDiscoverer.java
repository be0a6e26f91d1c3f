/*
 * Runs target discovery as a fixed pipeline of four steps on one context and returns the
 * recommendation that the last step stores. Steps run in registration order: scope validation,
 * candidate discovery, metadata scoring and the ensemble, and each step reads what earlier ones
 * left on the context. Each step and the whole run are timed and logged.
 */
package com.ibm.smarts.fields.recommender.core.targets;

import com.ibm.smarts.fields.recommender.core.FieldInsightsDiscoverer;

import java.time.Duration;
import java.time.Instant;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetsDiscoverer implements
                               FieldInsightsDiscoverer<TargetsAnalysisContext, com.ibm.smarts.schema.FieldsRecommendation> {
    /**
     * Built once per discoverer and reused by every recommend call; per-request state lives only
     * in the context.
     */
    private final TargetsDiscoveryPipeline pipeline = constructPipeline();
    private static final Logger LOGGER = LoggerFactory.getLogger(TargetsDiscoverer.class);

    private TargetsDiscoveryPipeline constructPipeline() {
        TargetsDiscoveryPipeline pl = new TargetsDiscoveryPipeline();
        pl.register(new TargetsInputScopeValidation());
        pl.register(new TargetsCandidateDiscovery());
        pl.register(new NumericMetadataEvaluation());
        pl.register(new Emsemble());
        return pl;
    }

    @Override
    public com.ibm.smarts.schema.FieldsRecommendation recommend(@Nonnull TargetsAnalysisContext tac) {
        Instant before = Instant.now();
        try {
            pipeline.getIterator().forEachRemaining(step -> {
                Instant b = Instant.now();
                step.execute(tac);
                LOGGER.warn(String.format("%s step took [%s]ms", step.getName(),
                        Duration.between(b, Instant.now()).toMillis()));
            });
            LOGGER.warn(String.format("** Interesting fields recommendation took [%s]ms",
                    Duration.between(before, Instant.now()).toMillis()));
            return tac.getFieldsRecommendation();
        } finally {
            // Runs even when a step throws, clearing candidates and filters; the return value is
            // already taken by then.
            tac.dispose();
        }
    }

}
