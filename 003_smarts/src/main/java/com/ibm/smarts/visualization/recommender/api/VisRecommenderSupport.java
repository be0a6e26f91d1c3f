/*
 * Adapts an IVisualizationRecommender to request handling: it turns column descriptions and chart
 * options into VisualizationParameters, fetches the learned recommendation model for the current
 * request, and wraps either the results or the failure in a SmartsResult. Recommendation calls can
 * run asynchronously under a millisecond timeout, and a timeout is reported as RECOMMENDER_TIMEOUT
 * rather than thrown. Feedback follows a fixed order: load the online model from profile storage,
 * pass it to the recommender, then marshal that same model object to JSON and store it back. Model
 * fetches fall back to an empty RecommendationModel when the request carries no REST client
 * configuration or learning is not enabled.
 */
package com.ibm.smarts.visualization.recommender.api;

import com.ibm.bi.learningaggregator.application.LearningAggregator;
import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.bi.recommendationmodel.RecommendationModelBuilder;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.bi.storageservice.application.StorageService;
import com.ibm.bi.storageservice.application.UserProfileStorageService;
import com.ibm.bi.storageservice.utils.LearningType;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.useractions.CaUserActionRestClient;
import com.ibm.smarts.ca.core.rest.client.BIRestClientConfigInfo;
import com.ibm.smarts.ca.core.rest.client.SmartsCaRestClientHelper;
import com.ibm.smarts.combinations.generator.api.IFilter;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.visualization.recommender.exceptions.LearningException;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.schema.EXTRA_BEHAVIOR;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.SmartsResult;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisualizationUserActionData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisRecommenderSupport {
	private static final Logger LOGGER = LoggerFactory.getLogger(VisRecommenderSupport.class);

	/**
	 * Default chart limit per column combination. It is used when the caller passes a non-positive
	 * maxNumOfCharts, and it is always used for pair-based requests.
	 */
	private static final int maxChartsPerColumn = 11;
	/**
	 * Key for stored user actions that hold serialized UserProfile data; getUserProfile fetches by
	 * this key.
	 */
	private static final String VISRECOMMENDERLEARNINGCONTEXT = "VisRecommenderLearningContext";
	private IVisualizationRecommender recommender;

	public VisRecommenderSupport(IVisualizationRecommender recommender) {
		this.recommender = recommender;
	}

	/**
	 * Behaves like the overload below with an empty hidden-item list. A positive timeout runs the
	 * work asynchronously and waits at most that many milliseconds, so 500 gives up after half a
	 * second; zero or a negative value runs the work on the caller's thread with no limit.
	 */
	public SmartsResult generateRecommendations(RequestContext context, SmartsModule smartsModule,
			List<VisColumn> columns, long timeout, int maxNumOfCharts, List<String> includedCharts,
			List<String> excludedCharts, Map<String, IFilter> columnFilterMap, List<BaseFilter> filters,
			List<EXTRA_BEHAVIOR> extraBehaviors) {
		SmartsResult smartsResult;
		try {
			if (timeout > 0) {
				Future<SmartsResult> future = CompletableFuture.supplyAsync(() -> generateRecommendations(context,
						smartsModule, columns, maxNumOfCharts, includedCharts, excludedCharts, columnFilterMap, filters, extraBehaviors, Collections.emptyList()));
				// Waiting stops when the timeout expires, but nothing here cancels the task, so it
				// may keep running in the background.
				smartsResult = future.get(timeout, TimeUnit.MILLISECONDS);
			} else {
				smartsResult = generateRecommendations(context, smartsModule, columns, maxNumOfCharts, includedCharts,
						excludedCharts, columnFilterMap, filters, extraBehaviors, Collections.emptyList());
			}
		} catch (TimeoutException e) {
			LOGGER.error("Timed out recommending visualizations", e);
			smartsResult = new SmartsResult(SmartsStatus.RECOMMENDER_TIMEOUT);
		} catch (InterruptedException | ExecutionException e) {
			LOGGER.error("Error recommending visualizations", e);
			smartsResult = new SmartsResult(e);
			// Re-sets the interrupt flag only for InterruptedException.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		return smartsResult;
	}
	
	/**
	 * Same flow as the overload above, but it forwards hiddenItems into the parameters, so
	 * hiddenItems must be non-null.
	 */
	public SmartsResult generateRecommendations(RequestContext context, SmartsModule smartsModule,
			List<VisColumn> columns, long timeout, int maxNumOfCharts, List<String> includedCharts,
			List<String> excludedCharts, Map<String, IFilter> columnFilterMap, List<BaseFilter> filters,
			List<EXTRA_BEHAVIOR> extraBehaviors, List<ItemType> hiddenItems) {
		SmartsResult smartsResult;
		try {
			if (timeout > 0) {
				Future<SmartsResult> future = CompletableFuture.supplyAsync(() -> generateRecommendations(context,
						smartsModule, columns, maxNumOfCharts, includedCharts, excludedCharts, columnFilterMap, filters, extraBehaviors, hiddenItems));
				smartsResult = future.get(timeout, TimeUnit.MILLISECONDS);
			} else {
				smartsResult = generateRecommendations(context, smartsModule, columns, maxNumOfCharts, includedCharts,
						excludedCharts, columnFilterMap, filters, extraBehaviors, hiddenItems);
			}
		} catch (TimeoutException e) {
			LOGGER.error("Timed out recommending visualizations", e);
			smartsResult = new SmartsResult(SmartsStatus.RECOMMENDER_TIMEOUT);
		} catch (InterruptedException | ExecutionException e) {
			LOGGER.error("Error recommending visualizations", e);
			smartsResult = new SmartsResult(e);
			// Restores the interrupt status that the interrupted wait cleared, so code higher up
			// can still see it.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		return smartsResult;
	}

	/**
	 * Does the actual work on whichever thread runs it. A RecommendationException becomes a
	 * SmartsResult instead of propagating.
	 */
	private SmartsResult generateRecommendations(RequestContext context, SmartsModule smartsModule,
			List<VisColumn> columns, int maxNumOfCharts, List<String> includedCharts, List<String> excludedCharts,
			Map<String, IFilter> columnFilterMap, List<BaseFilter> filters, List<EXTRA_BEHAVIOR> extraBehaviors, List<ItemType> hiddenItems) {
		SmartsResult smartsResult;
		try {
			/* configure the outputs of the visualization */
			// If maxNumOfCharts > 0, take the user specified value, otherwise take default value
			int numOfResuts = (maxNumOfCharts > 0) ? maxNumOfCharts : maxChartsPerColumn;
			
			// Only the first id of each column is sent as its identifier, while the loop below
			// registers every id of the column in the aggregation map.
			List<String> columnsIds = columns.stream().map(VisColumn::getFirst).collect(Collectors.toList());
			
			/* perform recommendation */
			VisualizationParameters parameters = new VisualizationParameters();
			parameters.setColumnFilterMap(columnFilterMap);
			parameters.setExcludedCharts(excludedCharts);
			parameters.setIncludedCharts(includedCharts);
			parameters.setMaxChartsPerColumnCombination(numOfResuts);
			parameters.setBaseFilterList(filters);
			parameters.addBehaviours(extraBehaviors);
			// Adds to the parameters' own hidden-item list instead of replacing it.
			parameters.getHiddenItems().addAll(hiddenItems);
			// Map every column id to the aggregation of its column
			for (VisColumn visColumn : columns) {
				for (String id : visColumn.getId()) {
					// If two columns share an id, the later column's aggregation overwrites the
					// earlier one.
					parameters.getAggregationMap().put(id, visColumn.getAggregation());
				}
			}
			
			// The model is fetched anew on every call, or is empty when learning is unavailable.
			// The request's product locale is passed through to the recommender.
			List<IRecommendedVisualization> recommendations = recommender.recommend(
					getAggregatedRecommendationModel(context), smartsModule, context.productLocale, columnsIds,
					parameters);
			smartsResult = new SmartsResult(SmartsStatus.OK, recommendations);
		} catch (RecommendationException e) {
			LOGGER.error("Error generating visualization recommendations", e);
			smartsResult = new SmartsResult(e);
		}
		return smartsResult;
	}
	
	/**
	 * Persists the model as online-learning data. It returns without storing when the request
	 * carries no REST client config, and a false result from the store becomes a
	 * LearningException.
	 */
	private void storeRecModelInProfileStorageService(RecommendationModel recommendationModel, RequestContext context) throws LearningException {
		BIRestClientConfigInfo clientConfigInfo = SmartsCaRestClientHelper.getConfigFromRequestContext(context);
		if (clientConfigInfo == null) {
			return;
		}
		RESTClient restClient = RESTClientFactory.getInstance().getClient(SmartsCaRestClientHelper.buildRESTClientConfig(context, clientConfigInfo.headers));
		UserProfileStorageService ups = new UserProfileStorageService();
		String recModelString = CommonJAXBHelper.marshalToJSON(recommendationModel);
		LOGGER.debug(recModelString);
		boolean storeSuccess = ups.storeRecModel(recModelString, LearningType.ONLINE_LEARNING,restClient);
		if(!storeSuccess) {
			throw new LearningException("Failed to store rec model");
		}
	}

	/**
	 * Records a positive preference. Load and store failures are logged and the call returns
	 * normally, so no exception reaches the caller.
	 */
	public void like(RequestContext context, SmartsModule smartsModule, VisualizationUserActionData data) {
		try {
			// Load, update and store must run in this order; storing before the recommender call
			// would persist the model without this feedback.
			RecommendationModel onlineRecModel = getOnlineRecommendationModel(context);
			recommender.like(onlineRecModel, smartsModule, data.getColumnList(), data.getChart(), data.getBindingList());
			storeRecModelInProfileStorageService(onlineRecModel, context);
		} catch (LearningException e) {
			LOGGER.error(e.toString());
		}
	}

	/**
	 * Same load, update and store sequence as like, but it records a negative preference.
	 */
	public void dislike(RequestContext context, SmartsModule smartsModule, VisualizationUserActionData data) {
		try {
			RecommendationModel onlineRecModel = getOnlineRecommendationModel(context);
			recommender.dislike(onlineRecModel, smartsModule, data.getColumnList(), data.getChart(),
					data.getBindingList());
			storeRecModelInProfileStorageService(onlineRecModel, context);
		} catch (LearningException e) {
			LOGGER.error(e.toString());
		}
	}

	/**
	 * Same sequence again, recording that the chart was used.
	 */
	public void use(RequestContext context, SmartsModule smartsModule, VisualizationUserActionData data) {
		try {
			RecommendationModel onlineRecModel = getOnlineRecommendationModel(context);
			recommender.use(onlineRecModel, smartsModule, data.getColumnList(), data.getChart(),
					data.getBindingList());
			storeRecModelInProfileStorageService(onlineRecModel, context);
		} catch (LearningException e) {
			LOGGER.error(e.toString());
		}
	}
	
	/**
	 * Applies every use event to one loaded model and stores it once, so three events cost one
	 * load and one store rather than three of each. An empty list still stores the unchanged
	 * model.
	 */
	public void useAll(RequestContext context, SmartsModule smartsModule, List<VisualizationUserActionData> visualizationUserActionData) {
		try {
			RecommendationModel onlineRecModel = getOnlineRecommendationModel(context);
			for(VisualizationUserActionData data : visualizationUserActionData) {
				recommender.use(onlineRecModel, smartsModule, data.getColumnList(), data.getChart(),
						data.getBindingList());
			}
			storeRecModelInProfileStorageService(onlineRecModel, context);
		} catch (LearningException e) {
			LOGGER.error(e.toString());
		}
	}
	
	/**
	 * Deletes the stored model for "online" or "offline"; any other value, including a different
	 * letter case, does nothing. learningType must be non-null.
	 */
	public void purge(RequestContext context, String learningType) {
		BIRestClientConfigInfo clientConfigInfo = SmartsCaRestClientHelper.getConfigFromRequestContext(context);
		RESTClient restClient = RESTClientFactory.getInstance().getClient(SmartsCaRestClientHelper.buildRESTClientConfig(context, clientConfigInfo.headers));
		StorageService ups = new UserProfileStorageService();
		if(learningType.equals("online")) {
			ups.deleteRecModel(restClient, LearningType.ONLINE_LEARNING);
		} else if(learningType.equals("offline")) {
			ups.deleteRecModel(restClient, LearningType.OFFLINE_LEARNING);
		}
			
	}

	/**
	 * Converts the identifiers to dataset and column id pairs first, on the caller's thread, then
	 * applies the same timeout handling as generateRecommendations.
	 */
	public SmartsResult generateRecommendationsFromPair(RequestContext context, SmartsModule smartsModule,
			List<ColumnIdentifier> columnIdentifierList, long timeout, List<String> includedCharts, 
			List<String> excludedCharts, Map<String, IFilter> columnFilterMap) {
		List<Pair<String, String>> datasetAndColumnIDPair = makeDataPairList(columnIdentifierList);
		SmartsResult smartsResult;
		try {
			if (timeout > 0) {
				Future<SmartsResult> future = CompletableFuture
						.supplyAsync(() -> generateRecommendationsFromPair(context, smartsModule, datasetAndColumnIDPair, includedCharts, excludedCharts, columnFilterMap));
				smartsResult = future.get(timeout, TimeUnit.MILLISECONDS);
			} else {
				smartsResult = generateRecommendationsFromPair(context, smartsModule, datasetAndColumnIDPair, includedCharts, excludedCharts, columnFilterMap);
			}
		} catch (TimeoutException e) {
			LOGGER.error("Timed out recommending visualizations", e);
			smartsResult = new SmartsResult(SmartsStatus.RECOMMENDER_TIMEOUT);
		} catch (InterruptedException | ExecutionException e) {
			LOGGER.error("Error recommending visualizations", e);
			smartsResult = new SmartsResult(e);
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		return smartsResult;
	}
	
	/**
	 * Keeps the input order; each ColumnIdentifier becomes a pair of (datasetId, columnId).
	 */
	private List<Pair<String, String>> makeDataPairList(List<ColumnIdentifier> columnIdentifierList){
		List<Pair<String, String>> pairList = new ArrayList<>();
		for (ColumnIdentifier id : columnIdentifierList) {
			pairList.add(new Pair<>(id.datasetId, id.columnId));
		}
		return pairList;
	}

	/**
	 * Reads a client-manager factory stored as a request attribute and creates a manager for this
	 * request. Returns null when the attribute is absent. The unchecked cast assumes the attribute
	 * holds an ObjectCreator of SmartsCaClientManager.
	 */
	private SmartsCaClientManager getSmartsCaClientManager(RequestContext requestContext) {
		ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager");
		if(clientManagerCreator == null)
			return null;
		return clientManagerCreator.create(requestContext);
	}
	
	/**
	 * Returns null when the request has no client-manager factory registered.
	 */
	public CaUserActionRestClient getUserActionClient(RequestContext context) {
		SmartsCaClientManager clinetManager = getSmartsCaClientManager(context);
		if(clinetManager == null) {
			return null;
		}
		return getSmartsCaClientManager(context).getUsersClient();
	}

	/**
	 * Asks the user-profile service client whether learning from usage is enabled. The request
	 * must carry a client-manager factory; callers check for client config before calling this.
	 */
	private boolean canLearnCapabilityPresent(RequestContext requestContext) {
		return getSmartsCaClientManager(requestContext).getUserProfileServiceClient().canLearnFromUsage();
	}

	/**
	 * Fetches the stored user actions under the learning-context key and blocks until they arrive.
	 * Null or empty JSON, an empty list, or a fetch or parse failure all yield null; otherwise the
	 * first profile in the list is returned.
	 */
	public UserProfile getUserProfile(RequestContext context, CaUserActionRestClient userActionClient) {
		if(userActionClient == null) {
			return null;
		}
		UserProfile profile = null;
		if (userActionClient != null) {
			CompletableFuture<String> jsonStrFuture = userActionClient.getUserActionStoredAsyncAsJsonString(VISRECOMMENDERLEARNINGCONTEXT); 
			try {
				String json = jsonStrFuture.get(); 
				if(json == null || json.isEmpty()) {
					//do nothing
				} else {
					List<UserProfile> profiles = CommonJAXBHelper.unmarshalListFromJSON(UserProfile.class, json);
					if(!profiles.isEmpty()) {
						profile = profiles.get(0);
					}
				}
			} catch (JsonDeserializeException | InterruptedException | ExecutionException e) {
				LOGGER.error("Failed to retrieve user profile", e);
			}
		}
		return profile;
	}

	/**
	 * Returns the aggregated learned model when client config is present and learning is enabled.
	 * Otherwise it returns an empty model, so recommendations still run without learning.
	 */
	public RecommendationModel getAggregatedRecommendationModel(RequestContext context) {
		LearningAggregator learningAggregator = new LearningAggregator();
		BIRestClientConfigInfo clientConfigInfo = SmartsCaRestClientHelper.getConfigFromRequestContext(context);
		if(clientConfigInfo != null && canLearnCapabilityPresent(context)) {
			RESTClient restClient = RESTClientFactory.getInstance().getClient(SmartsCaRestClientHelper.buildRESTClientConfig(context, clientConfigInfo.headers));
			return learningAggregator.getLearningAggregation(restClient);
		}
		return new RecommendationModel();
	}

	/**
	 * Loads only the online-learning model, which the feedback methods update. A stored string
	 * that cannot be parsed becomes a LearningException; missing config or disabled learning gives
	 * an empty model, which storeRecModelInProfileStorageService then skips storing when config is
	 * absent.
	 */
	public RecommendationModel getOnlineRecommendationModel(RequestContext context) throws LearningException {
		BIRestClientConfigInfo clientConfigInfo = SmartsCaRestClientHelper.getConfigFromRequestContext(context);
		if(clientConfigInfo != null && canLearnCapabilityPresent(context)) {
			RESTClient restClient = RESTClientFactory.getInstance().getClient(SmartsCaRestClientHelper.buildRESTClientConfig(context, clientConfigInfo.headers));
			UserProfileStorageService ups = new UserProfileStorageService();
			String recModel = ups.getUncompressedRecModel(restClient, LearningType.ONLINE_LEARNING);
			try {
				return RecommendationModelBuilder.fromJsonString(recModel);
			} catch (IOException e) {
				throw new LearningException("Failed to unmarshal rec model");
			}
		}
		return new RecommendationModel();
	}

	/**
	 * Unlike the column-based path, this one always uses the default chart limit and always allows
	 * an extra category. It sets no base filters, aggregations or hidden items.
	 */
	private SmartsResult generateRecommendationsFromPair(RequestContext context, SmartsModule smartsModule,
			List<Pair<String, String>> datasetAndColumnIDPair, List<String> includedCharts, List<String> excludedCharts, Map<String, IFilter> columnFilterMap) {
		SmartsResult smartsResult;
		try {
			/* configure the outputs of the visualization */
			int maxNumOfCharts = maxChartsPerColumn;
			ArrayList<EXTRA_BEHAVIOR> behaviors = new ArrayList<EXTRA_BEHAVIOR>(); 
			behaviors.add(EXTRA_BEHAVIOR.ALLOW_EXTRA_CATEGORY);
			VisualizationParameters parameters = new VisualizationParameters();
			parameters.setColumnFilterMap(columnFilterMap);
			parameters.setExcludedCharts(excludedCharts);
			parameters.setIncludedCharts(includedCharts);
			parameters.setMaxChartsPerColumnCombination(maxNumOfCharts);
			parameters.addBehaviours(behaviors);

			List<IRecommendedVisualization> recommendations = recommender.recommendWithPair(
					getAggregatedRecommendationModel(context), smartsModule, context.productLocale, datasetAndColumnIDPair,
					parameters);
			smartsResult = new SmartsResult(SmartsStatus.OK, recommendations);
		} catch (RecommendationException e) {
			LOGGER.error("Error generating visualization recommendations", e);
			smartsResult = new SmartsResult(e);
		}
		return smartsResult;
	}

	/**
	 * Exposes the wrapped recommender for direct calls such as bind.
	 */
	public IVisualizationRecommender getVisRecommender() {
		return recommender;
	}
	
	public Set<String> getSupportedCharts() {
		return recommender.getSupportedCharts();
	}

}
