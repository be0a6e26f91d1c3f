package com.ibm.smarts.insights.rest.handlers;

import com.ibm.smarts.core.util.RequestContext;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * This class defines the endpoint for generating influencer recommendations for a given SmartsModule
 */
@Path("influencers")
public class InsightsInfluencersApi extends InsightsBaseRestApi {

    public InsightsInfluencersApi() {
        super();
        // Sets up the request context for this resource instance before any request is handled.
        setUpContext();
    }


    /**
     * This API endpoint generates influencers recommendations for given target field, in the input SmartsModule
     *
     * @param request InfluencersRequest in Json format.
     * @return Response
     */
    @POST
    @Produces({ "application/json" })
    public Response syncPostInfluencers(String request) {
        // A new handler is built for each call from the current system, so no recommender state
        // outlives a request.
        return handleRest( context -> new InsightsFieldRecommenderApiImpl(system)
                .recommendInfluencers(context, request));
    }
}
