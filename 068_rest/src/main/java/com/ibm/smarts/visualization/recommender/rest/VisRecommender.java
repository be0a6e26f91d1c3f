/*
 * Answers visualization recommendation requests. A JSON request is parsed and validated, then
 * resolved to a SMARTS module by id, URI or inline JSON; that module may be rebuilt from a
 * temporary module. The result is either ranked chart recommendations or column-to-slot bindings
 * for a given chart type. One shared instance, obtained through createVisRecommender, holds the
 * recommender built at construction, the persistence provider that loads modules and the module
 * builder used for rebuilds. recommend is the entry point and reports failures as a JSON response
 * carrying a status. Binding may run on the common fork-join pool under a request timeout.
 */
package com.ibm.smarts.visualization.recommender.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.bi.platform.moser.common.generated.metadata.BaseQueryItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.builder.SmartsCaModuleBuilderApiImpl;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.combinations.generator.api.IFilter;
import com.ibm.smarts.combinations.generator.exceptions.ColumnNotFoundException;
import com.ibm.smarts.combinations.generator.util.GeneratorUtils;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.core.api.BaseApi;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.core.InterestingFieldsRecommenderImpl;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.common.util.QuerySubjectUtil;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.InScopeTable;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.system.SmartsSystem;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;
import com.ibm.smarts.visualization.recommender.api.RecommenderFactory;
import com.ibm.smarts.visualization.recommender.api.VisRecommenderSupport;
import com.ibm.smarts.visualization.recommender.exceptions.InitializationException;
import com.ibm.smarts.visualization.recommender.rest.util.ModuleParser;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.SmartsResult;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;
import com.ibm.smarts.visualization.recommender.schema.VisRecommenderRequest;
import com.ibm.smarts.visualization.recommender.schema.VisRecommenderResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisRecommender extends BaseApi implements IVisRecommender, IComponentLifecycle, IManagedLifecycle {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(VisRecommender.class);
	public final Properties config;

	/**
	 * Lifecycle manager built around this instance and handed out by getLifecycleManager.
	 */
	private final LifecycleManager clh;
	/**
	 * Built from the system passed to the constructor, which is cast to SmartsCaSystem, so any
	 * other system type fails construction with a ClassCastException.
	 */
	private final SmartsCaModuleBuilderApiImpl builderImpl;
	/**
	 * Stays null when RecommenderFactory throws InitializationException; recommend then answers
	 * every request with ERROR status.
	 */
	private IVisualizationRecommender recommender;
	/**
	 * Wraps the recommender field as it stands after construction, including a null one.
	 */
	private VisRecommenderSupport visRecommenderSupport;
	
	private SmartsSystem<?> smartsSystem = null;
	private IPersistenceProvider persistenceProvider;
	/**
	 * Shared default options for every module load and rebuild here: no bivariates, labels
	 * excluded.
	 */
	public final static SmartsModuleOptions VIS_REC_DEFAULT_SMARTSMODULE_OPTIONS = new SmartsModuleOptions.SmartsModuleOptionsBuilder().addBivariates(false).excludeLabels(true).build();
	/**
	 * Pool that runs doBind when a request sets a positive timeout.
	 */
	private ExecutorService executorService = ForkJoinPool.commonPool();
	
	/**
	 * Singleton slot filled by the first createVisRecommender call.
	 */
	private static VisRecommender server;
	
	/**
	 * Synchronized so concurrent first calls create one instance; later calls return that instance
	 * and ignore the config and system they pass.
	 */
	public static synchronized VisRecommender createVisRecommender(
			Properties config, SmartsSystem<?> system) {
		if(server == null)
			server = new VisRecommender(config, system);
		
		return server;
	}
	
	private VisRecommender(Properties config, SmartsSystem<?> system) {
		this.config = config;
		smartsSystem = system;
		builderImpl = new SmartsCaModuleBuilderApiImpl((SmartsCaSystem) system);
		// The provider is requested with a null argument; setPersistenceProvider can replace it
		// later.
		persistenceProvider = system.getStoreProvider().getPersistenceProvider(null);
		clh = new LifecycleManager(this);

		try {
			// The interesting-fields recommender is supplied only when the system has a knowledge
			// discovery service; otherwise the factory receives null.
			recommender = RecommenderFactory.createVisualizationRecommender(config, system.getKnowledgeDiscoveryService()!=null?new InterestingFieldsRecommenderImpl(system.getKnowledgeDiscoveryService()):null);
		} catch (InitializationException e) {
			LOGGER.error("Error creating visualization recommender", e);
			recommender = null;
		}
		
		visRecommenderSupport = new VisRecommenderSupport(recommender);
	}
	
	@Override
	public Properties getConfig() {
		return config;
	}
	
	public IPersistenceProvider getPersistenceProvider() {
		return persistenceProvider;
	}
	
	public void setPersistenceProvider(IPersistenceProvider persistenceProvider) {
		this.persistenceProvider = persistenceProvider;
	}
	
	/**
	 * Runs checks in order and returns the JSON of the first failure, or empty when the request
	 * may proceed. At least one of module id, URI or inline module must be non-empty. An original
	 * chart type without a resolved chart type is rejected. Unbound columns are checked only when
	 * there is no original chart type and this is not a getChartInfo call. getChartInfo may not
	 * carry an original chart type, and include and exclude chart lists may not both be non-empty.
	 */
	private Optional<String> validateParameters(
			String[] moduleAccessInfo, 
			VisRecommenderRequest request,
			boolean isGetChartInfo) {
		if (!checkSmartsModule(moduleAccessInfo)) { // check for valid smartsModule parameters
			return Optional.of(new VisRecommenderResponse(SmartsStatus.MISSING_REQUIRED_PARAMETERS).toJSON());
		} else if (request.getOriginalChartType() != null && request.getChartType() == null) {
			return Optional.of(new VisRecommenderResponse(SmartsStatus.UNKNOWN_CHART_TYPE).toJSON());
		} else if (request.getOriginalChartType() == null && !isGetChartInfo && !checkUnboundColumns(request.getUnboundColumns(), request.getChartType())){
			// check for valid unbound columns parameter
			return Optional.of(new VisRecommenderResponse(SmartsStatus.NO_UNBOUND_COLUMNS).toJSON());
		} else if (!checkBoundColumns(request.getBoundColumns())) { // check for valid bound columns parameter
			return Optional.of(new VisRecommenderResponse(SmartsStatus.INVALID_BINDING).toJSON());	
		} else if (isGetChartInfo && request.getOriginalChartType() != null) { // check for valid getChartInfo parameter
			return Optional.of(new VisRecommenderResponse(SmartsStatus.INVALID_GETCHARTINFO).toJSON());
		} else {
			List<String> includedCharts = request.getIncludedCharts();
			List<String> excludedCharts = request.getExcludedCharts();
			if (includedCharts != null && !includedCharts.isEmpty() && excludedCharts != null && !excludedCharts.isEmpty()) {
				return Optional.of(new VisRecommenderResponse(SmartsStatus.INVALID_INCLUSION_EXCLUSION_CHART_LISTS).toJSON());
			}
		}		
		return Optional.empty();
	}
	
	@Override
	public String recommend(RequestContext context, String req, boolean isGetChartInfo){
		try {
			        
			// A null recommender means construction failed, so no request can be served.
			if (recommender == null) return new VisRecommenderResponse(SmartsStatus.ERROR).toJSON();

			VisRecommenderRequest request = VisRecommenderRequest.fromJSON(req);

			if (request == null) {
				return new VisRecommenderResponse(SmartsStatus.JSON_ERROR_IN_INPUT).toJSON();
			}
		
			// Kept in id, URI, inline-JSON order, the same order getSmartsModule uses to pick a
			// source.
			String[] moduleAccessInfo = new String[] {request.getSourceModuleId(), request.getSourceModuleURI(), request.getSourceModule() };
			
			Optional<String> response = validateParameters(moduleAccessInfo, request, isGetChartInfo);
			if(response.isPresent()) return response.get();						
			
			// Every requested column id is passed as a tag to the persistence lookup.
			List<String> columnIdTags = getTags(request);
			SmartsModule smartsModule = getSmartsModule(context, persistenceProvider, moduleAccessInfo[0], moduleAccessInfo[1], moduleAccessInfo[2], columnIdTags, VIS_REC_DEFAULT_SMARTSMODULE_OPTIONS);
			
			// Check for empty/invalid SMARTS module from SCA module id.
			Optional<Module> module = Optional.ofNullable(loadTempModule(request.getTempModule()));
			// Either a stored or inline SMARTS module or a temporary module is enough to continue.
			if (!module.isPresent() && smartsModule == null) {
				return new VisRecommenderResponse(SmartsStatus.SMARTS_MODULE_NOT_FOUND).toJSON();
			}
			
            List<ItemType> hiddenItems = new ArrayList<>();
			// A shaped module, or a loaded module that is not done, is rebuilt only when a
			// temporary module exists. The rebuild uses an analysis scope limited to the requested
			// columns, and createAnalysisScope fills hiddenItems as a side effect. Without a
			// temporary module the loaded module is used as is.
			if(request.isShapedModule() || !SmartsModuleUtil.isDone(smartsModule)) {
				if(module.isPresent()) {
					ModuleInfo moduleInfo = new ModuleInfo(null, module.get(), true);
					SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);
					try {
			            AnalysisScope as = createAnalysisScope(request, module.get(), hiddenItems);
						smartsModule = builderImpl.createSmartsModule(context, moduleInfo, smartsModuleInfo, as, null, VIS_REC_DEFAULT_SMARTSMODULE_OPTIONS);
					} catch (SmartsBuilderException e) {
						return new VisRecommenderResponse(e).toJSON();
					}
				}
			}
			
			setModuleURIContextAttribute(context, request);
			List<String> hiddenIds = VisRecommenderUtils.getHiddenIdsFromItems(hiddenItems);

            // Throws ColumnNotFoundException for an unknown unbound column, which the catch below
            // maps to INVALID_COLUMN.
            validateUnboundColumns(request, smartsModule, hiddenIds);            
            // Hidden columns are left out of the join check; with ids [a, h, b] and h hidden, the
            // check sees [a, b].
            List<String> requestedColumnIds = request.getColumns() != null ? request.getColumns().stream().flatMap(c -> c.getId().stream()).filter(c -> !hiddenIds.contains(c)).collect(Collectors.toList()) : Collections.emptyList();
            // The join check runs only for requests not marked join-safe that name two or more
            // visible columns, outside getChartInfo, and only when no dataset of the module is a
            // dimension. The join graph comes from the temporary module id when present, else the
            // source module id. A missing graph is treated the same as columns that do not join.
            if(!request.getIsJoinSafe() && requestedColumnIds.size() > 1 && !isGetChartInfo
                    && smartsModule.getDatasets().stream().noneMatch(com.ibm.smarts.schema.util.SmartsModuleUtil::isDimension)) {
                Optional<JoinGraph> joinGraphOptional = SmartsModuleUtil.getJoinGraph(context, request.getTempModuleId() != null ? request.getTempModuleId() : request.getSourceModuleId());
                if(!joinGraphOptional.isPresent() || !SmartsModuleUtil.isJoinedGraph(joinGraphOptional.get(), requestedColumnIds)) {
                    return new VisRecommenderResponse(SmartsStatus.COLUMNS_NOT_FROM_SAME_OR_JOINED_DATASET).toJSON();
                }
            }

			Map<String, IFilter> columnFilterMap = new HashMap<>();
			// Column filters exist only for temporary modules; otherwise an empty map is passed
			// on.
			if (module.isPresent()) {
				columnFilterMap = ModuleParser.buildColumnFilterMap(module.get());
			}

			// No chart type means free recommendation; a chart type means binding columns into
			// that chart.
			if (request.getChartType() == null || request.getChartType().isEmpty()) {
				return generateRecommendations(context, smartsModule, columnFilterMap, request, hiddenItems);
			} else {
				return bindVisualization(smartsModule, columnFilterMap, context, request, hiddenItems);
			}
		} catch (ColumnNotFoundException e) {
			LOGGER.error("Invalid column. " + e.getMessage());
			return new VisRecommenderResponse(SmartsStatus.INVALID_COLUMN).toJSON();
		} catch (Exception e) {
			LOGGER.error("Error generating visualization recommendations", e);
			return new VisRecommenderResponse(SmartsStatus.ERROR).toJSON();
		}
	}

    /**
     * Ids come from the first id of each unbound column, with hidden ones removed. The result of
     * toUniqueDatasetIDS is not used; the call matters for the ColumnNotFoundException it can
     * raise.
     */
    private void validateUnboundColumns(VisRecommenderRequest request, SmartsModule smartsModule, List<String> hiddenIds)
            throws ColumnNotFoundException {
        List<String> unboundColumnIds = request.getUnboundColumns() != null ? 
                request.getUnboundColumns().stream().map(VisColumn::getFirst).filter(c -> !hiddenIds.contains(c)).collect(Collectors.toList()) : 
                Collections.emptyList();
        GeneratorUtils.toUniqueDatasetIDS(new HashSet<>(unboundColumnIds), smartsModule);
    }

    /**
     * Builds a scope of tables and fields for the module rebuild, and appends to the caller's
     * hiddenItems every hidden item whose id is requested. Example: requested ids {Sales.Revenue}
     * and subject Sales with visible Revenue and Cost yield one in-scope table, Sales, with field
     * Revenue. Tables with no requested visible field are skipped. The method returns null when no
     * table matched, and the builder then receives no scope.
     */
    private AnalysisScope createAnalysisScope(VisRecommenderRequest request, Module module, List<ItemType> hiddenItems) {
        AnalysisScope as = null;
        Set<String> columnIds = new HashSet<>();
        // All ids of each column count, not only the first.
        for(VisColumn visColumn : request.getColumns()) {
            for(String idForExpression : visColumn.getId()) {
                columnIds.add(idForExpression);
            }
        }
        List<InScopeTable> inTables = new ArrayList<>();
        for(QuerySubject qs : module.getQuerySubject()) {
            InScopeTable inTable = new InScopeTable();
            List<ItemType> visibleItemsToConsider = new ArrayList<ItemType>();
            List<ItemType> allHiddenItems = new ArrayList<ItemType>();
            // Fills both lists: visible items go in the first and hidden ones in the second.
            QuerySubjectUtil.getAllItems(visibleItemsToConsider, allHiddenItems, qs.getItem(), false);
            // Hidden items are matched by query item id, else by named set id; items with neither
            // never match.
            hiddenItems.addAll(allHiddenItems.stream().filter(c -> {
                if(c.getQueryItem() != null)
                    return columnIds.contains(c.getQueryItem().getIdForExpression());
                else if (c.getNamedSet() != null)
                    return columnIds.contains(c.getNamedSet().getIdForExpression());   
                else
                    return false;
            }).collect(Collectors.toList()));
            for(ItemType item : visibleItemsToConsider) {
                String idForExpr = getApplicableIdForExpression(item);
                if(columnIds.contains(idForExpr)) {
                    inTable.getInScopeFieldIDs().add(idForExpr);
                }
            }
            
            if(!inTable.getInScopeFieldIDs().isEmpty()) {
                inTable.setTableID(qs.getIdForExpression());
                inTables.add(inTable);
            }
        }
        if(!inTables.isEmpty()) {
            as = new AnalysisScope();
            as.getInScopeTables().addAll(inTables);
        }
        
        return as;
    }
	
	/**
	 * Prefers the query item over the named set and reads either one through BaseQueryItemType;
	 * returns null when the item has neither.
	 */
	private String getApplicableIdForExpression(ItemType item) {
		Object o = item.getQueryItem() != null ? item.getQueryItem() : item.getNamedSet();
		return o != null  ? ((BaseQueryItemType)o).getIdForExpression() : null;
	}

	@Override
	public Set<String> getSupportedCharts() {
		return visRecommenderSupport.getSupportedCharts();
	}

	
	/**
	 * Flattens every id of every requested column into one list; null columns yield an empty list.
	 */
	private List<String> getTags(VisRecommenderRequest request) {
		List<String> allTags = new ArrayList<>();
		appendTags(request.getColumns(), allTags);
		return allTags;
	}
	
	private void appendTags(List<VisColumn> visColumns, List<String> allTags){
		
    	if (visColumns == null) {
    		return;
    	}
		
    	for (VisColumn visColumn : visColumns) {
    		allTags.addAll(visColumn.getId());
		}
	}
	
	/**
	 * A null string yields null, which recommend reads as no temporary module. A parse failure
	 * throws IOException, which recommend's generic catch turns into ERROR.
	 */
	private Module loadTempModule(String tempModule) throws IOException {
		if(tempModule != null) {
			JSONObject tempModuleJson = JSONObject.parse(tempModule);
			return Module.fromJSON(tempModuleJson, new ObjectFactory());
		}
		return null;
	}
	
	/**
	 * Takes the module id from the request, or else extracts it from the source URI. When an id
	 * results, it stores the built module URI path in the request context. Otherwise the context
	 * is left untouched.
	 */
	private void setModuleURIContextAttribute(RequestContext context, VisRecommenderRequest request) {
		String moduleId = request.getSourceModuleId();
		
		if (moduleId == null || moduleId.isEmpty()){
			String sourceModuleURI = request.getSourceModuleURI();
			if (null != sourceModuleURI && !sourceModuleURI.isEmpty()) {
				moduleId = SmartsCaCoreHelper.extractSmartsModuleId(sourceModuleURI);
			}
		}
		
		if (moduleId != null && !moduleId.isEmpty()){
			String moduleUri = SmartsCaCoreHelper.buildModuleUriPath(moduleId);			
			context.setAttribute("com.ibm.smarts.common.rest.moduleUri", moduleUri);
		}
	}

	/**
	 * Keeps one chart per label, the highest scoring, then sorts by score descending and rank
	 * ascending on ties. Example: A at 0.9, A at 0.5 and B at 0.7 give [A 0.9, B 0.7].
	 * Optional::get cannot fail because groupingBy creates a group only for a label that has at
	 * least one chart.
	 */
	private List<IRecommendedVisualization> filterDuplicateCharts(List<? extends IRecommendedVisualization> in) {

		// for every label remove all but max-score-charts
		Collection<? extends IRecommendedVisualization> filtered = in.stream()
				.collect(Collectors.groupingBy(IRecommendedVisualization::getLabel,
						Collectors.collectingAndThen(
								Collectors.maxBy(Comparator.comparingDouble(IRecommendedVisualization::getScore)), Optional::get)))
				.values();

		// sort by score DESC, rank ASC
		return filtered.stream()
				.sorted(Comparator.comparingDouble(IRecommendedVisualization::getScore).reversed()
						.thenComparing((Function<? super IRecommendedVisualization, ? extends Integer>) IRecommendedVisualization::getRank))
				.collect(Collectors.toList());

	}

	private String generateRecommendations(RequestContext context, SmartsModule smartsModule, Map<String, IFilter> columnFilterMap, VisRecommenderRequest request, List<ItemType> hiddenItems) {
		
		// All request options are forwarded; a non-OK status is returned as the whole response.
		SmartsResult smartsResult = visRecommenderSupport.generateRecommendations(context, smartsModule, request.getColumns(), request.getTimeout(), request.getNumResults(), request.getIncludedCharts(), request.getExcludedCharts(),
				columnFilterMap, request.getFilters(), request.getExtraBehaviors(), hiddenItems);
		if (smartsResult.getSmartsStatus() != SmartsStatus.OK) return new VisRecommenderResponse(smartsResult.getSmartsStatus()).toJSON();
		List<? extends IRecommendedVisualization> recommendations = smartsResult.getRecommendations();
		if (request.getOneChartPerType()) recommendations = filterDuplicateCharts(recommendations);
		// A positive numResults smaller than the list trims it. Example: 3 of 10 keeps the first 3
		// in score order. Zero or negative values, or values at least the list size, keep all.
		if (request.getNumResults() > 0
				&& request.getNumResults() < recommendations.size()) {
			recommendations = recommendations.subList(0,
					request.getNumResults());
		}

		// With no recommendations a single List chart is returned instead of an empty answer. Each
		// requested column is carried over with its ids and "ANY".
		if (recommendations == null || recommendations.isEmpty()) {

			List<VisColumn> valueColumns = request.getColumns() != null
					? request.getColumns().stream()
							.map(column -> new VisColumn(column.getId(), "ANY", null, Collections.emptySet()))
							.collect(Collectors.toList())
					: null;

			VisRecommendation visRecommendation = new VisRecommendation(
					"List", "", "", null, valueColumns, 0);
			
			return new VisRecommenderResponse(visRecommendation).toJSON();
		}
		
		return new VisRecommenderResponse(recommendations).toJSON();
	}

	/**
	 * At least one bound or unbound column is required. The recommendation model is fetched on the
	 * calling thread before any asynchronous work. A positive timeout, in milliseconds, runs
	 * doBind on the executor and waits that long; zero or less runs it inline.
	 */
	private String bindVisualization(SmartsModule smartsModule, Map<String, IFilter> columnFilterMap, RequestContext context,
			VisRecommenderRequest request, List<ItemType> hiddenItems) {

		List<VisColumn> boundColumns = request.getBoundColumns();
		List<VisColumn> unboundColumns = request.getUnboundColumns();
		long timeout = request.getTimeout();
		
 		boolean noBoundColumns = boundColumns == null || boundColumns.isEmpty();
		boolean noUnboundColumns = unboundColumns == null || unboundColumns.isEmpty();
		if (noBoundColumns && noUnboundColumns) {
            return new VisRecommenderResponse(SmartsStatus.NO_COLUMNS).toJSON();
		}
        RecommendationModel recommendationModel = visRecommenderSupport.getAggregatedRecommendationModel(context);

        VisRecommenderResponse result;
        try {
			if (timeout>0) {
				Future<VisRecommenderResponse> future = CompletableFuture.supplyAsync(() -> doBind(recommendationModel, smartsModule, columnFilterMap, context, request, hiddenItems), executorService);
	        	result = future.get(timeout, TimeUnit.MILLISECONDS);
			} else {
				result = doBind(recommendationModel, smartsModule, columnFilterMap, context, request, hiddenItems);
			}
		} catch (Exception e) {
			LOGGER.error("Timed out binding visualization columns", e); 
			result =  new VisRecommenderResponse(SmartsStatus.RECOMMENDER_TIMEOUT);
		}
        
        return result.toJSON();
	}

	/**
	 * Turns bound columns into id-slot bindings and flattens the ids of unbound columns; either
	 * list stays null when absent. Asks the recommender for bindings to the requested chart type
	 * and wraps each one as a recommendation carrying that chart type. Any exception yields an
	 * ERROR response rather than propagating.
	 */
	private VisRecommenderResponse doBind(RecommendationModel recommendationModel, SmartsModule smartsModule,
			Map<String, IFilter> filters, RequestContext context, VisRecommenderRequest request, List<ItemType> hiddenItems) {

		String chartType = request.getChartType();
		String originalChartType = request.getOriginalChartType();
		List<VisColumn> boundColumns = request.getBoundColumns();
		List<VisColumn> unboundColumns = request.getUnboundColumns();
		int numResults = request.getNumResults();
		boolean allowBindingsWithWarnings = request.getAllowBindingsWithWarnings();
		
        List<Binding> columnBindings = boundColumns != null ? boundColumns.stream()
                .map(col -> new Binding(col.getId(), col.getSlot()))
                .collect(Collectors.toList()) : null;

        List<String> unboundColumnsIds = unboundColumns != null ? unboundColumns.stream().flatMap(c -> c.getId().stream()).collect(Collectors.toList()) : null;

        VisRecommenderResponse result;
		
        try {
            List<IBindingResult> bindings = recommender.bind(recommendationModel, smartsModule, context.productLocale, chartType, originalChartType, columnBindings, unboundColumnsIds, filters, allowBindingsWithWarnings, hiddenItems);

            List<VisRecommendation> recommendations = bindings.stream()
                    .map(b -> new VisRecommendation(chartType, b.getNaturalLanguageLabel(), b.getNaturalLanguageTitle(), b.getNaturalLanguageDescription(), b.getBinding().stream().map(VisColumn::new).collect(Collectors.toList()), b.getUnbindableColumns(), b.isMandatorySlotsMissing()))
                    .collect(Collectors.toList());

            result = new VisRecommenderResponse(SmartsStatus.OK);
            // Duplicates are removed by VisRecommendation equality before trimming, so numResults
            // counts distinct results.
            recommendations = recommendations.stream().distinct().collect(Collectors.toList());
            if (numResults > 0 && numResults < recommendations.size()) {
	            recommendations = recommendations.subList(0, numResults);
            }
            result.setRecommendations(recommendations );
        } catch (Exception e) {
        	LOGGER.error("Error binding visualization columns", e); 
            result = new VisRecommenderResponse(SmartsStatus.ERROR);
        }
        
        return result;
	}

	/**
	 * True as soon as any one entry is non-null and non-empty.
	 */
	private boolean checkSmartsModule(String[] params) {
		for (String param : params) {
			if (param != null && !param.isEmpty()) return true;
		}
		return false;
	}

	/**
	 * Passes when no chart type is given, since unbound columns matter only for binding, or when
	 * at least one unbound column exists.
	 */
	private boolean checkUnboundColumns(List<VisColumn> unboundColumns, String chartType) {
		return chartType == null || chartType.isEmpty() || (unboundColumns != null && !unboundColumns.isEmpty());
	}

	/**
	 * Every bound column needs a non-empty id list and a non-empty slot; null or empty lists pass.
	 */
	private boolean checkBoundColumns(List<VisColumn> boundColumns) {
		if (boundColumns != null && !boundColumns.isEmpty()) {
			return boundColumns.stream().allMatch(c -> c.getId() != null && !c.getId().isEmpty() && c.getSlot() != null && !c.getSlot().isEmpty());			
		}
		return true;
	}

	/**
	 * Expects JSON shaped like {"data":[{"smartsData":"..."}]} and returns the text of smartsData
	 * from the first element of data. Returns the input unchanged when it is unreadable or data or
	 * smartsData is missing. Jackson's textValue gives null when smartsData is not a string.
	 */
	String getSmartsModuleFromSmartsData(String smartsModule)  {
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode node = mapper.readTree(smartsModule).get("data");
			if (node != null) {
				JsonNode element = node.elements().next();
				if(element != null) {
					JsonNode data = element.get("smartsData");
				if (data != null) {
					return data.textValue();
					}
				}
			}
		} catch (IOException e) {
			//bad input - will return parameter back to caller
		}
		return smartsModule;
	}

	/**
	 * Same lookup as getSmartsModuleFromSmartsData, but returns the text of physicalAnalytics from
	 * the first element of data.
	 */
	String getSmartsModuleFromPhysicalAnalytics(String smartsModule)  {
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode node = mapper.readTree(smartsModule).get("data");
			if (node != null) {
				JsonNode element = node.elements().next();
				if(element != null) {
					JsonNode phy = element.get("physicalAnalytics");
				if (phy != null) {
					return phy.textValue();
					}
				}
			}
		} catch (IOException e) {
			//bad input - will return parameter back to caller
		}
		return smartsModule;
	}

	/**
	 * Tries the module id first, then the URI, then inline JSON, using the first that is not
	 * blank. Blank follows StringUtils.isBlank, so whitespace-only values count as absent. Such a
	 * value passes validateParameters, which only checks for empty strings, yet yields null here.
	 * Returns null when all three are blank.
	 */
	private static SmartsModule getSmartsModule(RequestContext requestContext, IPersistenceProvider persistenceProvider,
			String moduleId, String moduleURI, String smartsModuleJSON, List<String> columnIdTags,
			SmartsModuleOptions smartsModuleOptions) {
		
		SmartsModule smartsModule = null;
		
		if (!StringUtils.isBlank(moduleId)) {
			smartsModule = getSmartsModuleById(requestContext, persistenceProvider, moduleId, columnIdTags, smartsModuleOptions);
		} else if (!StringUtils.isBlank(moduleURI)) {
			smartsModule = getSmartsModuleByUri(requestContext, persistenceProvider, moduleURI, columnIdTags, smartsModuleOptions);
		} else if (!StringUtils.isBlank(smartsModuleJSON)) {
			smartsModule = CommonJAXBHelper.unmarshalFromJSON(SmartsModule.class, smartsModuleJSON);
		}
		
		return smartsModule;
	}

	/**
	 * Extracts the id from the URI and loads it exactly as a direct id would be.
	 */
	private static SmartsModule getSmartsModuleByUri(RequestContext requestContext, IPersistenceProvider persistenceProvider, String moduleURI,
			List<String> columnIdTags, SmartsModuleOptions smartsModuleOptions) {
		
		String smartsModuleId = SmartsCaCoreHelper.extractModuleId(moduleURI);
		return getSmartsModuleById(requestContext, persistenceProvider, smartsModuleId, columnIdTags, smartsModuleOptions);
	}

	/**
	 * Null options fall back to the defaults and a null record yields null. A not-found response
	 * is logged and also yields null, which recommend can report as SMARTS_MODULE_NOT_FOUND. Any
	 * other response failure is rethrown as InternalException.
	 */
	static SmartsModule getSmartsModuleById(RequestContext requestContext, IPersistenceProvider persistenceProvider, String moduleId,
			List<String> columnIdTags, SmartsModuleOptions smartsModuleOptions) {
		
		SmartsModule smartsModule = null;
		if (smartsModuleOptions == null) {
			smartsModuleOptions = VIS_REC_DEFAULT_SMARTSMODULE_OPTIONS;
		}
		try {
			IRecord<SmartsModule> record = persistenceProvider.get(requestContext, moduleId, columnIdTags, smartsModuleOptions);
			smartsModule = (null != record ) ? record.getRecord() : null;
		} catch(JaxRs20Exceptions.ResponseProcessingException e) {
			if(e.getResponse().getStatus() == Response.Status.NOT_FOUND.getStatusCode()) {
				LOGGER.warn("SmartsModule [{}] was not found.", moduleId);
				return null;
			}
			throw new InternalException(e, "Failed to get SmartsModule response from persistenceProvider.", new Object[0]);
		}
		
		return smartsModule;
	}
	
	public ILifecycleManager getLifecycleManager() {
		return clh;
	}

	/**
	 * Lifecycle hooks only log; all setup happens in the constructor.
	 */
	public void initialize(RequestContext rc) {
		LOGGER.info("<TCL> Component initialize visualization recommender");
	}

	public void shutDown(RequestContext rc) {
		LOGGER.info("<TCL> Component shutdown visualization recommender");
	}
	
}
