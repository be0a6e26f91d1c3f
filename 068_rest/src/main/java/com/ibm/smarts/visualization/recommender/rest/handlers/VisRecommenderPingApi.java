/*
 * GET endpoint at ping that answers with a JSON object holding a fixed pong value and a string
 * form of the recommender. A caller can use it to check that the service answers and to see which
 * recommender is attached.
 */
package com.ibm.smarts.visualization.recommender.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("ping")
public class VisRecommenderPingApi extends VisRecommenderBaseRestApi {

	public VisRecommenderPingApi() {
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response ping() {
		return handleRest(context -> {
			Map<String, String> map = new HashMap<>();
			map.put("pong", "OK");
			map.put("visRecommender", toString(this.visRecommender));
			String json = JsonParserHelper.toJson(map);
			return GETjson(json);
		});
	}
}
