package com.ibm.smarts.content.recommender.internal.pipeline.explain;

import com.ibm.smarts.content.recommender.internal.ContentInfluencersUtil;
import com.ibm.smarts.content.recommender.internal.context.ExplainContext;
import com.ibm.smarts.content.recommender.internal.context.drivers.DriverSelectorUtil;
import com.ibm.smarts.schema.FieldRecommendationRecord;

import java.util.List;

/**
 * Step 0 when processing explain scope, generate set of drivers/influencers.
 */
public class DriverComparisonSelection implements IExplainStep {

    /**
     * Upper bound passed to the driver selector on how many key drivers are kept.
     */
    private static final int MAX_NUM_FACTORS = 6;

    @Override
    public void accept(ExplainContext context) {
        // Drivers are selected relative to the explain scope's target column, so that id must be
        // set before this step runs.
        List<FieldRecommendationRecord> influencers =
                calculateRelatedFields(
                        context, context.getExplainScope().getTargetColumnId());
        List<String> keyDrivers =
                DriverSelectorUtil.execute(
                        context.getIndexedSM(),
                        influencers,
                        context.getExplainScope().getTargetColumnId(),
                        MAX_NUM_FACTORS);
        // Appended to the context; later explain steps read the key drivers from here.
        context.getKeyDrivers().addAll(keyDrivers);
        
    }
    
    /**
     * Construct a list of influencing factors from the provided target field.
     * @param context The current explain context
     * @param focalFieldId ID of the focal field to use in relationship calculation
     * @return list of recommendations
     */
    private List<FieldRecommendationRecord> calculateRelatedFields(ExplainContext context, String focalFieldId) {
       
        return ContentInfluencersUtil.calculateRelatedFields(
                            context.getInterestingFieldsRecommender(),
                            context.getRequestContext(),
                            context.getIndexedSM().getSmartsModule(),
                            focalFieldId);
    }
}
