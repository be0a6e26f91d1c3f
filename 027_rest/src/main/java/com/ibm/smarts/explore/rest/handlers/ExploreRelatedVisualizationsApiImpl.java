/*
 * Answers related-visualization requests by merging two sources. It parses the JSON body, fetches
 * related visualizations from the insights client, then asks the visualization recommender for its
 * own recommendations and puts the top two at the front of the insights list. The smarts system
 * stored at construction supplies the recommender client's config. A parse failure maps to
 * INVALID_REQUEST, and a ResponseProcessingException passes its own response through. Any other
 * exception from either remote call becomes INTERNAL_ERROR, so a recommender failure fails the
 * whole request even after insights succeeded.
 */
package com.ibm.smarts.explore.rest.handlers;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.insights.RelatedVisResponse;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.system.SmartsSystem;
import com.ibm.smarts.visualization.recommender.client.CaVisRecommenderClient;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;
import com.ibm.smarts.visualization.recommender.schema.VisRecommenderRequest;
import com.ibm.smarts.visualization.recommender.schema.VisRecommenderResponse;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExploreRelatedVisualizationsApiImpl extends ExploreApiImpl implements RestHandlers {

	/** Constant used to indicate that the type of the source module is an uploaded file */
	private static final String UPLOADED_FILE = "uploadedFile";

	/** Logger for this class */
	private static final Logger LOGGER = LoggerFactory.getLogger(ExploreRelatedVisualizationsApiImpl.class);

	/** The Smarts system */
	private SmartsSystem<?> smartsSystem = null;

	/**
	 * The cast requires the SmartsCaSystem passed in to also be a SmartsSystem; otherwise
	 * construction throws ClassCastException before any request is handled.
	 */
	public ExploreRelatedVisualizationsApiImpl(SmartsCaSystem system) {
		smartsSystem = (SmartsSystem<?>) system;
	}

	public Response getRelatedVisualizations(RequestContext context, String request) {
		try {
			ExploreRelatedVisRequest exploreRelatedVisRequest = ExploreRelatedVisRequest.fromJSON(request); 
			if (exploreRelatedVisRequest == null) {
				return buildClientErrorResponse(RecommendationStatus.INVALID_REQUEST);
			}

			SmartsCaClientManager clientManager = getSmartsCaClientManager(context);
			// Insights are fetched first, and this response object is the one finally returned,
			// with recommender results merged into it.
			RelatedVisResponse relatedVisResponse = clientManager.getInsightsClient().relatedVisualizations(exploreRelatedVisRequest);

			VisRecommenderRequest visRecommenderRequest = buildVisRecommenderRequest(exploreRelatedVisRequest);
			CaVisRecommenderClient visRecommenderClient = new CaVisRecommenderClient(context, smartsSystem.config);
			// The recommender request is built from the same parsed request, so both services are
			// asked about the same source module, columns and chart type.
			VisRecommenderResponse visRecommenderResponse = visRecommenderClient.recommend(visRecommenderRequest);

			augmentRelatedVisResponse(relatedVisResponse, visRecommenderResponse);

			return GETjson(relatedVisResponse);
		} catch (JaxRs20Exceptions.ResponseProcessingException e) {
			LOGGER.error("Explore related visualizations error", e);
			return e.getResponse();
		} catch (Exception e) {
			LOGGER.error("Explore related visualizations error", e);
			return buildServerErrorResponse(RecommendationStatus.INTERNAL_ERROR);
		}
	}

	VisRecommenderRequest buildVisRecommenderRequest(ExploreRelatedVisRequest exploreRelatedVisRequest) {
		// The builder is seeded with MODULE_ID access, an empty string and an empty list, and the
		// setters below then copy module and chart fields from the explore request. numResults,
		// continuationToken, supportedChartTypes and filters are not copied.
		VisRecommenderRequest visRecommenderRequest = new VisRecommenderRequest.Builder(VisRecommenderRequest.ModuleAccess.MODULE_ID, "", new ArrayList<>()).request();
		visRecommenderRequest.setSourceModuleId(exploreRelatedVisRequest.getSourceModuleId());
		visRecommenderRequest.setSourceModuleURI(exploreRelatedVisRequest.getSourceModuleURI());
		visRecommenderRequest.setSourceModule(exploreRelatedVisRequest.getSourceModule());
		visRecommenderRequest.setTempModule(exploreRelatedVisRequest.getTempModule());
		visRecommenderRequest.setTempModuleId(exploreRelatedVisRequest.getTempModuleId());
		visRecommenderRequest.setColumns(exploreRelatedVisRequest.getColumns());
		visRecommenderRequest.setChartType(exploreRelatedVisRequest.getChartType());
		visRecommenderRequest.setTimeout(exploreRelatedVisRequest.getTimeout());
		visRecommenderRequest.setOneChartPerType(exploreRelatedVisRequest.getOneChartPerType());
		visRecommenderRequest.setShapedModule(exploreRelatedVisRequest.isShapedModule());
		visRecommenderRequest.setIncludedCharts(exploreRelatedVisRequest.getIncludedCharts());
		visRecommenderRequest.setExcludedCharts(exploreRelatedVisRequest.getExcludedCharts());
		String sourceType = exploreRelatedVisRequest.getSourceType();
		// Only the exact value uploadedFile is translated, to the enum constant's name. Any other
		// source type, including null, leaves the builder's value as it was.
		if (UPLOADED_FILE.equals(sourceType)) {
			visRecommenderRequest.setSourceType(VisRecommenderRequest.SourceType.UPLOADED_FILE.name());
		}
		return visRecommenderRequest;
	}

	private void augmentRelatedVisResponse(RelatedVisResponse relatedVisResponse, VisRecommenderResponse visRecommenderResponse) {
		List<VisRecommendation> recommendations = visRecommenderResponse.getRecommendations();
		// When the recommender returns null or an empty list, the insights response is left
		// unchanged, status included.
		if (recommendations != null && !recommendations.isEmpty()) {
			if (recommendations.size() > 1) {
				// Inserting the second item at index 0 before the first keeps their order. For
				// example, existing [A, B] with recommender [X, Y, Z] becomes [X, Y, A, B], and Z
				// and any later items are dropped.
				relatedVisResponse.getRecommendations().add(0, recommendations.get(1));
			}
			relatedVisResponse.getRecommendations().add(0, recommendations.get(0));
			// Once recommender results have been added, a SMARTS_MODULE_NOT_READY status becomes
			// OK. The not-ready details are kept, so the response reports success while still
			// carrying that explanation.
			if (relatedVisResponse.getSmartsStatus() == SmartsStatus.SMARTS_MODULE_NOT_READY.getValue()) {
				relatedVisResponse.setSmartsStatus(SmartsStatus.OK.getValue());
				relatedVisResponse.setDetails(SmartsStatus.SMARTS_MODULE_NOT_READY.getDetails());
			}
		}
	}
}
