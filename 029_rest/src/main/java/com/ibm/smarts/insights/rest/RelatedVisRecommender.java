/*
 * Answers two requests, one for related visualizations and one for related columns, over a data
 * module given by id, URI, inline JSON or a temporary module. Both entry points take the same
 * path: validate the request, load the temporary or source module, shrink it to the columns
 * joinable with the requested ones, and resolve a SmartsModule. When the request is shaped or that
 * SmartsModule is not done, they rebuild a shallow bivariate-only one, then pass a payload and
 * parameters to an advisor. The request context is shared state: setContextAttribute writes a
 * module URI into it before module data is fetched with that context. Inside each entry point,
 * exceptions are caught and turned into a response with a status code instead of being thrown.
 */
package com.ibm.smarts.insights.rest;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.builder.SmartsCaModuleBuilderApiImpl;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.relatedvisualizations.util.RelatedVisualizationAdvisor;
import com.ibm.smarts.relatedvisualizations.util.RelatedVisualizationContentRecommender;
import com.ibm.smarts.relatedvisualizations.util.RelatedVisualizationParameters;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.provider.IUserActionStore;
import com.ibm.smarts.useractions.actions.VisualizationPayload;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;
import com.ibm.smarts.visualization.recommender.api.RecommenderFactory;
import com.ibm.smarts.visualization.recommender.api.VisRecommenderSupport;
import com.ibm.smarts.visualization.recommender.exceptions.InitializationException;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelatedVisRecommender implements IRelatedVisRecommender {

	private static final Logger LOGGER = LoggerFactory.getLogger(RelatedVisRecommender.class);

	/**
	 * Used only to rebuild the shallow SmartsModule when the stored one is not done or the module
	 * is shaped.
	 */
	private final SmartsCaModuleBuilderApiImpl builderImpl;
	/**
	 * Null when the recommender factory failed during construction, and both entry points then
	 * answer ERROR without doing any work.
	 */
	private VisRecommenderSupport visRecommenderSupport;
	private IStoreProvider storeProvider;
	private InterestingFieldsRecommender fieldRecommender;

	public RelatedVisRecommender(SmartsCaSystem system,
			Properties config, IStoreProvider storeProvider, InterestingFieldsRecommender fieldRecommender) {
		// An InitializationException is logged and absorbed, so construction still succeeds and
		// the failure shows up only as later ERROR responses.
		try {
			IVisualizationRecommender recommender = RecommenderFactory.createVisualizationRecommender(config);
			this.visRecommenderSupport = new VisRecommenderSupport(recommender);
		} catch (InitializationException e) {
			LOGGER.error("Error creating visualization recommender", e);
			visRecommenderSupport = null;
		}
		this.storeProvider = storeProvider;
		this.fieldRecommender = fieldRecommender;
		builderImpl = new SmartsCaModuleBuilderApiImpl(system);
	}

	@Override
	public RelatedVisResponse suggestRelatedVisualizations(RequestContext context, RelatedVisRequest request) {
		try {
			// This is checked before the request, so a missing recommender reports ERROR even when
			// the request is null.
			if (visRecommenderSupport == null) {
				return new RelatedVisResponse(SmartsStatus.ERROR);
			}

			if (request == null) {
				return new RelatedVisResponse(SmartsStatus.JSON_ERROR_IN_INPUT);
			}

			// When checkSmartsModule rejects the source id, URI and inline module, the reply is
			// MISSING_REQUIRED_PARAMETERS.
			if (!InsightsUtils.checkSmartsModule(request.getSourceModuleId(), request.getSourceModuleURI(),
					request.getSourceModule())) {
				return new RelatedVisResponse(SmartsStatus.MISSING_REQUIRED_PARAMETERS);
			}

			// loadTempModule may return null, which becomes an empty Optional. An IOException from
			// parsing the temporary module reaches the outer catch and gives ERROR.
			Optional<Module> module = Optional.ofNullable(
					loadTempModule(context, request.getTempModule(), request.getSourceModuleId(), request.getSourceModule()));
			// Use join column from temp model to shrink wrap requested columns
			module = shrinkWrapToJoinable(context, module, request);

			Instant startGetSmartsModule = Instant.now();
			// Gets both the source identifiers and the possibly shrunk module, so the resolved
			// SmartsModule can come from either.
			SmartsModule smartsModule = InsightsUtils.getSmartsModule(storeProvider.getPersistenceProvider(null),
					context, request.getSourceModuleId(), request.getSourceModuleURI(), request.getSourceModule(), module,
					InsightsUtils.INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS);
			LOGGER.info(String.format("getSmartsModule in suggestRelatedVisualizations takes [%s] ms", Duration.between(startGetSmartsModule, Instant.now()).toMillis()));
			// The reply is not-found only when both are missing. Either one alone lets processing
			// continue.
			if (!module.isPresent() && (smartsModule == null)) {
				return new RelatedVisResponse(SmartsStatus.SMARTS_MODULE_NOT_FOUND);
			}

			if (request.isShapedModule() || !SmartsModuleUtil.isDone(smartsModule)) {
				// build a shallow model with just bivariates
				Instant startShallow = Instant.now();
				// Without a module nothing is rebuilt, and the SmartsModule from getSmartsModule
				// is used as it is. The existing SmartsModule goes in as SmartsModuleInfo, and a
				// builder failure becomes an ERROR reply carrying the exception message.
				if (module.isPresent()) {
					ModuleInfo moduleInfo = new ModuleInfo(null, module.get(), true);
					SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);
					SmartsModuleOptions smartsModuleOptions = SmartsModuleUtil.createSmartsModuleOptionsWithBivariates();
					try {
						smartsModule = builderImpl.createSmartsModule(context, moduleInfo, smartsModuleInfo, null, null, smartsModuleOptions);
					} catch (SmartsBuilderException e) {
						return new RelatedVisResponse(e);
					}
				}
				LOGGER.info(String.format("SmartsModuleBuilder in suggestRelatedColumns takes [%s] ms", Duration.between(startShallow, Instant.now()).toMillis()));
			}

			// Points the context at the SmartsModule actually in use, which can differ from the
			// source module set earlier by loadTempModule.
			setContextAttribute(context, smartsModule.getId());

			String chartType = request.getChartType();
			// Bound columns win, and unbound ones are used only when none are bound. For example,
			// [x bound, y unbound] gives [x], while [y unbound] gives [y]. Null columns reach the
			// payload as an empty list.
			List<VisColumn> columns = request.getBoundColumns();
			if (columns == null || columns.isEmpty()) {
				columns = request.getUnboundColumns();
			}
			VisualizationPayload visPayload = new VisualizationPayload(chartType, columns != null ? columns : new ArrayList<>());

			// The fifth argument is false here and true in suggestRelatedColumns. The chart
			// include, exclude and supported lists come straight from the request.
			RelatedVisualizationParameters params = new RelatedVisualizationParameters(request.getTimeout(),
					request.getOneChartPerType(), request.getNumResults(), request.getContinuationToken(), false,
					request.getSupportedChartTypes(), request.getIncludedCharts(), request.getExcludedCharts(), Collections.<String>emptySet());
			params.filters = request.getFilters();

			// Joinable columns are looked up under tempModuleId when it is non-null, otherwise
			// under sourceModuleId.
			params.setJoinableColumnIds(getJoinableColumnsByVisColumn(context,
					request.getTempModuleId() != null ? request.getTempModuleId() : request.getSourceModuleId(), columns));

			RelatedVisualizationContentRecommender advisor = new RelatedVisualizationContentRecommender(fieldRecommender,
					visRecommenderSupport.getVisRecommender());

			Instant startSuggest = Instant.now();
			List<VisRecommendation> recommendations = advisor.suggestRelated(context, visPayload, smartsModule, params);
			LOGGER.info(String.format("suggestRelated in suggestRelatedVisualizations takes [%s] ms", Duration.between(startSuggest, Instant.now()).toMillis()));

			// The status is OK when the advisor reports the SmartsModule ready and
			// SMARTS_MODULE_NOT_READY otherwise. In both cases the details text is OK's, and the
			// recommendations and token are returned.
			return new RelatedVisResponse(advisor.isSmartsModuleReady() ?
					SmartsStatus.OK.getValue() :
					SmartsStatus.SMARTS_MODULE_NOT_READY.getValue(),
					SmartsStatus.OK.getDetails(),
					recommendations,
					advisor.getContinuationToken());
		} catch (Exception e) {
			LOGGER.error("Error generating related visualizations", e);
			return new RelatedVisResponse(SmartsStatus.ERROR);
		}
	}

	/**
	 * Get the precomputed joinable columns for the ids of the given columns
	 *
	 * @param requestContext
	 * @param effectiveModuleId
	 * @param columns
	 * @return joinable column ids by column id
	 */
	private Map<String, Set<String>> getJoinableColumnsByVisColumn(RequestContext requestContext, String effectiveModuleId, List<VisColumn> columns) {
		// A VisColumn can carry several ids, and all are appended with duplicates kept, so columns
		// [a,b] and [b] give [a,b,b]. A null column list gives an empty id list.
		List<String> columnIds = new ArrayList<>();

		for (VisColumn visColumn: columns != null ? columns : Collections.<VisColumn>emptyList()) {
			columnIds.addAll(visColumn.getId());
		}

		return SmartsModuleUtil.getJoinableColumns(requestContext, effectiveModuleId, columnIds);
	}

	/**
	 * Given a column id (expressionId) find the column.
	 *
	 * @param ds
	 *            dataset to search
	 * @param columnId
	 *            column id (expressionID) to find
	 *  @return the ColumnInfo or null if not found
	 */
	private static ColumnInfo findColumnInfo(DatasetInfo ds, String columnId) {
		// Linear scan over the flattened columns in which the first column whose expression id
		// equals columnId wins.
		for (ColumnInfo ci : com.ibm.smarts.schema.util.SmartsModuleUtil.getFlattenedColumns(ds)) {
			if (ci.getIdForExpression().equals(columnId)) {
				return ci;
			}
		}
		return null;
	}

	/**
	 * Retrieve the dataset id for the given column id
	 *
	 * @param smartsModule
	 *            - The smartsModule
	 * @param columnId
	 *            - ID of VisColumn
	 * @return dataset ID of dataset which has column id field or null if no match
	 */
	private String findDatasetIdFromColumnIdForExpr(SmartsModule smartsModule, String columnId) {
		// Datasets are tried in order, and the first one holding the column supplies the id.
		for (DatasetInfo ds : smartsModule.getDatasets()) {
			ColumnInfo ci = findColumnInfo(ds, columnId);
			if (ci != null)
				return ds.getId();
		}
		return null;
	}

	/**
	 * Retrieve the dataset ids for the ids of the given columns
	 *
	 * @param columns
	 *            - List of VisColumns
	 * @param smartsModule
	 *            - The smartsModule
	 * @return set of dataset ids
	 */
	public Set<String> getInputTables(List<VisColumn> columns, SmartsModule smartsModule) {
		// The set removes repeated datasets, so three columns from one dataset give one entry. A
		// column id found in no dataset adds null to the set.
		Set<String> inputTables = new HashSet<>();
		for (VisColumn column : columns) {
			for (String colId : column.getId()) {
				inputTables.add(findDatasetIdFromColumnIdForExpr(smartsModule, colId));
			}
		}
		return inputTables;
	}

	private Optional<Module> shrinkWrapToJoinable(RequestContext requestContext, Optional<Module> module, RelatedVisRequest request) {
		// A blank tempModuleId falls back to sourceModuleId. A shaped request without one is only
		// logged, not rejected.
		String effectiveModuleId = request.getTempModuleId();
		if(StringUtils.isBlank(effectiveModuleId)) {
			if(request.isShapedModule()) {
				LOGGER.error("Missing tempModuleId parameter. The tempModuleId must be provided when shapedModule is set to true.");
			}
			// we do not have a temp model, so we can use the source model
			effectiveModuleId = request.getSourceModuleId();
		}

		// Ids are flattened across all columns and deduplicated, e.g. columns with ids [a,b] and
		// [b,c] give [a,b,c]. A null column list gives null.
		List<String> columnIds = request.getColumns() == null ? null : request.getColumns().stream()
				.map(VisColumn::getId)
				.flatMap(id -> id.stream())
				.distinct()
				.collect(Collectors.toList());

		// Delegates to the shared variant below, with the ids flattened above.
		return shrinkWrapToJoinable(requestContext, effectiveModuleId, module, columnIds);
	}

	/**
	 * Overload for column requests, whose columns are already plain id strings and are passed on
	 * as given, without deduplication.
	 */
	private Optional<Module> shrinkWrapToJoinable(RequestContext requestContext, Optional<Module> module, RelatedColRequest request) {
		String effectiveModuleId = request.getTempModuleId();
		if(StringUtils.isBlank(effectiveModuleId)) {
			if(request.isShapedModule()) {
				LOGGER.error("Missing tempModuleId parameter. The tempModuleId must be provided when shapedModule is set to true.");
			}
			// we do not have a temp model, so we can use the source model
			effectiveModuleId = request.getSourceModuleId();
		}

		List<String> columnIds = request.getColumns();

		return shrinkWrapToJoinable(requestContext, effectiveModuleId, module, columnIds);
	}

	private Optional<Module> shrinkWrapToJoinable(RequestContext requestContext, String moduleId, Optional<Module> module, List<String> columnIds) {

		// The module is shrunk only when it is present and at least one column id is given. If
		// shrinking throws IllegalArgumentException, the error is logged and the unshrunk module
		// is returned. In every other case the input module comes back unchanged.
		if(module.isPresent() && columnIds != null && !columnIds.isEmpty()) {
			try {
				Module shrinkedModule = SmartsModuleUtil.shrinkWrapModuleColumnInput(requestContext, moduleId,
						module.get(), columnIds);
				return Optional.of(shrinkedModule);
			} catch (IllegalArgumentException e) {
				if (LOGGER.isWarnEnabled())
					LOGGER.error("Cannot retrieve connected join graph for given input ", e);
			}
		} else {
			// getting the join graph for the whole model if we didn't do the shrink wrapping
			SmartsModuleUtil.getJoinGraph(requestContext, moduleId);
		}
		return module;
	}


	private Module loadTempModule(RequestContext context, String tempModule, String sourceModuleId, String sourceModuleJSON)
			throws IOException {

		// Order of precedence: inline temporary module JSON is parsed and returned directly
		// without touching the context. Next comes a non-empty source id, then the id inside
		// inline source SmartsModule JSON. If none is given, the context is left as it was and
		// getModule is still called.
		if(tempModule != null) {
			// A parse failure surfaces as IOException to the caller's catch.
			JSONObject tempModuleJson = JSONObject.parse(tempModule);
			return Module.fromJSON(tempModuleJson, new ObjectFactory());
		}

		if (sourceModuleId != null && !sourceModuleId.isEmpty()) {
			// set context attribute according to sourceModuleId
			setContextAttribute(context, sourceModuleId);
		} else if (sourceModuleJSON != null && !sourceModuleJSON.isEmpty()) {
			// unmarshal SmartsModule
			SmartsModule smartsModule = JAXBHelper.unmarshalFromJSON(SmartsModule.class, sourceModuleJSON);
			// set context attribute
			setContextAttribute(context, smartsModule.getId());

		}

		return SmartsModuleUtil.getModule(context);
	}

	@Override
	public RelatedColResponse suggestRelatedColumns(RequestContext context, RelatedColRequest request) {
		try {
			if (visRecommenderSupport == null) {
				return new RelatedColResponse(SmartsStatus.ERROR);
			}

			if (request == null) {
				return new RelatedColResponse(SmartsStatus.JSON_ERROR_IN_INPUT);
			}

			if (!InsightsUtils.checkSmartsModule(request.getSourceModuleId(), request.getSourceModuleURI(),
					request.getSourceModule())) {
				return new RelatedColResponse(SmartsStatus.MISSING_REQUIRED_PARAMETERS);
			}

			Optional<Module> module = Optional.ofNullable(
					loadTempModule(context, request.getTempModule(), request.getSourceModuleId(), request.getSourceModule()));
			// Use join column from temp model to shrink wrap requested columns
			module = shrinkWrapToJoinable(context, module, request);

			Instant startLoadModule = Instant.now();
			SmartsModule smartsModule = InsightsUtils.getSmartsModule(storeProvider.getPersistenceProvider(null), context,
					request.getSourceModuleId(), request.getSourceModuleURI(), request.getSourceModule(), module,
					InsightsUtils.INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS);
			LOGGER.info(String.format("getSmartsModule in suggestRelatedColumns takes [%s] ms", Duration.between(startLoadModule, Instant.now()).toMillis()));

			if (!module.isPresent() && (smartsModule == null)) {
				// The reply is not-found only when both the module and the SmartsModule are
				// missing.
				return new RelatedColResponse(SmartsStatus.SMARTS_MODULE_NOT_FOUND);
			}

			if (request.isShapedModule() || !SmartsModuleUtil.isDone(smartsModule)) {
				// build a shallow model with just bivariates
				Instant startShallow = Instant.now();
				// Without a module, the SmartsModule from getSmartsModule is kept as it is, and a
				// builder failure becomes an ERROR reply.
				if (module.isPresent()) {
					ModuleInfo moduleInfo = new ModuleInfo(null, module.get(), true);
					SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);
					SmartsModuleOptions smartsModuleOptions = SmartsModuleUtil.createSmartsModuleOptionsWithBivariates();
					try {
						smartsModule = builderImpl.createSmartsModule(context, moduleInfo, smartsModuleInfo, null, null, smartsModuleOptions);
					} catch (SmartsBuilderException e) {
						return new RelatedColResponse(e);
					}
				}

				LOGGER.info(String.format("SmartsModuleBuilder in suggestRelatedColumns takes [%s] ms", Duration.between(startShallow, Instant.now()).toMillis()));
			}

			// Points the context at the SmartsModule in use before the joinable-column lookup and
			// the advisor run.
			setContextAttribute(context, smartsModule.getId());

			List<VisColumn> columns = request.getVisColumns();

			VisualizationPayload visPayload = new VisualizationPayload(null, columns != null ? columns : new ArrayList<>());
			RelatedVisualizationParameters params = new RelatedVisualizationParameters(request.getTimeout(),
					request.getOneChartPerType(), request.getNumResults(), request.getContinuationToken(), true,
					null, Collections.<String>emptyList(), Collections.<String>emptyList());

			// get Joinable Columns by visColumn
			params.setJoinableColumnIds(getJoinableColumnsByVisColumn(context,
					request.getTempModuleId() != null ? request.getTempModuleId() : request.getSourceModuleId(), columns));

			// getUserActionStore returns null here, so the advisor runs without a user action
			// store.
			RelatedVisualizationAdvisor advisor = new RelatedVisualizationAdvisor(visRecommenderSupport, getUserActionStore(context), fieldRecommender);

			Instant startSuggest = Instant.now();
			List<VisRecommendation> recs = advisor.suggestRelated(context, visPayload, smartsModule, params);
			LOGGER.info(String.format("suggestRelated in suggestRelatedColumns takes [%s] ms", Duration.between(startSuggest, Instant.now()).toMillis()));

			// Each VisRecommendation maps one-to-one to a ColRecommendation, keeping order.
			List<ColRecommendation> recommendations = recs.stream().map(ColRecommendation::new)
					.collect(Collectors.toList());

			// Reads the advisor's smartsModuleReady field directly to choose between OK and
			// SMARTS_MODULE_NOT_READY.
			return new RelatedColResponse(advisor.smartsModuleReady ?
					SmartsStatus.OK.getValue() :
					SmartsStatus.SMARTS_MODULE_NOT_READY.getValue(),
					SmartsStatus.OK.getDetails(),
					recommendations,
					advisor.getContinuationToken());
		} catch (Exception e) {
			LOGGER.error("Error generating related columns", e);
			return new RelatedColResponse(SmartsStatus.ERROR);
		}
	}

	private void setContextAttribute(RequestContext context, String moduleId) {
		// set context attribute according to sourceModuleId
		if (moduleId != null && !moduleId.isEmpty()) {
			String moduleUri = SmartsCaCoreHelper.buildModuleUriPath(moduleId);

			context.setAttribute("com.ibm.smarts.common.rest.moduleUri", moduleUri);
		}
	}

	private IUserActionStore getUserActionStore(RequestContext context) {
		// no user action store is provided
		return null;
	}

}
