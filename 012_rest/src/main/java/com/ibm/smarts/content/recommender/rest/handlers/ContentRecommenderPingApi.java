/*
 * Handles GET ping by returning a JSON object with two entries: pong set to OK, and
 * ContentRecommender set to the inherited toString of the recommender this instance holds. It does
 * not call the recommender.
 */
package com.ibm.smarts.content.recommender.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Content Recommender Rest Handlers
 */
@Path("ping")
public class ContentRecommenderPingApi extends ContentRecommenderBaseRestApi {

	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	public Response ping() {
		return super.handleRest(context -> {
			Map<String, String> map = new HashMap<>();
			map.put("pong", "OK");
			map.put("ContentRecommender", toString(recommender));
			String json = JsonParserHelper.toJson(map);
			return GETjson(json);
		});
	}
}
