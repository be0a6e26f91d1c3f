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
 * A REST to ping the service so that we can check the status, including
 * the message queue and the system.
 */
@Path("system/ping")
public class SystemPingApi extends SystemBaseRestApi {

	/**
	 * Constructs a new ping API instance
	 */
	public SystemPingApi() {
	}
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response syncGet() {

		// Reports "pong" as OK whenever the handler runs; the queue and system entries are their
		// string forms, not health checks.
		return handleRest(context -> {
			Map<String, String> map = new HashMap<>();
			map.put("pong", "OK");
			map.put("mq", toString(messageQueueing));
			map.put("system", toString(system));
			
			String json = JsonParserHelper.toJson(map);
			return GETjson(json);
		});
	}

	
}
