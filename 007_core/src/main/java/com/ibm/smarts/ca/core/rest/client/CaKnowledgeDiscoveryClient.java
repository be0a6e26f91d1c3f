/*
 * Wraps the smarts module REST endpoints in typed calls. Each async method builds a path from a
 * module id, sends it through the inherited getAsync or postAsync, and maps the JSON text to a
 * model class with CommonJAXBHelper; each blocking twin waits on that future through the inherited
 * get. Variants that take a URI first reduce it to an id with SmartsCaCoreHelper.extractModuleId.
 * The future-returning module methods poll the progress summary on one shared scheduler thread,
 * fetch the module once progress is finished or null, and stop polling when their future
 * completes; createSmartsModuleFuture chains creation into that polling.
 */
package com.ibm.smarts.ca.core.rest.client;

import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.module.CreateSmartModuleResponse;
import com.ibm.smarts.model.progress.SmartsModuleProgressSummary;
import com.ibm.smarts.schema.SmartsModule;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CaKnowledgeDiscoveryClient
extends CaRestClient {

	/**
	 * One daemon thread shared by all client instances runs every poll.
	 */
	private static ScheduledExecutorService completionExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable);
		// Daemon status keeps a pending poll from holding the JVM open at shutdown.
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * With the initial delay of 0 used below, the first poll runs at once and later polls start
	 * every 60 seconds. Because the executor has a single thread, a slow poll delays every other
	 * client's polls.
	 */
	private static final long SMARTS_MODULE_POLLING_INTERVAL = 60;
	private static final TimeUnit SMARTS_MODULE_POLLING_INTERVAL_UNIT = TimeUnit.SECONDS;

	/**
	 * Templates take the module id through String.format, so id "abc" gives
	 * "/bi/v1/smarts/module/abc", and a null id gives ".../module/null".
	 */
	public static class Paths {

		public static final String KNOWLEDGE_DISCOVERY = "/bi/v1/smarts";
		public static final String SMARTS_MODULE = "/bi/v1/smarts/module/%s";
		/**
		 * Private, so it can only be reached through smartsModuleProgressPath.
		 */
		private static final String SMARTS_MODULE_PROGRESS_SUMMARY = "/bi/v1/smarts/module/%s/progressSummary";

		public static String smartsModulePath(String id) {
			return String.format(SMARTS_MODULE, id);
		}

		public static String smartsModuleProgressPath(String id) {
			return String.format(SMARTS_MODULE_PROGRESS_SUMMARY, id);
		}

	}

	public CaKnowledgeDiscoveryClient(final RestClient.RestCallContextFactory rccf, final RequestContext requestContext, String uri) {
		// The base client is given null extra headers.
		super(rccf, requestContext, uri);
	}

	public CompletableFuture<SmartsModule> getSmartsModuleByIdAsync(final String id) {
		String path = Paths.smartsModulePath(id);
		RestClient.QueryParams queryParams = new RestClient.QueryParams();
		// Only includeBivariates is sent here; the other flags of the four-argument variant are
		// left out of the query.
		queryParams.add("includeBivariates", "true");
		CompletableFuture<String> json = getAsync(path, queryParams);
		// The JSON is parsed inside thenApply, so a parse error fails the returned future instead
		// of throwing here.
		CompletableFuture<SmartsModule> smartsModule = json.thenApply(text -> CommonJAXBHelper.unmarshalFromJSON(SmartsModule.class, text));
		return smartsModule;
	}

	public CompletableFuture<SmartsModule> getSmartsModuleByIdAsync(final String id, boolean includeFailedDatasets, boolean includeBivariates, boolean shallowBuildIfAbsent) {
		String path = Paths.smartsModulePath(id);
		RestClient.QueryParams queryParams = new RestClient.QueryParams();
		// All three flags are always sent, as the strings "true" or "false".
		queryParams.add("includeFailedDatasets", Boolean.valueOf(includeFailedDatasets).toString());
		queryParams.add("includeBivariates", Boolean.valueOf(includeBivariates).toString());
		queryParams.add("shallowBuildIfAbsent", Boolean.valueOf(shallowBuildIfAbsent).toString());
		CompletableFuture<String> json = getAsync(path, queryParams);
		CompletableFuture<SmartsModule> smartsModule = json.thenApply(text -> CommonJAXBHelper.unmarshalFromJSON(SmartsModule.class, text));
		return smartsModule;
	}

	public SmartsModule getSmartsModuleById(final String id) {
		CompletableFuture<SmartsModule> future = getSmartsModuleByIdAsync(id);
		return get(future);
	}

	public SmartsModule getSmartsModuleById(final String id, boolean includeFailedDatasets, boolean includeBivariates, boolean shallowBuildIfAbsent) {
		CompletableFuture<SmartsModule> future = getSmartsModuleByIdAsync(id, includeFailedDatasets, includeBivariates, shallowBuildIfAbsent);
		return get(future);
	}

	public CompletableFuture<SmartsModule> getSmartsModuleAsync(final String uri) {
		String id = SmartsCaCoreHelper.extractModuleId(uri);
		return getSmartsModuleByIdAsync(id);
	}

	public SmartsModule getSmartsModule(final String uri) {
		String id = SmartsCaCoreHelper.extractModuleId(uri);
		return getSmartsModuleById(id);
	}

	/**
	 * Its only caller is the blocking getSmartsModuleProgressSummaryById, which the poll loop
	 * uses.
	 */
	private CompletableFuture<SmartsModuleProgressSummary> getSmartsModuleProgressSummaryByIdAsync(final String id) {
		String path = Paths.smartsModuleProgressPath(id);
		CompletableFuture<String> json = getAsync(path);
		CompletableFuture<SmartsModuleProgressSummary> smartsModuleProgressSummary = json.thenApply(text -> CommonJAXBHelper.unmarshalFromJSON(SmartsModuleProgressSummary.class, text));
		return smartsModuleProgressSummary;
	}

	public SmartsModuleProgressSummary getSmartsModuleProgressSummaryById(final String id) {
		CompletableFuture<SmartsModuleProgressSummary> future = getSmartsModuleProgressSummaryByIdAsync(id);
		return get(future);
	}

	public SmartsModuleProgressSummary getSmartsModuleProgressSummary(final String uri) {
		String id = SmartsCaCoreHelper.extractModuleId(uri);
		return getSmartsModuleProgressSummaryById(id);
	}

	public CompletableFuture<CreateSmartModuleResponse> createSmartsModuleAsync(final String moduleUri, final String assetId, final String moduleType, final String analysisMode) {
		// The assetId, not moduleUri, fills the module path; moduleUri and type always go in the
		// query, analysisMode only when non-null.
		String path = Paths.smartsModulePath(assetId);
		RestClient.QueryParams queryParams = new RestClient.QueryParams();
		queryParams.add("moduleUri", moduleUri);
		queryParams.add("type", moduleType);
		if (analysisMode != null) {
			queryParams.add("analysisMode", analysisMode);
		}
		// The POST body is an empty JSON object; all inputs travel in the path and query.
		CompletableFuture<String> json = postAsync(path, "{}", queryParams);
		CompletableFuture<CreateSmartModuleResponse> response = json.thenApply(text -> CommonJAXBHelper.unmarshalFromJSON(CreateSmartModuleResponse.class, text));
		return response;
	}

	public CreateSmartModuleResponse createSmartsModule(final String moduleUri, final String assetId, final String moduleType, final String analysisMode) {
		CompletableFuture<CreateSmartModuleResponse> future = createSmartsModuleAsync(moduleUri, assetId, moduleType, analysisMode);
		CreateSmartModuleResponse response = get(future);
		return response;
	}

	/**
	 * The CreateSmartModuleResponse is dropped; the returned future yields the module fetched
	 * after polling.
	 */
	public CompletableFuture<SmartsModule> createSmartsModuleFuture(final String moduleUri, final String assetId, final String moduleType, final String analysisMode) {
		// Polling starts once the create request has completed; a failed create fails the
		// returned future.
		// Polls by assetId passed as a URI, so extractModuleId must yield the same id that
		// createSmartsModuleAsync used for the path.
		CompletableFuture<SmartsModule> finalSmartsModule = createSmartsModuleAsync(moduleUri, assetId, moduleType, analysisMode)
				.thenCompose(response -> getSmartsModuleFuture(assetId));
		return finalSmartsModule;

	}

	/**
	 * Each poll blocks on the progress call and, once progress is null or finished, fetches the
	 * module with the same three flags. The future completes with that module, with null on a 404,
	 * or exceptionally on any other failure.
	 */
	public CompletableFuture<SmartsModule> getSmartsModuleFutureById(final String id, boolean includeFailedDatasets, boolean includeBivariates, boolean shallowBuildIfAbsent) {
		CompletableFuture<SmartsModule> completeSmartsModule = new CompletableFuture<SmartsModule>();

		// Poll the progress summary until the module is finished (or unknown), then fetch it
		ScheduledFuture<?> checkFuture =
				completionExecutor.scheduleAtFixedRate(() -> {
					try {
						// A failure here, such as an error status on the summary call, reaches the
						// outer catch and fails the future.
						SmartsModuleProgressSummary progress = getSmartsModuleProgressSummaryById(id);
						// A null summary is treated like a finished one, so the module fetch is
						// still tried.
						if (progress == null || progress.isFinished()) {
							SmartsModule smartsModule = null;
							try {
								smartsModule = getSmartsModuleById(id, includeFailedDatasets, includeBivariates, shallowBuildIfAbsent);
							}
							catch (JaxRs20Exceptions.ResponseProcessingException e) {
								// A 404 on the final fetch completes the future with null; any other
								// failure is rethrown, which completes the future exceptionally.
								if (e.getResponse().getStatus() != 404) {
									throw e;
								}
							}
							completeSmartsModule.complete(smartsModule);
						}
					}
					catch (Throwable t) {
						// Catching Throwable matters: an exception escaping a scheduleAtFixedRate
						// task silently suppresses all later runs, which would leave the future
						// pending forever.
						completeSmartsModule.completeExceptionally(t);
					}
				}, 0, SMARTS_MODULE_POLLING_INTERVAL, SMARTS_MODULE_POLLING_INTERVAL_UNIT);
		// Cancelling the task on any completion, including when a caller cancels the returned
		// future, stops the fixed-rate polling.
		completeSmartsModule.whenComplete((result, thrown) -> {
			checkFuture.cancel(true);
		});
		return completeSmartsModule;
	}

	/**
	 * Same loop as the four-flag variant, except the final fetch uses the one-argument
	 * getSmartsModuleById and only requests bivariates; a change to one loop usually belongs in
	 * both.
	 */
	public CompletableFuture<SmartsModule> getSmartsModuleFutureById(final String id) {
		CompletableFuture<SmartsModule> completeSmartsModule = new CompletableFuture<SmartsModule>();

		ScheduledFuture<?> checkFuture =
				completionExecutor.scheduleAtFixedRate(() -> {
					try {
						SmartsModuleProgressSummary progress = getSmartsModuleProgressSummaryById(id);
						if (progress == null || progress.isFinished()) {
							SmartsModule smartsModule = null;
							try {
								smartsModule = getSmartsModuleById(id);
							}
							catch (JaxRs20Exceptions.ResponseProcessingException e) {
								if (e.getResponse().getStatus() != 404) {
									throw e;
								}
							}
							completeSmartsModule.complete(smartsModule);
						}
					}
					catch (Throwable t) {
						completeSmartsModule.completeExceptionally(t);
					}
				}, 0, SMARTS_MODULE_POLLING_INTERVAL, SMARTS_MODULE_POLLING_INTERVAL_UNIT);
		completeSmartsModule.whenComplete((result, thrown) -> {
			checkFuture.cancel(true);
		});
		return completeSmartsModule;
	}

	public CompletableFuture<SmartsModule> getSmartsModuleFuture(final String uri) {
		String id = SmartsCaCoreHelper.extractModuleId(uri);
		return getSmartsModuleFutureById(id);
	}

	public SmartsModule waitForSmartsModuleById(final String id) {
		// Blocks the caller until the polling future completes, which can take many 60-second
		// intervals.
		CompletableFuture<SmartsModule> smartsModuleFuture = getSmartsModuleFutureById(id);
		return get(smartsModuleFuture);
	}

	public SmartsModule waitForSmartsModuleById(final String id, boolean includeFailedDatasets, boolean includeBivariates, boolean shallowBuildIfAbsent) {
		CompletableFuture<SmartsModule> smartsModuleFuture = getSmartsModuleFutureById(id, includeFailedDatasets, includeBivariates, shallowBuildIfAbsent);
		return get(smartsModuleFuture);
	}

	public SmartsModule waitForSmartsModule(final String uri) {
		String id = SmartsCaCoreHelper.extractModuleId(uri);
		return waitForSmartsModuleById(id);
	}

}
