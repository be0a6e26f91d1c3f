package com.ibm.smarts.insights.rest;

import com.ibm.smarts.core.util.RequestContext;

/**
 * Get related visualizations or columns for the provided request.
 */
public interface IRelatedVisRecommender {
    
    /**
     * Get related visualizations for the provided request.
     * 
     * @param requestContext
     * @param relatedVisRequest
     */
     RelatedVisResponse suggestRelatedVisualizations(RequestContext requestContext, RelatedVisRequest relatedVisRequest);

    /**
     * Get related columns for the provided request.
     * 
     * @param requestContext
     * @param relatedColRequest
     */
    public RelatedColResponse suggestRelatedColumns(RequestContext requestContext, RelatedColRequest relatedColRequest);
}
