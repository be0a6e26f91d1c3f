/*
 * Serves an explore-relationships request: it parses a JSON request, finds candidate influencer
 * fields for a target field, and asks a datasets service to score the relationship strength among
 * them. getRelationships drives the path: unmarshal and tune the request, load an optional
 * temporary module, and pick influencers from an analysis scope, the FRF client or the insights
 * client. It then obtains or builds a SmartsModule describing datasets, columns, logical groups
 * and hierarchies. From that metadata buildExploreSpec assembles a spec with candidates and
 * groupings (hierarchy, concept and per-field 'none' groups). The spec is sent to the datasets
 * client, or, when there are no influencers, turned locally into a nodes dataset with an empty
 * strength result. The SmartsCaSystem, builder and persistence provider are fixed at construction
 * and shared by every request.
 */
package com.ibm.smarts.explore.rest.handlers;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.builder.SmartsCaModuleBuilderApiImpl;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.ca.core.impl.frf.CaFRFClient;
import com.ibm.smarts.ca.core.impl.insights.CaInsightsClient;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.explore.rest.ExploreUtils;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.common.util.ModuleUtil;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendationResponse;
import com.ibm.smarts.schema.FieldsRequest;
import com.ibm.smarts.schema.Hierarchy;
import com.ibm.smarts.schema.InScopeTable;
import com.ibm.smarts.schema.InfluencerTuningParams;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All per-request data travels through method arguments; the only instance state is what the
 * constructor sets.
 */
