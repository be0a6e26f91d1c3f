package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.content.recommender.api.content.ComparisonScope;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.api.content.IRExplanation;
import com.ibm.smarts.content.recommender.api.content.IRPrescription;
import com.ibm.smarts.core.util.RequestContext;

import java.util.List;
import java.util.Map;

/**
 * Recommender operations. Every call takes a scope object that selects and qualifies the content,
 * plus a RequestContext.
 */
public interface IContentRecommender {


    /**
     * Recommend a list of Information Requests for the given scope.
     *
     * @param scope  Analysis scope used to qualify the IRs
     * @param requestContext {@code RequestContext} for context information
     * @return List of Content
     */
    List<IRContent> recommendIRs(AnalysisScope scope, RequestContext requestContext);

    /**
     * Used for editing Instances
     *
     * Recommend a list of Information Requests for the given scope.
     *
     * @param scope  Analysis scope used to qualify the IRs
     * @param requestContext {@code RequestContext} for context information
     * @return List of Content
     */
    List<IRContent> recommendInstanceIRs(AnalysisScope scope, RequestContext requestContext);

    /**
     * recommends comparison contents
     *
     * @param comparisonScope      Comparison scope used to qualify the IRs
     * @param requestContext {@code RequestContext} for context information
     * @return Content grouped by key
     */
    Map<String, List<IRContent>> recommendComparisons(ComparisonScope comparisonScope, RequestContext requestContext);

    /**
     * recommends explanation content to compare between a target column and an metric
     *
     * @param scope      ExplainScope scope used to qualify the IRs and specify the target column and metric
     * @param requestContext {@code RequestContext} for context information
     */
    List<IRExplanation> recommendExplanationComparison(ExplainScope scope, RequestContext requestContext);

    /**
     * Recommends prescriptions for the target column in the scope; PrescribeScope adds the goal
     * metric to what ExplainScope carries.
     */
    List<IRPrescription> recommendPrescriptions(PrescribeScope prescribeScope, RequestContext context);

}
