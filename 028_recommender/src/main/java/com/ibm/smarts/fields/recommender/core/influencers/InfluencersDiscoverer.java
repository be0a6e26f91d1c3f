/*
 * Runs the influencer recommendation for one context through a fixed six-step pipeline built once
 * per discoverer. Steps are taken from the pipeline's iterator, and each runs only while the
 * context still allows it. The recommendation is read before the context is disposed in a finally
 * block, so disposal happens even when a step throws.
 */
package com.ibm.smarts.fields.recommender.core.influencers;

import com.ibm.smarts.fields.recommender.core.FieldInsightsDiscoverer;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.schema.FieldsRecommendation;

import java.time.Duration;
import java.time.Instant;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfluencersDiscoverer implements FieldInsightsDiscoverer<InfluencersAnalysisContext, FieldsRecommendation> {
    private final KnowledgeDiscoveryService kds;
    private final InfluencersDiscoveryPipeline pipeline;
    private static final Logger LOGGER = LoggerFactory.getLogger(InfluencersDiscoverer.class);

    public InfluencersDiscoverer(KnowledgeDiscoveryService kds) {
        this.kds = kds;
        this.pipeline = constructPipeline();
    }

    @Override
    public FieldsRecommendation recommend(@Nonnull InfluencersAnalysisContext rfac) {
        Instant before = Instant.now();
        try {
            // Steps after canContinue goes false are still visited and timed, but not executed.
            pipeline.getIterator().forEachRemaining(step -> {
                Instant b = Instant.now();
                if (rfac.canContinue()) {
                    step.execute(rfac);
                }
                LOGGER.warn(String.format("%s step took [%s]ms", step.getName(), Duration.between(b, Instant.now()).toMillis()));
            });
            LOGGER.warn(String.format("** Influencers recommendation took [%s]ms", Duration.between(before, Instant.now()).toMillis()));
            // Read before dispose runs; dispose does not clear fieldsRecommendation.
            return rfac.getFieldsRecommendation();
        } finally {
            rfac.dispose();
        }
    }

    private InfluencersDiscoveryPipeline constructPipeline() {
        InfluencersDiscoveryPipeline pl = new InfluencersDiscoveryPipeline();

        pl.register(new InfluencersInputScopeValidation());
        pl.register(new InfluentialRelationshipDiscovery(kds));
        pl.register(new IndirectInfluentialRelationshipDiscovery(kds));
        pl.register(new InfluencersCandidateCollection());
        pl.register(new NumericMetadataEvaluation());
        pl.register(new Ensemble());

        return pl;
    }
}
