package com.ibm.smarts.system.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A REST access to Modules
 * 
 *
 */
@Path("system/module")
public class SystemModuleApi extends SystemBaseRestApi {
	public SystemModuleApi() {
	}

	/**
	 * 
	 * @return the status of the message queue and the system as JSON
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response syncGet() {

		// The reply is the same as the ping endpoint: a fixed "pong" plus text forms of the queue
		// and the system.
		return handleRest(context -> {
			Map<String, String> map = new HashMap<>();
			map.put("pong", "OK");
			map.put("mq", toString(messageQueueing));
			map.put("system", toString(system));

			// The map holds only strings, so the JSON is a flat object of three string fields.
			String json = JsonParserHelper.toJson(map);
			return GETjson(json);
		});
	}


}