public class ExploreRelationshipApiImpl extends ExploreApiImpl implements RestHandlers {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExploreRelationshipApiImpl.class);

	/**
	 * Default cap on the influencers placed in the spec when the request gives no
	 * totalInfluencerFields; getInfluencers does the trimming.
	 */
	private static final int TOTAL_INFLUENCERS = 100;
	/**
	 * Written as the spec version and copied into nodesDataset.version by buildNodesDataset.
	 */
	private static final String PREDICT_VERSION = "1";

	/**
	 * Grouping ids. getGroupPrefix derives group-id prefixes from them, e.g. 'concepts' gives
	 * 'concept_', 'hierarchy' gives 'hierarchy_' and 'none' gives 'none_'; 'all' is used only for
	 * the flattened grouping.
	 */
	private static final String GROUPING_CONCEPTS = "concepts";
	private static final String GROUPING_HIERARCHY = "hierarchy";
	private static final String GROUPING_NONE = "none";
	private static final String GROUPING_ALL = "all";

	/**
	 * Top-level keys of the explore spec built by buildExploreSpec.
	 */
	private static final String FIELD_VERSION = "version";
	private static final String FIELD_CANDIDATES = "candidates";
	private static final String FIELD_TARGET_ID = "targetId";
	private static final String FIELD_DATASET_ID = "datasetId";
	private static final String FIELD_GROUPINGS = "groupings";

	/**
	 * Keys inside groupings: a grouping has id and groups, and each group has id and members.
	 */
	private static final String FIELD_GROUPS = "groups";
	private static final String FIELD_MEMBERS = "members";
	private static final String FIELD_ID = "id";

	/**
	 * Optional spec keys, written only when the request supplies the matching value.
	 */
	private static final String FIELD_MAX_RELATIONSHIPS = "maxRelationships";
	private static final String FIELD_MIN_RELATIONSHIP_STRENGTH = "minRelationshipStrength";
	private static final String FIELD_REQUESTED_ITEM_COUNT = "requestedItemCount";
	private static final String FIELD_EXPLORE_SPEC = "exploreSpec";
	private static final String FIELD_CONNECTIONS = "connections";
	private static final String FIELD_DATA_FILTERS = "dataFilters";

	/**
	 * Also read in getConcepts for the hidden-concepts configuration property.
	 */
	private SmartsCaSystem smartsSystem = null;
	/**
	 * Builds a SmartsModule from the temp module when the module is shaped or the stored one is
	 * not done.
	 */
	private final SmartsCaModuleBuilderApiImpl builderImpl;
	/**
	 * Obtained once with a null argument and passed to ExploreUtils.getSmartsModule on every
	 * request.
	 */
	private final IPersistenceProvider provider;

	public ExploreRelationshipApiImpl(SmartsCaSystem system) {
		smartsSystem = system;
		builderImpl = new SmartsCaModuleBuilderApiImpl(system);
		provider = system.getStoreProvider().getPersistenceProvider(null);
	}

	/**
	 * Handles one request end to end and returns a Response in every case, including exceptions.
	 * groupingNodes, lowestConcept and flatten shape the spec groupings. A false directedGraph
	 * relaxes influencer tuning. includeSmartsExploreSpec copies the spec into the response. frf
	 * selects the FRF client over the insights client when the request has no analysis scope.
	 */
	public Response getRelationships(RequestContext context, String request,
			boolean groupingNodes, boolean lowestConcept, boolean flatten,
			boolean directedGraph, boolean includeSmartsExploreSpec, boolean frf) {
		Instant start = Instant.now();

		try {
			ExploreRelationshipRequest exploreRelationshipRequest = getExploreRelationshipRequest(context,
					request, directedGraph);
			// Null means the JSON could not be unmarshalled; getExploreRelationshipRequest has
			// already logged the cause.
			if (exploreRelationshipRequest == null) {
				return buildClientErrorResponse(RecommendationStatus.INVALID_REQUEST);
			}

			Instant startLoadModule = Instant.now();
			// tempModule is null when the request carries no inline module JSON.
			Module tempModule = loadTempModule(exploreRelationshipRequest.getTempModule());
			LOGGER.info(String.format("loadTempModule takes [%s] ms", Duration.between(startLoadModule, Instant.now()).toMillis()));
			// OLAP sources are rejected before any influencer service is called.
			if (ModuleUtil.isOLAPModule(tempModule)) {
				return buildServerErrorResponse(RecommendationStatus.UNSUPPORTED_SOURCE_TYPE);
			}

			// Stores a module URI attribute on the context before the client manager is obtained
			// from that context.
			setContextAttribute(context, exploreRelationshipRequest);
			SmartsCaClientManager clientManager = getSmartsCaClientManager(context);

			Instant startInfluencer = Instant.now();
			List<FieldRecommendationRecord> influencers;
			// Influencer source priority: an explicit analysis scope wins over frf, and frf wins
			// over the insights service.
			String exploreAnalysisScope = exploreRelationshipRequest.getExploreAnalysisScope();
			if (exploreAnalysisScope != null) {
				influencers = buildInfluencersFromAnalysisScope(exploreAnalysisScope);
			} else if (frf) {
				CaFRFClient frfClient = clientManager.getFRFClient();
				// The FRF client receives the whole request serialised as JSON, not the typed
				// object.
				String frfRequest = CommonJAXBHelper.marshalToJSON(exploreRelationshipRequest);
				JSONObject frfResponse = frfClient.relatedFields(frfRequest);
				// A predictStatus.state other than SUCCESS (case-insensitive) becomes a 500
				// carrying the first error's id and caption, or empty strings when there is no
				// error entry.
				if (!isFRFSuccess(frfResponse)) {
					return buildErrorResponse(getFRFStatusCode(frfResponse),
							getFRFMessage(frfResponse), Response.Status.INTERNAL_SERVER_ERROR);
				}
				influencers = getFRFInfluencers(frfResponse);
				LOGGER.info(String.format("Calling Predict FRF takes [%s]ms", Duration.between(startInfluencer, Instant.now()).toMillis()));
			} else {
				CaInsightsClient insightsClient = clientManager.getInsightsClient();
				FieldsRecommendationResponse influencersResponse = insightsClient
						.relatedFields(exploreRelationshipRequest);
				influencers = influencersResponse.getRecommendation().getRecommendedFields();
				LOGGER.info(String.format("Calling Insight Influencer takes [%s]ms", Duration.between(startInfluencer, Instant.now()).toMillis()));

				// Only COMPLETED continues. COMPLETED_WITH_WARNING becomes a server error, and any
				// other status returns the insights response unchanged as JSON.
				String statusCode = influencersResponse.getStatus().getStatusCode();
				if (!RecommendationStatus.COMPLETED.getStatusCode().equals(statusCode)) {
					if (RecommendationStatus.COMPLETED_WITH_WARNING.getStatusCode().equals(statusCode)) {
						return buildServerErrorResponse(RecommendationStatus.COMPLETED_WITH_WARNING);
					}
					return GETjson(influencersResponse);
				}
			}

			// An empty Optional means the SmartsModule must come from the stored module id or URI.
			Optional<Module> module = Optional.ofNullable(tempModule);

			// With a target field, the temp module is reduced to the datasets that
			// SmartsModuleUtil reports as joined for the target column.
			module = shrinkWrapToJoinable(context, exploreRelationshipRequest, module);
			Instant getSmartsModule = Instant.now();

			// Looks up or derives the SmartsModule; the result also carries a status, which is
			// used when neither module source is available.
			ExploreUtils.SmartsModuleResult smartsModuleResult = ExploreUtils.getSmartsModule(
				provider,
				context,
				exploreRelationshipRequest.getModuleId(),
				exploreRelationshipRequest.getSmartsModuleURI(),
				module,
				ExploreUtils.EXPLORE_DEFAULT_SMARTSMODULE_OPTIONS);
			SmartsModule smartsModule = smartsModuleResult.getSmartsModule();
			LOGGER.info(String.format("GetSmartsModule takes [%s] ms",
			        Duration.between(getSmartsModule, Instant.now()).toMillis()));

			// Fails only when there is no temp module and no SmartsModule was found; a found
			// SmartsModule alone is enough to continue.
			if (!module.isPresent() && smartsModule == null) {
				return buildClientErrorResponse(smartsModuleResult.getRecommendationStatus());
			}

			// A null shapedModule flag counts as false.
			boolean shapedModule = exploreRelationshipRequest.isShapedModule() != null ? exploreRelationshipRequest.isShapedModule() : false;
			// Rebuilds from the temp module when the module is shaped or the stored SmartsModule
			// is not done; without a temp module the existing SmartsModule is kept as is.
			if (shapedModule || !SmartsModuleUtil.isDone(smartsModule)) {
				Instant buildShallowSmartsModule = Instant.now();
				if (module.isPresent()) {
					ModuleInfo moduleInfo = new ModuleInfo(null, module.get(), true);
					SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);
					SmartsModuleOptions smartsModuleOptions = ExploreUtils.EXPLORE_DEFAULT_SMARTSMODULE_OPTIONS;
					try {
						// Builder errors are returned as a 500 with the builder message instead of
						// reaching the generic catch.
						smartsModule = builderImpl.createSmartsModule(context, moduleInfo, smartsModuleInfo, null, null, smartsModuleOptions);
					}
					catch (SmartsBuilderException e) {
						return buildErrorResponse(RecommendationStatus.INTERNAL_ERROR.name(),
								e.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
					}
				}
				LOGGER.info(String.format("BuildShallowSmartsModule takes [%s]ms", Duration.between(buildShallowSmartsModule, Instant.now()).toMillis()));
			}

			// Retrieve total number of 'influencers' to be included in relationship strength request
			int totalInfluencers = TOTAL_INFLUENCERS; // default
			// A request value replaces the default 100 even when it is smaller, e.g. 20 keeps only
			// the first 20 recommendations.
			Integer totalInfluencersFields = exploreRelationshipRequest.getTotalInfluencerFields();
			if (totalInfluencersFields != null) {
				totalInfluencers = totalInfluencersFields;
			}
			// Scope-derived influencers are used in full; only service recommendations are
			// trimmed.
			if (exploreAnalysisScope == null) {
				influencers = getInfluencers(influencers, totalInfluencers);
			}

			// Build data to send for relationship strength request
			Instant buildExploreSpec = Instant.now();
			// The spec is built even without influencers, because buildResponse reuses its
			// groupings for the local nodes dataset.
			JSONObject exploreSpec = buildExploreSpec(exploreRelationshipRequest, influencers,
					smartsModule, groupingNodes, lowestConcept, flatten);
			LOGGER.info(String.format("buildExploreSpec takes [%s]ms", Duration.between(buildExploreSpec, Instant.now()).toMillis()));

			Instant getRelationshipStrenth = Instant.now();
			JSONObject response;

			// If there are no 'influencers' then do not make relationship strength request.
			if (!influencers.isEmpty()) {
				String moduleId;
				String sourceType;

				// A non-blank tempModuleId takes precedence and forces source type 'module';
				// otherwise the request's own module id and source type are sent.
				String tempModuleId = exploreRelationshipRequest.getTempModuleId();
				if (tempModuleId != null && !tempModuleId.isEmpty()) {
					moduleId = tempModuleId;
					sourceType = "module";
				} else {
					moduleId = exploreRelationshipRequest.getModuleId();
					sourceType = exploreRelationshipRequest.getSourceType();
				}
				Long timeout = exploreRelationshipRequest.getTimeout();
				// With a positive timeout, running out of time yields an empty result with state
				// TIMEOUT rather than an error response.
				response = getRelationshipStrength(context, moduleId, sourceType, exploreSpec, clientManager, timeout);
				// The remote result is returned with a completed status object added; the branch
				// below builds the whole response locally instead.
				augmentResponse(response);
			} else {
				// SUCCESS state with empty errors, warnings and results, so callers see the same
				// shape as a real strength reply.
				JSONObject relationshipStrength = buildEmptyRelationshipStrengthResponse();
				String target = exploreRelationshipRequest.getTargetFieldIDForExpression();
				response = buildResponse(target, influencers, smartsModule, exploreSpec,
						relationshipStrength);
			}

			LOGGER.info(String.format("getRelationshipStrenth from predictexplore takes [%s]ms", Duration.between(getRelationshipStrenth, Instant.now()).toMillis()));

			if (includeSmartsExploreSpec) {
				// Copies the exact spec that was sent, or that would have been sent, under
				// exploreSpec.
				response.put(FIELD_EXPLORE_SPEC, exploreSpec);
			}

			LOGGER.info(String.format("Total elapsed time of getRelationships is [%s]ms", Duration.between(start, Instant.now()).toMillis()));

			return GETjson(response);
		} catch (JaxRs20Exceptions.ResponseProcessingException e) {
			LOGGER.error("Explore relationship error", e);
			return e.getResponse();
		} catch (Exception e) {
			LOGGER.error("Explore relationship error", e);
			return buildServerErrorResponse(RecommendationStatus.INTERNAL_ERROR);
		}
	}

	/**
	 * Returns the module unchanged when it is absent or the request has no target. Otherwise it
	 * keeps only the datasets joined to the target column in the effective module.
	 */
	private Optional<Module> shrinkWrapToJoinable(RequestContext requestContext, ExploreRelationshipRequest request, Optional<Module> module) {
		if (!module.isPresent()) {
			return module;
		}

		// tempModuleId names the module queried for joins. A blank one falls back to moduleId;
		// with shapedModule set this is logged as an error, but processing continues.
		String effectiveModuleId = request.getTempModuleId();
		if (StringUtils.isBlank(effectiveModuleId)) {
			boolean shapedModule = request.isShapedModule() != null ? request.isShapedModule() : false;
			if (shapedModule) {
				LOGGER.error("Missing tempModuleId parameter. The tempModuleId must be provided when shapedModule is set to true.");
			}
			effectiveModuleId = request.getModuleId();
		}
		String targetColumnId = request.getTargetFieldIDForExpression();

		if (StringUtils.isBlank(targetColumnId)) {
			return module;
		}

		Set<String> joinedDatasets = SmartsModuleUtil.getJoinedDatasets(requestContext, effectiveModuleId, targetColumnId);
		Module shrinkWrappedModule = SmartsModuleUtil.shrinkWrapModule(module.get(), joinedDatasets);
		return Optional.of(shrinkWrappedModule);
	}

	/**
	 * Parses the inline module JSON into a Module; malformed JSON throws, and getRelationships
	 * turns that into an internal error.
	 */
	private Module loadTempModule(String tempModule) throws IOException {
		if (tempModule != null) {
			JSONObject tempModuleJson = (JSONObject)JSONObject.parse(tempModule);

			return Module.fromJSON(tempModuleJson, new ObjectFactory());
		} else{
			return null;
		}
	}

	/**
	 * Calls the datasets service directly when timeout is null or not positive; otherwise it waits
	 * at most timeout milliseconds for a background call. Only a timeout is turned into an empty
	 * TIMEOUT response, with the exception message as the error caption. Interruption and
	 * execution failures propagate to the caller.
	 */
	private JSONObject getRelationshipStrength(RequestContext context, String moduleId, String sourceType, JSONObject exploreSpec, SmartsCaClientManager clientManager, Long timeout) throws InterruptedException, ExecutionException {
		JSONObject result = null;

		try {
			if (timeout != null && timeout > 0) {
				// The executor exists only for this call and is shut down in finally; shutdown
				// does not interrupt it, so a timed-out call keeps running until it finishes.
				ExecutorService executorService = Executors.newSingleThreadExecutor();
				try {
					Future<JSONObject> future = CompletableFuture.supplyAsync(()->getRelationshipStrength(moduleId, sourceType, exploreSpec, clientManager), executorService);
					result = future.get(timeout, TimeUnit.MILLISECONDS);
				} finally {
					executorService.shutdown();
				}
			} else {
				result = getRelationshipStrength(moduleId, sourceType, exploreSpec, clientManager);

			}
		} catch (TimeoutException e) {
			LOGGER.error("Timed out retrieving relationship strength", e);
			result = buildEmptyRelationshipStrengthResponse("TIMEOUT", e.getMessage());
		}

		return result;
	}

	/**
	 * Serialises the spec, logs it at info level, and posts it with the module id and source type.
	 */
	private JSONObject getRelationshipStrength(String moduleId, String sourceType, JSONObject exploreSpec, SmartsCaClientManager clientManager) {
		String exploreSpecStr = exploreSpec.toString();
		LOGGER.info(String.format("Relationship strength spec: [%s]", exploreSpecStr));
		return clientManager.getDatasetsClient().getRelationshipStrength(moduleId, sourceType, exploreSpecStr);
	}

	/**
	 * Unmarshals the request JSON and returns null on any failure, so the caller can answer with
	 * INVALID_REQUEST.
	 */
	private ExploreRelationshipRequest getExploreRelationshipRequest(RequestContext context,
			String request, boolean directedGraph) {
		try {
			ExploreRelationshipRequest exploreRelationshipRequest = JAXBHelper
					.unmarshalFromJSON(ExploreRelationshipRequest.class, request);
			String sourceModuleId = exploreRelationshipRequest.getSourceModuleId();
			// A non-empty sourceModuleId overrides moduleId for every later step.
			if (sourceModuleId != null && !sourceModuleId.isEmpty()) {
				exploreRelationshipRequest.setModuleId(sourceModuleId);
			}

			// For undirected graphs the tuning is replaced: category targets are allowed,
			// correlation is capped at 1.0 and semantic delta is 0. Directed requests keep
			// whatever tuning the JSON supplied.
			if (!directedGraph) {
				InfluencerTuningParams tuningParams = new InfluencerTuningParams();
				tuningParams.setAllowCategoryTarget(true);
				tuningParams.setCorrelationUpperLimit(1.0F);
				tuningParams.setSemanticDelta(0.0F);
				exploreRelationshipRequest.setTuningParams(tuningParams);
			}

			return exploreRelationshipRequest;
		} catch (Exception e) {
			LOGGER.error("Error unmarshalling explore relationship request", e);
			return null;
		}
	}

	/**
	 * Keeps at most totalInfluencers records by taking a subList view, so the result is backed by
	 * the original list; a shorter list is returned as is.
	 */
	private List<FieldRecommendationRecord> getInfluencers(List<FieldRecommendationRecord> influencers,
			int totalInfluencers) {
		if (influencers.size() > totalInfluencers) {
			influencers = influencers.subList(0, totalInfluencers);
		}
		return influencers;
	}

	/**
	 * Builds a record for one in-scope field. The expression id is table.field, or just the field
	 * when the table id is empty, e.g. table 'orders' and field 'qty' give 'orders.qty'.
	 */
	private void addInfluencer(List<FieldRecommendationRecord> influencers, String tableId, String fieldId) {
		FieldRecommendationRecord influencer = new FieldRecommendationRecord();
		influencer.setTableID(tableId);
		influencer.setFieldID(fieldId);
		String idForExpression = tableId.isEmpty() ? fieldId : tableId + "." + fieldId;
		influencer.setFieldIDForExpression(idForExpression);
		influencers.add(influencer);
	}

	/**
	 * Turns analysis-scope JSON into one influencer per in-scope field, in table then field order.
	 * A null table list gives an empty result, and parse errors are logged and rethrown.
	 */
	List<FieldRecommendationRecord> buildInfluencersFromAnalysisScope(String exploreAnalysisScope) {
		try {
			AnalysisScope analysisScope = CommonJAXBHelper
					.unmarshalFromJSON(AnalysisScope.class, exploreAnalysisScope);
			List<FieldRecommendationRecord> influencers = new ArrayList<>();
			List<InScopeTable> inScopeTables = analysisScope.getInScopeTables();
			if (inScopeTables != null) {
				for (int i = 0; i < inScopeTables.size(); ++i) {
					String tableId = inScopeTables.get(i).getTableID();
					List<String> fieldIds = inScopeTables.get(i).getInScopeFieldIDs();
					for (int j = 0; j < fieldIds.size(); ++j) {
						addInfluencer(influencers, tableId, fieldIds.get(j));
					}
				}
			}
			return influencers;
		} catch (Exception e) {
			LOGGER.error("Error retrieving explore analysis scope", e);
			throw e;
		}
	}

	/**
	 * Always writes version, candidates, targetId and groupings, then the optional item count, max
	 * relationships, min strength, connections and data filters. dataFilters is parsed as a JSON
	 * array, and a parse failure propagates as IOException.
	 */
	JSONObject buildExploreSpec(ExploreRelationshipRequest exploreRelationshipRequest,
			List<FieldRecommendationRecord> influencers, SmartsModule smartsModule, boolean groupingNodes, boolean lowestConcept, boolean flatten) throws IOException {
		String target = exploreRelationshipRequest.getTargetFieldIDForExpression();

		JSONObject exploreSpec = new JSONObject();
		exploreSpec.put(FIELD_VERSION, PREDICT_VERSION);
		exploreSpec.put(FIELD_CANDIDATES, getCandidates(target, influencers));
		exploreSpec.put(FIELD_TARGET_ID, target);
		exploreSpec.put(FIELD_GROUPINGS, getGroupings(target, influencers, smartsModule, groupingNodes, lowestConcept, flatten));

		// Following should be done if only they're provided
		Integer requestMaxInfluencerFields = exploreRelationshipRequest.getMaxInfluencerFields();
		if (requestMaxInfluencerFields != null ) {
			exploreSpec.put(FIELD_REQUESTED_ITEM_COUNT, requestMaxInfluencerFields);
		}

		Integer maxRelationships = exploreRelationshipRequest.getMaxRelationships();
		if (maxRelationships != null ) {
			exploreSpec.put(FIELD_MAX_RELATIONSHIPS, maxRelationships);
		}

		Float minRelationshipStrength = exploreRelationshipRequest.getMinRelationshipStrength();
		if (minRelationshipStrength != null ) {
			exploreSpec.put(FIELD_MIN_RELATIONSHIP_STRENGTH, minRelationshipStrength);
		}

		addConnections(exploreRelationshipRequest, exploreSpec);

		String dataFilters = exploreRelationshipRequest.getDataFilters();
		if (dataFilters != null) {
			JSONArray filters = JSONArray.parse(dataFilters);
			exploreSpec.put(FIELD_DATA_FILTERS, filters);
		}

		return exploreSpec;
	}

	/**
	 * The target is always the first candidate, followed by each influencer's expression id in
	 * list order; duplicates are kept.
	 */
	private JSONArray getCandidates(String target, List<FieldRecommendationRecord> influencers) {
		JSONArray candidates = new JSONArray();
		candidates.add(target);
		for (FieldRecommendationRecord influencer : influencers) {
			candidates.add(influencer.getFieldIDForExpression());
		}

		return candidates;
	}

	/**
	 * Adds hierarchy and concept groupings only when groupingNodes is set, then a 'none' grouping
	 * for fields not yet in any group. Order matters: concepts are compared with the hierarchy
	 * grouping, and 'none' with everything added before it. flatten merges all groups into one
	 * 'all' grouping.
	 */
	private JSONArray getGroupings(String target, List<FieldRecommendationRecord> influencers,
			SmartsModule smartsModule, boolean groupingNodes, boolean lowestConcept, boolean flatten) {
		JSONArray groupings = new JSONArray();

		if (groupingNodes) {
			JSONObject hierarchyGrouping = getHierarchyGrouping(target, influencers, smartsModule);
			addGrouping(groupings, hierarchyGrouping);

			JSONObject conceptsGrouping = getConceptsGrouping(target, influencers,
					smartsModule, lowestConcept, hierarchyGrouping);
			addGrouping(groupings, conceptsGrouping);
		}

		addGrouping(groupings, getNoneGrouping(target, influencers, groupings));

		if (flatten) {
			groupings = flattenGroupings(groupings);
		}

		return groupings;
	}

	/**
	 * Appends every group of every grouping, in order, to a single grouping with id 'all'; the
	 * group objects are the same instances, not copies.
	 */
	private JSONArray flattenGroupings(JSONArray groupings) {
		JSONArray flatGroupings = new JSONArray();
		JSONArray allGroups = new JSONArray();
		JSONObject allGrouping = new JSONObject();
		allGrouping.put(FIELD_ID, GROUPING_ALL);
		allGrouping.put(FIELD_GROUPS, allGroups);
		for (int i = 0; i < groupings.size(); ++i) {
			JSONArray groups = (JSONArray) ((JSONObject) groupings.get(i)).get(FIELD_GROUPS);
			for (int j = 0; j < groups.size(); ++j) {
				JSONObject group = (JSONObject) groups.get(j);
				allGroups.add(group);
			}
		}
		flatGroupings.add(allGrouping);

		return flatGroupings;
	}

	/**
	 * Null marks a grouping with no groups, which is left out.
	 */
	private void addGrouping(JSONArray groupings, JSONObject grouping) {
		if (grouping != null) {
			groupings.add(grouping);
		}
	}

	/**
	 * Maps each concept name to the expression ids of the target and influencers that carry it,
	 * then drops any concept whose member set equals the hierarchy group of the same name.
	 * Example: if concept X has members {a, b} and group 'hierarchy_X' also lists a and b, only
	 * the hierarchy group stays.
	 */
	private JSONObject getConceptsGrouping(String target, List<FieldRecommendationRecord> influencers,
			SmartsModule smartsModule, boolean lowestConcept, JSONObject hierarchyGrouping) {
		Map<String, Set<String>> id2members = new HashMap<>();

		String tableId = getTableId(target);
		String fieldId = getFieldId(target);
		String fieldIdForExpression = target;
		addConcepts(tableId, fieldId, fieldIdForExpression, smartsModule, id2members, lowestConcept);

		for (FieldRecommendationRecord influencer : influencers) {
			tableId = influencer.getTableID();
			fieldId = influencer.getFieldID();
			fieldIdForExpression = influencer.getFieldIDForExpression();

			addConcepts(tableId, fieldId, fieldIdForExpression, smartsModule, id2members, lowestConcept);
		}

		// If any concept group is exactly the same as the corresponding hierarchy group
		// then we do not need that concept group
		if (hierarchyGrouping != null) {
			// An explicit iterator is used because entries are removed while the map is being
			// walked.
			Iterator<Map.Entry<String, Set<String>>> i = id2members.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, Set<String>> entry = i.next();
				String id = entry.getKey();
				Set<String> members = entry.getValue();
				Set<String> hierarchyGroupMembers = getHierarchyGroupMembers(id, hierarchyGrouping);
				if (members.equals(hierarchyGroupMembers)) {
					i.remove();
				}
			}
		}

		return createGrouping(GROUPING_CONCEPTS, id2members);
	}

	/**
	 * A field with several concepts joins several groups, and the sets keep a repeated field from
	 * being listed twice.
	 */
	private void addConcepts(String tableId, String fieldId, String fieldIdForExpression, SmartsModule smartsModule, Map<String, Set<String>> id2members, boolean lowestConcept) {
		Set<String> concepts = getConcepts(tableId, fieldId, smartsModule, lowestConcept);
		for (String concept : concepts) {
			Set<String> members = id2members.computeIfAbsent(concept, c -> new HashSet<>());
			members.add(fieldIdForExpression);
		}
	}

	/**
	 * Returns the members of the group whose id is 'hierarchy_' plus id, or an empty set when no
	 * such group exists.
	 */
	private Set<String> getHierarchyGroupMembers(String id, JSONObject hierarchyGrouping) {
		Set<String> members = new HashSet<>();

		String groupPrefix = getGroupPrefix(GROUPING_HIERARCHY);
		JSONArray hierarchyGroups = (JSONArray) hierarchyGrouping.get(FIELD_GROUPS);
		for (int i = 0; i < hierarchyGroups.size(); ++i) {
			JSONObject hierarchyGroup = (JSONObject) hierarchyGroups.get(i);
			String hierarchyGroupId = (String) hierarchyGroup.get(FIELD_ID);
			if (hierarchyGroupId.equals(groupPrefix + id)) {
				JSONArray hierarchyGroupMembers = (JSONArray) hierarchyGroup.get(FIELD_MEMBERS);
				for (int j = 0; j < hierarchyGroupMembers.size(); ++j) {
					String hierarchyGroupMember = (String) hierarchyGroupMembers.get(j);
					members.add(hierarchyGroupMember);
				}
				break;
			}
		}

		return members;
	}

	/**
	 * Returns the text before the first dot, or an empty string when there is no dot, e.g. 'T.a.b'
	 * gives 'T'.
	 */
	private String getTableId(String target) {
		String tableId = "";
		int idx = target.indexOf('.');
		if (idx != -1) {
			tableId = target.substring(0, idx);
		}
		return tableId;
	}

	/**
	 * Returns the text after the first dot, or the whole string when there is no dot, e.g. 'T.a.b'
	 * gives 'a.b'.
	 */
	private String getFieldId(String target) {
		String fieldId = target;
		int idx = target.indexOf('.');
		if (idx != -1) {
			fieldId = target.substring(idx + 1);
		}
		return fieldId;
	}

	/**
	 * Maps each hierarchy name to the expression ids of the target and influencers whose logical
	 * group sits at any level of that hierarchy.
	 */
	private JSONObject getHierarchyGrouping(String target, List<FieldRecommendationRecord> influencers,
			SmartsModule smartsModule) {
		Map<String, Set<String>> id2members = new HashMap<>();

		String tableId = getTableId(target);
		String fieldId = getFieldId(target);
		String fieldIdForExpression = target;
		addHierarchy(tableId, fieldId, fieldIdForExpression, smartsModule, id2members);

		for (FieldRecommendationRecord influencer : influencers) {
			tableId = influencer.getTableID();
			fieldId = influencer.getFieldID();
			fieldIdForExpression = influencer.getFieldIDForExpression();

			addHierarchy(tableId, fieldId, fieldIdForExpression, smartsModule, id2members);
		}

		return createGrouping(GROUPING_HIERARCHY, id2members);
	}

	/**
	 * Fields outside every hierarchy, or whose hierarchy resolves to an empty or null name, are
	 * left out of the map.
	 */
	private void addHierarchy(String tableId, String fieldId, String fieldIdForExpression, SmartsModule smartsModule, Map<String, Set<String>> id2members) {
		String hierarchy = getHierarchy(tableId, fieldId, smartsModule);
		if (hierarchy != null && !hierarchy.isEmpty()) {
			Set<String> members = id2members.computeIfAbsent(hierarchy,  h -> new HashSet<>());
			members.add(fieldIdForExpression);
		}
	}

	/**
	 * Gives each field not already in a hierarchy or concept group its own single-member group,
	 * with id 'none_' plus its expression id. Returns null when every field is already grouped.
	 */
	private JSONObject getNoneGrouping(String target, List<FieldRecommendationRecord> influencers, JSONArray groupings) {
		JSONArray groups = new JSONArray();
		String noneGroupPrefix = getGroupPrefix(GROUPING_NONE);

		addNoneGroup(target, groupings, groups, noneGroupPrefix);

		for (FieldRecommendationRecord influencer : influencers) {
			String fieldIdForExpression = influencer.getFieldIDForExpression();
			addNoneGroup(fieldIdForExpression, groupings, groups, noneGroupPrefix);
		}

		JSONObject grouping = null;
		if (!groups.isEmpty()) {
			grouping = new JSONObject();
			grouping.put(FIELD_ID, GROUPING_NONE);
			grouping.put(FIELD_GROUPS, groups);
		}

		return grouping;
	}

	/**
	 * Checks only the groupings built earlier; new none groups are not in that array yet, so a
	 * field listed twice gets two groups.
	 */
	private void addNoneGroup(String fieldIdForExpression, JSONArray groupings, JSONArray groups, String prefix) {
		if (!isGrouped(fieldIdForExpression, groupings)) {
			JSONObject group = new JSONObject();
			group.put(FIELD_ID, prefix + fieldIdForExpression);
			JSONArray members = new JSONArray();
			members.add(fieldIdForExpression);
			group.put(FIELD_MEMBERS, members);

			groups.add(group);
		}
	}

	/**
	 * Collects the concept names for one column, or an empty set when the table or column is
	 * unknown. It gathers the ancestors of the column's concepts, applying the same filters to
	 * both. With lowestConcept it returns the concepts minus any that are also ancestors;
	 * otherwise it returns the concepts plus all ancestors.
	 */
	private Set<String> getConcepts(String tableId, String fieldId, SmartsModule smartsModule, boolean lowestConcept) {
		Set<String> concepts = new HashSet<>();

		List<String> hiddenConceptsFromConfig = Arrays.asList(smartsSystem.config.getProperty("smarts.explore.rest.hiddenConcepts").split(","));
		DatasetInfo dataset = getDataset(tableId, smartsModule);
		if (dataset == null) {
			return concepts;
		}

		ColumnInfo column = getColumn(fieldId, dataset);
		if (column == null) {
			return concepts;
		}
		// Keeps only concepts from one fixed ontology id, and drops any whose name is in the
		// comma-separated hidden list.
		Set<ConceptInfo> filteredConcepts = column.getSemanticInfo().getConcepts().stream()
				.filter(c -> "http://www.ibm.com/ontologies/waca/domain/common".equals(ConceptsUtil.getOntologyId(c)))
				.filter(c -> !hiddenConceptsFromConfig.contains(ConceptsUtil.getConceptName(c)))
				.collect(Collectors.toSet());

		Set<Concept> parentConcepts = new HashSet<>();
		for (ConceptInfo ci : filteredConcepts) {
			Concept concept = ConceptsRegistry.instance().getConcept(ci.getConceptID());
			if (concept != null) {
				// Skips expansion when the concept was already added as an ancestor of another
				// concept.
				if (!parentConcepts.contains(concept)) {
					parentConcepts.addAll(concept.getAncestors());
				}
			}
		}

		Set<Concept> filteredParentConcepts = parentConcepts.stream()
				.filter(c -> "http://www.ibm.com/ontologies/waca/domain/common".equals(c.getOntologyID()))
				.filter(c -> !hiddenConceptsFromConfig.contains(c.getName()))
				.collect(Collectors.toSet());

		concepts = filteredConcepts.stream().map(ConceptsUtil::getConceptName).collect(Collectors.toSet());
		Set<String> higherLevelConcepts = filteredParentConcepts.stream().map(Concept::getName).collect(Collectors.toSet());
		// Example: a column tagged City, whose ancestor Location passes the filters, gives {City}
		// with lowestConcept and {City, Location} without it.
		if (lowestConcept) {
			concepts.removeAll(higherLevelConcepts);
		} else {
			concepts.addAll(higherLevelConcepts);
		}

		return concepts;
	}

	/**
	 * Returns the first dataset whose id equals tableId, or null.
	 */
	private DatasetInfo getDataset(String tableId, SmartsModule smartsModule) {
		return smartsModule.getDatasets().stream()
				.filter(dataset -> tableId.equals(dataset.getId()))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Searches the dataset's flattened column list by id and returns the first match, or null.
	 */
	private ColumnInfo getColumn(String fieldId, DatasetInfo dataset) {
		return com.ibm.smarts.schema.util.SmartsModuleUtil.getFlattenedColumns(dataset).stream()
				.filter(column -> fieldId.equals(column.getId()))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Returns the id of the first logical group that lists the column as a member, or null when no
	 * group does.
	 */
	private String getGroupId(String fieldId, DatasetInfo dataset) {
		for (LogicalGroup group : dataset.getLogicalGroups()) {
			for (LogicalGroup.Member member : group.getMember()) {
				if (fieldId.equals(member.getColumnId())) {
					return group.getId();
				}
			}
		}
		return null;
	}

	/**
	 * Resolves a table and field to the name of the hierarchy that holds the field's logical
	 * group, or null when any step finds nothing.
	 */
	private String getHierarchy(String tableId, String fieldId, SmartsModule smartsModule) {
		DatasetInfo dataset = getDataset(tableId, smartsModule);
		if (dataset == null) {
			return null;
		}

		String groupId = getGroupId(fieldId, dataset);
		if (groupId == null) {
			return null;
		}

		return getHierarchy(groupId, dataset);
	}

	/**
	 * Finds the first hierarchy with a level for groupId and names it by the concept of its first
	 * level's logical group. Every field in one hierarchy therefore gets the same name, whatever
	 * its own level.
	 */
	private String getHierarchy(String groupId, DatasetInfo dataset) {
		for (Hierarchy hierarchy : dataset.getHierarchies()) {
			for (Hierarchy.Level level : hierarchy.getLevel()) {
				if (groupId.equals(level.getGroupId())) {
					String hierarchyGroupId = hierarchy.getLevel().get(0).getGroupId();
					LogicalGroup logicalGroup = dataset.getLogicalGroups().stream()
							.filter(group -> hierarchyGroupId.equals(group.getId()))
							.findFirst()
							.orElse(null);
					if (logicalGroup == null) {
						return null;
					}
					return ConceptsUtil.getConceptName(logicalGroup.getConcept());
				}
			}
		}
		return null;
	}

	/**
	 * True when fieldId is a member of any group in any of the given groupings.
	 */
	private boolean isGrouped(String fieldId, JSONArray groupings) {
		for (int i = 0; i < groupings.size(); ++i) {
			JSONArray groups = (JSONArray) ((JSONObject)groupings.get(i)).get(FIELD_GROUPS);
			for (int j = 0; j < groups.size(); ++j) {
				JSONArray members = (JSONArray) ((JSONObject)groups.get(j)).get(FIELD_MEMBERS);
				if (toList(members).contains(fieldId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates one group per map entry, with id prefix plus key; group and member order follow
	 * HashMap and HashSet iteration and are not sorted.
	 */
	private JSONArray createGroups(Map<String, Set<String>> id2members, String prefix) {
		JSONArray groups = new JSONArray();

		id2members.forEach((id, members) -> {
			JSONObject group = new JSONObject();
			group.put(FIELD_ID, prefix + id);
			JSONArray jsonMembers = new JSONArray();
			jsonMembers.addAll(members);
			group.put(FIELD_MEMBERS, jsonMembers);
			groups.add(group);
		});

		return groups;
	}

	/**
	 * Returns null rather than an empty grouping when the map is empty, so addGrouping leaves it
	 * out.
	 */
	private JSONObject createGrouping(String id, Map<String, Set<String>> id2members) {
		String groupPrefix = getGroupPrefix(id);

		JSONObject grouping = null;
		JSONArray groups = createGroups(id2members, groupPrefix);
		if (!groups.isEmpty()) {
			grouping = new JSONObject();
			grouping.put(FIELD_ID, id);
			grouping.put(FIELD_GROUPS, groups);
		}

		return grouping;
	}

	/**
	 * Builds the local response used when there are no influencers, with the same completed status
	 * that augmentResponse adds to remote results.
	 */
	private JSONObject buildResponse(String target, List<FieldRecommendationRecord> influencers,
			SmartsModule smartsModule, JSONObject exploreSpec, JSONObject relationshipStrength) {
		JSONObject nodesDataset = buildNodesDataset(exploreSpec, target, influencers, smartsModule);
		JSONObject response = new JSONObject();
		JSONObject status = new JSONObject();
		status.put("statusCode", "Smarts-IFR-20");
		status.put("message", "completed");
		response.put("status", status);
		response.put("nodesDataset", nodesDataset);
		response.put("relationshipStrength", relationshipStrength);

		return response;
	}

	/**
	 * Uses the first influencer's table, and gives an empty string when the list is empty or the
	 * table is unknown; buildResponse passes an empty list, so datasetId is empty there.
	 */
	private String getDatasetId(List<FieldRecommendationRecord> influencers, SmartsModule smartsModule) {
		String datasetId = "";
		if (!influencers.isEmpty()) {
			String tableId = influencers.get(0).getTableID();
			DatasetInfo info = getDataset(tableId, smartsModule);
			if (info != null) {
				datasetId = info.getId();
			}
		}
		return datasetId;
	}

	/**
	 * Combines the dataset id, the target, the spec version and the spec's groupings, with each
	 * member expanded into an object.
	 */
	JSONObject buildNodesDataset(JSONObject exploreSpec, String target,
			List<FieldRecommendationRecord> influencers, SmartsModule smartsModule) {
		JSONObject nodesDataset = new JSONObject();

		String datasetId = getDatasetId(influencers, smartsModule);
		nodesDataset.put(FIELD_DATASET_ID, datasetId);
		nodesDataset.put(FIELD_TARGET_ID, target);
		nodesDataset.put(FIELD_VERSION, (String)exploreSpec.get(FIELD_VERSION));
		JSONArray groupings = getExpandedGroupings(exploreSpec, target, influencers, smartsModule);
		nodesDataset.put(FIELD_GROUPINGS, groupings);

		return nodesDataset;
	}

	/**
	 * Keeps the spec's grouping ids and order and builds expanded copies of the groups; the spec
	 * itself is not modified.
	 */
	private JSONArray getExpandedGroupings(JSONObject exploreSpec, String target, List<FieldRecommendationRecord> influencers,
			SmartsModule smartsModule) {
		JSONArray expandedGroupings = new JSONArray();

		JSONArray groupings = (JSONArray) exploreSpec.get(FIELD_GROUPINGS);
		for (int i = 0; i < groupings.size(); ++i) {
			JSONObject grouping = (JSONObject) groupings.get(i);

			String groupingId = (String) grouping.get(FIELD_ID);
			JSONArray expandedGroups = getExpandedGroups(grouping, target, influencers, smartsModule);

			JSONObject expandedGrouping = new JSONObject();
			expandedGrouping.put(FIELD_ID, groupingId);
			expandedGrouping.put(FIELD_GROUPS, expandedGroups);

			expandedGroupings.add(expandedGrouping);
		}
		return expandedGroupings;
	}

	private JSONArray getExpandedGroups(JSONObject grouping, String target, List<FieldRecommendationRecord> influencers,
			SmartsModule smartsModule) {
		JSONArray expandedGroups = new JSONArray();

		JSONArray groups = (JSONArray) grouping.get(FIELD_GROUPS);
		for (int j = 0; j < groups.size(); ++j) {
			JSONObject group = (JSONObject) groups.get(j);
			JSONArray expandedMembers = getExpandedMembers(group, target, influencers, smartsModule);

			JSONObject expandedGroup = new JSONObject();
			addGroupProperties(group, expandedGroup);
			expandedGroup.put(FIELD_MEMBERS, expandedMembers);
			expandedGroups.add(expandedGroup);
		}
		return expandedGroups;
	}

	/**
	 * Each member becomes an object with id and confidence, plus type focusField for the target
	 * and a level in hierarchy groups; the list is then sorted by descending confidence.
	 */
	private JSONArray getExpandedMembers(JSONObject group, String target, List<FieldRecommendationRecord> influencers,
			SmartsModule smartsModule) {
		String groupId = (String) group.get(FIELD_ID);
		boolean isHierarchy = groupId.startsWith(GROUPING_HIERARCHY);

		JSONArray members = (JSONArray) group.get(FIELD_MEMBERS);
		int nMembers = members.size();
		List<JSONObject> expandedMembers = new ArrayList<>(nMembers);
		for (int k = 0; k < nMembers; ++k) {
			String fieldIdForExpression = (String) members.get(k);
			// Fields with no matching influencer record, such as the target, get confidence 1.0.
			float confidence = getConfidence(fieldIdForExpression, influencers);

			JSONObject expandedMember = new JSONObject();
			expandedMember.put("confidence", confidence);
			expandedMember.put(FIELD_ID, fieldIdForExpression);
			if (target.equals(fieldIdForExpression)) {
				expandedMember.put("type", "focusField");
			}
			if (isHierarchy) {
				// Gives -1 when the field has no influencer record or no hierarchy level.
				expandedMember.put("level", getLevel(fieldIdForExpression, influencers, smartsModule));
			}

			expandedMembers.add(expandedMember);
		}
		return sortByConfidence(expandedMembers);
	}

	/**
	 * Copies the group id and splits it at the first underscore into groupType and groupLabel,
	 * e.g. 'hierarchy_Time' gives type 'hierarchy' and label 'Time'; an id without an underscore
	 * adds only groupId.
	 */
	private void addGroupProperties(JSONObject group, JSONObject expandedGroup) {
		String groupId = (String) group.get(FIELD_ID);
		if (groupId != null) {
			expandedGroup.put("groupId", groupId);
			int idx = groupId.indexOf('_');
			if (idx != -1) {
				String groupType = groupId.substring(0, idx);
				String groupLabel = groupId.substring(idx + 1);
				expandedGroup.put("groupType", groupType);
				expandedGroup.put("groupLabel", groupLabel);
			}
		}
	}

	/**
	 * Finds the field's table and column through its influencer record, then its logical group's
	 * level; returns -1 when any step fails.
	 */
	private int getLevel(String fieldIdForExpression, List<FieldRecommendationRecord> influencers, SmartsModule smartsModule) {
		int levelNo = -1;
		Optional<FieldRecommendationRecord> record = influencers.stream()
				.filter(r -> fieldIdForExpression.equals(r.getFieldIDForExpression()))
				.findFirst();
		if (record.isPresent()) {
			FieldRecommendationRecord rec = record.get();
			String tableId = rec.getTableID();
			String fieldId = rec.getFieldID();

			DatasetInfo dataset = getDataset(tableId, smartsModule);
			if (dataset != null) {
				String groupId = getGroupId(fieldId, dataset);
				if (groupId != null) {
					levelNo = getLevelNo(groupId, dataset);
				}
			}
		}
		return levelNo;
	}

	/**
	 * Level numbers are stored as strings counted from 1 and returned counted from 0, e.g. '3'
	 * gives 2.
	 */
	private int getLevelNo(String groupId, DatasetInfo dataset) {
		int levelNo = -1;
		for (Hierarchy hierarchy : dataset.getHierarchies()) {
			for (Hierarchy.Level level : hierarchy.getLevel()) {
				if (groupId.equals(level.getGroupId())) {
					levelNo = Integer.parseInt(level.getLevelNo()) - 1;
					break;
				}
			}
		}
		return levelNo;
	}

	/**
	 * Sorts the list in place by confidence, highest first with nulls last, then copies it into a
	 * JSONArray.
	 */
	JSONArray sortByConfidence(List<JSONObject> members) {
		members.sort(Comparator.comparing((JSONObject m) -> (Float)m.get("confidence"),
				Comparator.nullsLast(Comparator.reverseOrder())));
		JSONArray jMembers = new JSONArray();
		members.forEach(jMembers::add);

		return jMembers;
	}

	/**
	 * Returns the confidence of the first influencer whose expression id matches, or 1.0 when none
	 * does.
	 */
	private float getConfidence(String fieldIdForExpression, List<FieldRecommendationRecord> influencers) {
		float confidence = 1.0f;
		Optional<FieldRecommendationRecord> record = influencers.stream()
				.filter(r -> fieldIdForExpression.equals(r.getFieldIDForExpression()))
				.findFirst();
		if (record.isPresent()) {
			confidence = record.get().getConfidence();
		}
		return confidence;
	}

	/**
	 * Takes moduleId, or, when that is empty, the id extracted from the SmartsModule URI, and
	 * stores its URI path on the context; nothing is set when neither gives an id.
	 */
	private void setContextAttribute(RequestContext context, FieldsRequest request) {
		String moduleId = request.getModuleId();
		if (moduleId == null || moduleId.isEmpty()) {
			String smartsModuleURI = request.getSmartsModuleURI();
			if (smartsModuleURI != null && !smartsModuleURI.isEmpty()) {
				moduleId = SmartsCaCoreHelper.extractSmartsModuleId(smartsModuleURI);
			}
		}
		if (moduleId != null && !moduleId.isEmpty()) {
			String moduleUri = SmartsCaCoreHelper.buildModuleUriPath(moduleId);
			context.setAttribute("com.ibm.smarts.common.rest.moduleUri", moduleUri);
		}
	}

	private JSONObject buildEmptyRelationshipStrengthResponse() {
		return buildEmptyRelationshipStrengthResponse("SUCCESS", null);
	}

	/**
	 * Mirrors a relationship strength reply: predictStatus holds state plus errors, warnings and
	 * results arrays, and a non-empty errorMessage becomes a single error caption.
	 */
	private JSONObject buildEmptyRelationshipStrengthResponse(String state, String errorMessage) {
		JSONObject relationshipStrength = new JSONObject();
		JSONObject predictStatus = new JSONObject();
		relationshipStrength.put("predictStatus", predictStatus);
		predictStatus.put("state", state);
		JSONArray errors = new JSONArray();
		if (errorMessage != null && !errorMessage.isEmpty()) {
			JSONObject error = new JSONObject();
			error.put("caption", errorMessage);
			errors.add(error);
		}
		predictStatus.put("errors", errors);
		predictStatus.put("warnings", new JSONArray());
		predictStatus.put("results", new JSONArray());
		return relationshipStrength;
	}

	/**
	 * Adds the same fixed completed status that buildResponse writes, replacing any status key
	 * already in the remote response.
	 */
	private void augmentResponse(JSONObject response) {
		JSONObject status = new JSONObject();
		status.put("statusCode", "Smarts-IFR-20");
		status.put("message", "completed");
		response.put("status", status);
	}

	/**
	 * Casts each element to String; isGrouped uses the result to test membership.
	 */
	static List<String> toList(JSONArray jsonArray) {
		int n = jsonArray.size();
		List<String> l = new ArrayList<>(n);
		for (int i = 0; i < n; ++i) {
			l.add((String)jsonArray.get(i));
		}
		return l;
	}

	/**
	 * Strips one trailing 's' and appends '_', e.g. 'concepts' gives 'concept_' and 'none' gives
	 * 'none_'.
	 */
	private static String getGroupPrefix(String grouping) {
		String prefix = grouping;
		if (prefix.endsWith("s")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		return prefix + '_';
	}

	/**
	 * Adds connections only for a non-empty string, which is parsed as a JSON array.
	 */
	private void addConnections(ExploreRelationshipRequest request, JSONObject exploreSpec)
			throws IOException {
		String connections = request.getConnections();
		if (connections != null && !connections.isEmpty()) {
			JSONArray fieldConnections = JSONArray.parse(connections);
			exploreSpec.put(FIELD_CONNECTIONS, fieldConnections);
		}
	}

	/**
	 * Success means predictStatus.state equals SUCCESS, ignoring case; a missing predictStatus
	 * counts as failure.
	 */
	private boolean isFRFSuccess(JSONObject response) {
		boolean success = false;

		JSONObject predictStatus = (JSONObject) response.get("predictStatus");
		if (predictStatus != null) {
			success = "SUCCESS".equalsIgnoreCase((String) predictStatus.get("state"));
		}

		return success;
	}

	/**
	 * Returns the id of the first FRF error, an empty string when there is no error, or null when
	 * that error has no id.
	 */
	private String getFRFStatusCode(JSONObject response) {
		String statusCode = "";

		JSONObject error = getFRFError(response);
		if (error != null) {
			statusCode = (String) error.get("id");
		}

		return statusCode;
	}

	/**
	 * Returns the caption of the first FRF error, or an empty string when there is none.
	 */
	private String getFRFMessage(JSONObject response) {
		String message = "";

		JSONObject error = getFRFError(response);
		if (error != null) {
			message = (String) error.get("caption");
		}

		return message;
	}

	/**
	 * Returns the first element of predictStatus.errors, or null when the status or the list is
	 * missing or empty.
	 */
	private JSONObject getFRFError(JSONObject response) {
		JSONObject error = null;

		JSONObject predictStatus = (JSONObject) response.get("predictStatus");
		if (predictStatus != null) {
			JSONArray errors = (JSONArray) predictStatus.get("errors");
			if (errors != null && !errors.isEmpty()) {
				error = (JSONObject) errors.get(0);
			}
		}

		return error;
	}

	/**
	 * Reads results.recommendedFields.fields into records holding the field, expression and table
	 * ids. Confidence is not set here, and any missing level gives an empty list.
	 */
	private List<FieldRecommendationRecord> getFRFInfluencers(JSONObject response) {
		List<FieldRecommendationRecord> influencers = new ArrayList<>();

		JSONObject results = (JSONObject) response.get("results");
		if (results != null) {
			JSONObject recommendedFields = (JSONObject) results.get("recommendedFields");
			if (recommendedFields != null) {
				JSONArray fields = (JSONArray) recommendedFields.get("fields");
				if (fields != null && !fields.isEmpty()) {
					FieldRecommendationRecord record;
					int len = fields.size();
					for (int i = 0; i < len; ++i) {
						JSONObject field = (JSONObject) fields.get(i);
						record = new FieldRecommendationRecord();
						record.setFieldID((String) field.get("fieldID"));
						record.setFieldIDForExpression((String) field.get("fieldIDForExpression"));
						record.setTableID((String) field.get("tableID"));
						influencers.add(record);
					}
				}
			}
		}

		return influencers;
	}

}
