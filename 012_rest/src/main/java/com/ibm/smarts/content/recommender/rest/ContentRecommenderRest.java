/*
 * Answers three kinds of recommendation request (explanations, prescriptions and comparisons),
 * each given as a JSON string and answered with a JSON string that carries a status and, on
 * success, the results. Each request is parsed and validated in turn, and the first failed check
 * returns a specific status. A SmartsModule is then built from a stored module (found by id, URI
 * or inline JSON) and/or a temporary Module trimmed to the requested columns. That module goes
 * into a scope object and is passed to the one shared recommender. A single instance lives in a
 * static field; its constructor takes the persistence provider and recommender from the system
 * given on the first factory call.
 */
package com.ibm.smarts.content.recommender.rest;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.builder.SmartsCaModuleBuilderApiImpl;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.FilterTypeConversionException;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.ContentRecommenderFactory;
import com.ibm.smarts.content.recommender.api.ExplainScope;
import com.ibm.smarts.content.recommender.api.IContentRecommender;
import com.ibm.smarts.content.recommender.api.PrescribeScope;
import com.ibm.smarts.content.recommender.api.content.ComparisonScope;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.api.content.IRExplanation;
import com.ibm.smarts.content.recommender.api.content.IRPrescription;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.core.api.BaseApi;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.system.SmartsSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the content recommender REST API.
 */

public class ContentRecommenderRest extends BaseApi implements IContentRecommenderRest, IComponentLifecycle,
    IManagedLifecycle {

    // ********************************************************
    // Static attributes
    // ********************************************************
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentRecommenderRest.class);

    // Component configuration - injected during construction
    public final Properties config;

    // ********************************************************
    // Instance attributes
    // ********************************************************

    // Component lifecycle handling
    private final LifecycleManager clh;

    // The SmartsModule builder and the recommender instance
    private final SmartsCaModuleBuilderApiImpl builderImpl;
    /**
     * Created once in the constructor from the system's knowledge discovery service and shared by
     * every request.
     */
    private IContentRecommender recommender;
    /**
     * Set by the first call to createContentRecommender; each later call returns this same
     * instance.
     */
    private static ContentRecommenderRest server;
    private SmartsSystem<?> smartsSystem;
    /**
     * Fetched once in the constructor with a null argument; used for every lookup of a stored
     * SmartsModule.
     */
    private IPersistenceProvider persistenceProvider;

    /**
     * Shared options: requests bivariates and excludes labels, both when a SmartsModule is rebuilt
     * and when one is read from the persistence provider.
     */
    public static final SmartsModuleOptions CONTENT_REC_DEFAULT_SMARTSMODULE_OPTIONS =
        new SmartsModuleOptions.SmartsModuleOptionsBuilder().addBivariates(true).excludeLabels(true).build();

    /**
     * Passes no system; if an instance already exists it is returned unchanged.
     */
    public static synchronized ContentRecommenderRest createContentRecommender(final Properties config) {
        return createContentRecommender(config, null);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, the
     * config and smartsSystem passed in are ignored.
     */
    public static synchronized ContentRecommenderRest createContentRecommender(final Properties config, final SmartsSystem<?> smartsSystem) {
        if (server == null) {
            server = new ContentRecommenderRest(config, smartsSystem);
        }
        return server;
    }

    // ********************************************************
    // Constructors
    // ********************************************************
    private ContentRecommenderRest(final Properties config, final SmartsSystem<?> smartsSystem) {
        // Save the config
        this.config = config;

        // Set smartsSystem
        this.smartsSystem = smartsSystem;

        // The cast requires the system to be a SmartsCaSystem, otherwise construction fails with a
        // ClassCastException.
        this.builderImpl = new SmartsCaModuleBuilderApiImpl((SmartsCaSystem) smartsSystem);

        // Bound to this instance and handed out by getLifecycleManager.
        this.clh = new LifecycleManager(this);
        this.persistenceProvider = smartsSystem.getStoreProvider().getPersistenceProvider(null);
        this.recommender = ContentRecommenderFactory.getContentRecommender(smartsSystem.getKnowledgeDiscoveryService());
    }

    /**
     * Reads a creator object stored on the request and builds a client manager for that request;
     * returns null when the attribute is absent.
     */
    private SmartsCaClientManager getSmartsCaClientManager(final RequestContext requestContext) {
        ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>) requestContext
            .getRequestAttribute("com.ibm.smarts.rest.clientManager");

        if (clientManagerCreator == null) {
            return null;
        }
        return clientManagerCreator.create(requestContext);
    }

    // ********************************************************
    // IContentRecommenderRest implementation
    // ********************************************************

    @Override
    public String recommendExplanations(final RequestContext requestContext, final String request) {
        // Checks run in a fixed order: input, parse, target column, source module id, qualifier.
        // Only the first failure is reported.
        try {

            if (request == null || request.isEmpty()) {
                return new ExplainResponse(SmartsStatus.JSON_ERROR_IN_INPUT).toJSON();
            }

            final ExplainRequest explainRequest = ExplainRequest.fromJSON(request);

            // A request that fromJSON cannot turn into an object gets the same status as an empty
            // body.
            if (explainRequest == null) {
                return new ExplainResponse(SmartsStatus.JSON_ERROR_IN_INPUT).toJSON();
            }
            // An empty string counts as missing, just like null.
            if (explainRequest.getTargetColumnId() == null || explainRequest.getTargetColumnId().isEmpty()) {
                return new ExplainResponse(SmartsStatus.TARGET_COLUMN_MISSING).toJSON();
            }
            if (explainRequest.getSourceModuleId() == null || explainRequest.getSourceModuleId().isEmpty()) {
                return new ExplainResponse(SmartsStatus.QUERYABLE_ASSETID_MISSING).toJSON();
            }
            if (explainRequest.getQualifier() == null) {
                return new ExplainResponse(SmartsStatus.UNSUPPORTED_QUALIFIER).toJSON();
            }

            // Only the target column is kept when the temporary module is shrunk to the needed
            // columns.
            final List<String> columnIdsFromRequest = new ArrayList<String>();
            columnIdsFromRequest.add(explainRequest.getTargetColumnId());
            final SmartsModule smartsModule = assembleSmartsModule(requestContext, explainRequest.getSourceModuleId(),
                explainRequest.getSourceModuleURI(), explainRequest.getSourceModule(), explainRequest.getTempModule(), explainRequest.getTempModuleId(),
                columnIdsFromRequest);

            // Null only when neither a stored SmartsModule nor a temporary Module could be found.
            if (smartsModule == null) {
                return new ExplainResponse(SmartsStatus.SMARTS_MODULE_NOT_FOUND).toJSON();
            }

            ExplainScope explainScope =
                new ExplainScope(smartsModule, explainRequest.getSourceType(), requestContext.locale, explainRequest.getTargetColumnId(),
                    explainRequest.getQualifier(), explainRequest.getFilters());
            // The source module id is set as the asset id even when the module was found by URI or
            // inline JSON, so it may be null in those cases.
            explainScope.setQueryableAssetId(explainRequest.getSourceModuleId());
            List<IRExplanation> explanations = recommender.recommendExplanationComparison(explainScope, requestContext);
            return new ExplainResponse(SmartsStatus.OK, explanations).toJSON();
        } catch (IOException e) {
            LOGGER.error("Error generating explain by explanations recommendations", e);
            return new ExplainResponse(SmartsStatus.ERROR).toJSON();
        } catch (SmartsBuilderException e) {
            LOGGER.error("Error assembling SmartsModule", e);
            return new ExplainResponse(SmartsStatus.ERROR).toJSON();
        } catch (ContentException e) {
            LOGGER.error("Error executing Explain pipeline", e);
            return new ExplainResponse(SmartsStatus.ERROR).toJSON();
        }
    }

    /**
     * Gets the stored SmartsModule and the temporary Module independently. Returns null only if
     * both are missing. Otherwise it shrinks the Module to the given columns and, if a Module
     * remains, rebuilds the SmartsModule from it, using the stored module (possibly null) as the
     * base. If no Module remains, the stored module is returned as is.
     */
    private SmartsModule assembleSmartsModule(final RequestContext requestContext, final String sourceModuleId, final String sourceModuleURI,
        final String sourceModuleStr, final String tempModuleStr, final String tempModuleId, final List<String> columnIdsFromRequest)
        throws SmartsBuilderException, IOException {
        SmartsModule smartsModule = getSmartsModule(requestContext, persistenceProvider, sourceModuleId, sourceModuleURI, sourceModuleStr,
            Collections.emptyList());
        // When no temporary module JSON is given, this call also writes the source module's URI
        // onto the request context before reading the Module from it.
        Module module = loadTempModule(requestContext, tempModuleStr, sourceModuleId, sourceModuleStr);

        if (module == null && smartsModule == null) {
            return null;
        }

        // Example: tempModuleId is blank and sourceModuleId is "m1", so the shrink step works
        // against "m1".
        String effectiveModuleId = tempModuleId;
        if (StringUtils.isBlank(effectiveModuleId)) {
            effectiveModuleId = sourceModuleId;
        }

        // The shrunk result decides the next step: a null result skips the rebuild.
        module = SmartsModuleUtil.shrinkWrapModuleColumnInput(requestContext, effectiveModuleId, module, columnIdsFromRequest);

        if (module != null) {
            ModuleInfo moduleInfo = new ModuleInfo(null, module, true);
            SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);
            smartsModule = builderImpl.createSmartsModule(requestContext, moduleInfo, smartsModuleInfo, null, null, CONTENT_REC_DEFAULT_SMARTSMODULE_OPTIONS);
        }

        return smartsModule;
    }

    /**
     * Validates the goal before the target column. Only a null target column is rejected here, and
     * the source module id is not checked.
     */
    @Override
    public String recommendPrescriptions(final RequestContext requestContext, final String request) {
        try {
            if (request == null || request.isEmpty()) {
                return new PrescriptionResponse(SmartsStatus.JSON_ERROR_IN_INPUT).toJSON();
            }

            final PrescriptionRequest prescriptionRequest = PrescriptionRequest.fromJSON(request);

            if (prescriptionRequest == null) {
                return new PrescriptionResponse(SmartsStatus.JSON_ERROR_IN_INPUT).toJSON();
            }

            if (!validatePrescriptionGoal(prescriptionRequest)) {
                return new PrescriptionResponse(SmartsStatus.PRESCRIPTION_GOAL_MISSING).toJSON();
            }

            // Unlike the explanation path, an empty target column id is passed on.
            if (prescriptionRequest.getTargetColumnId() == null) {
                return new PrescriptionResponse(SmartsStatus.TARGET_COLUMN_MISSING).toJSON();
            }

            final List<String> columnIdsFromRequest = new ArrayList<String>();
            columnIdsFromRequest.add(prescriptionRequest.getTargetColumnId());
            final SmartsModule smartsModule = assembleSmartsModule(requestContext, prescriptionRequest.getSourceModuleId(),
                prescriptionRequest.getSourceModuleURI(), prescriptionRequest.getSourceModule(), prescriptionRequest.getTempModule(),
                prescriptionRequest.getTempModuleId(), columnIdsFromRequest);

            if (smartsModule == null) {
                return new ExplainResponse(SmartsStatus.SMARTS_MODULE_NOT_FOUND).toJSON();
            }

            PrescribeScope prescribeScope =
                new PrescribeScope(smartsModule, prescriptionRequest.getSourceType(), requestContext.locale, prescriptionRequest.getTargetColumnId(),
                    prescriptionRequest.getQualifier(),
                    prescriptionRequest.getFilters());
            prescribeScope.setQueryableAssetId(prescriptionRequest.getSourceModuleId());
            // Safe to set without a further null check, because validatePrescriptionGoal has
            // already required a goal with a metric type.
            prescribeScope.setGoalMetric(prescriptionRequest.getGoal());
            List<IRPrescription> prescriptions = recommender.recommendPrescriptions(prescribeScope, requestContext);
            return new PrescriptionResponse(SmartsStatus.OK, prescriptions).toJSON();
        } catch (IOException e) {
            LOGGER.error("Error generating prescription recommendations", e);
            return new PrescriptionResponse(SmartsStatus.ERROR).toJSON();
        } catch (SmartsBuilderException e) {
            LOGGER.error("Error assembling SmartsModule", e);
            return new PrescriptionResponse(SmartsStatus.ERROR).toJSON();
        } catch (ContentException e) {
            LOGGER.error("Error executing prescription pipeline", e);
            return new PrescriptionResponse(SmartsStatus.ERROR).toJSON();
        }
    }

    /**
     * Gathers the column ids of every combination, resolves the module, rejects duplicate or null
     * filter ids, and builds a ComparisonScope. It then attaches a map of joinable columns per
     * column id when a join graph exists, and asks the recommender for comparison cards.
     */
    @Override
    public String recommendComparisons(final RequestContext requestContext, final String request) {
        try {
            if (request == null || request.isEmpty()) {
                return new CompareCardResponse(SmartsStatus.JSON_ERROR_IN_INPUT).toJSON();
            }

            CompareCardRequest compareRequest = CompareCardRequest.fromJSON(request);

            // Duplicates are kept. This list is extended with top/bottom "by" columns further
            // down, so those columns get join entries but never take part in the shrink.
            List<String> columnIdsFromRequest =
                    compareRequest.getIrContents().stream()
                                  .flatMap(ir -> ir.getCombinations().stream())
                                  .flatMap(comb -> comb.getColumnCombinations().stream())
                                  .map(irColumn -> irColumn.getId())
                                  .collect(Collectors.toList());

            SmartsModule smartsModule =
                getSmartsModule(requestContext,
                    persistenceProvider,
                    compareRequest.getSourceModuleId(),
                    compareRequest.getSourceModuleURI(),
                    compareRequest.getSourceModule(),
                    Collections.emptyList());

            boolean shapedModule = compareRequest.getShapedModule();

            // A missing tempModuleId is only logged when shapedModule is true; processing still
            // continues with the source module id.
            String effectiveModuleId = compareRequest.getTempModuleId();
            if(StringUtils.isBlank(effectiveModuleId)) {
                if (shapedModule) LOGGER.error("Missing tempModuleId parameter. The tempModuleId must be provided when shapedModule is set to true.");
                effectiveModuleId = compareRequest.getSourceModuleId();
            }

            Module module = null;
            // A stored module that was found is used directly unless a shaped module is requested.
            // Only then, or when nothing is stored, is a temporary Module loaded.
            if(shapedModule || smartsModule == null) {
                // Load temp Module parts
                module = loadTempModule(requestContext, compareRequest.getTempModule(), compareRequest.getTempModuleId(), compareRequest.getSourceModule());

                if (module == null && smartsModule == null) {
                    return new ContentRecommenderResponse(SmartsStatus.SMARTS_MODULE_NOT_FOUND).toJSON();
                }

                // Trim module to only specified columns
                module = SmartsModuleUtil.shrinkWrapModuleColumnInput(
                    requestContext, effectiveModuleId, module, columnIdsFromRequest);

                // If indicated to use shaped Module or if shrink wrapping modules, build SmartsModule
                if (shapedModule || module != null) {
                    ModuleInfo moduleInfo = new ModuleInfo(null, module, true);
                    SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);

                    try {
                        smartsModule =
                            builderImpl.createSmartsModule(requestContext, moduleInfo, smartsModuleInfo, null, null, CONTENT_REC_DEFAULT_SMARTSMODULE_OPTIONS);
                    } catch (SmartsBuilderException e) {
                        return new ContentRecommenderResponse(SmartsStatus.ERROR).toJSON();
                    }
                }
            }

            // Filter ids from every combination of every IR content, nulls included.
            List<String> combinationFilterIds =
                    compareRequest.getIrContents().stream()
                                  .flatMap(ir -> ir.getCombinations().stream()
                                  .flatMap(comb -> comb.getFilters().stream().map(filter -> filter.getFilterId())))
                                  .collect(Collectors.toList());

            List<String> uniqueIds =
                    combinationFilterIds.stream()
                                        .filter(Objects::nonNull)
                                        .distinct()
                                        .collect(Collectors.toList());
            // Nulls are dropped only from uniqueIds, so both duplicates and null ids make the
            // sizes differ. Example: [a, b, a] gives [a, b], and 2 ≠ 3 rejects the request. [a,
            // null] gives [a] and is rejected too.
            if(uniqueIds.size() != combinationFilterIds.size()) {
                return new CompareCardResponse(SmartsStatus.JSON_ERROR_IN_INPUT).toJSON();
            }

            ComparisonScope comparisonScope =
                new ComparisonScope(
                    compareRequest.getIncludedColumns(),
                    compareRequest.getExcludedColumns(),
                    compareRequest.getIrContents(),
                    compareRequest.getMaxCardsPerIR(),
                    smartsModule,
                    compareRequest.isFilterFollowMeasureReplacement());

            // Stays empty when no join graph exists, but is still set on the scope.
            Map<String, Set<String>> joinableColumns = new HashMap<>();
            Optional<JoinGraph> joinGraphOptional = SmartsModuleUtil.getJoinGraph(requestContext, effectiveModuleId);

            if(joinGraphOptional.isPresent()) {
                // Must run before the loop so that "by" columns of top/bottom filters also get an
                // entry.
                addFiltersForJoinGraph(compareRequest, columnIdsFromRequest);

                JoinGraph joinGraph = joinGraphOptional.get();

                // A column id that appears more than once just overwrites its own entry with the
                // same related set.
                for (String columnId : columnIdsFromRequest) {
                    List<String> columnIds = new ArrayList<>();
                    columnIds.add(columnId);
                    List<String> relatedColumnIds = SmartsModuleUtil.getRelatedColumnIds(joinGraph, columnIds);

                    joinableColumns.put(columnId, relatedColumnIds.stream().collect(Collectors.toSet()));
                }
            }

            comparisonScope.setJoinableColumnMap(joinableColumns);

            return new CompareCardResponse(SmartsStatus.OK, recommender.recommendComparisons(comparisonScope, requestContext)).toJSON();
        } catch (IOException e) {
            LOGGER.error("Error generating content recommendations", e);
            return new ContentRecommenderResponse(SmartsStatus.ERROR).toJSON();
        }
    }

    /**
     * Visits global filters and per-combination filters of every IR content, and appends to the
     * list passed in.
     */
    private void addFiltersForJoinGraph(CompareCardRequest request, List<String> columnIdsFromRequest) {
        for (IRContent irContent : request.getIrContents()) {
            for (BaseFilter filter : irContent.getGlobalFilters()) {
                addTopBottomFilter(filter, columnIdsFromRequest);
            }

            for (IRCombination irCombination : irContent.getCombinations()) {
                for (BaseFilter filter : irCombination.getFilters()) {
                    addTopBottomFilter(filter, columnIdsFromRequest);
                }
            }
        }
    }

    /**
     * Ignores filters of other types, filters that fail to convert to top/bottom, and those
     * without a "by" column.
     */
    private void addTopBottomFilter(BaseFilter filter, List<String> columnIdsFromRequest) {
        if (filter.getType().equals(FilterType.TOP_BOTTOM)) {
            TopBottomFilter tbf;
            try {
                tbf = filter.toTopBottomFilter();
            } catch (FilterTypeConversionException e) {
                return;
            }

            if (tbf.getByColumn() != null) {
                columnIdsFromRequest.add(tbf.getByColumn());
            }
        }
    }

    /**
     * Does nothing for a null or empty id. Otherwise it stores the module URI built from the id on
     * the context.
     */
    private void setContextAttribute(final RequestContext context, final String moduleId) {
        if (moduleId != null && !moduleId.isEmpty()) {
            final String moduleUri = SmartsCaCoreHelper.buildModuleUriPath(moduleId);
            context.setAttribute("com.ibm.smarts.common.rest.moduleUri", moduleUri);
        }
    }

    /**
     * Parses the temporary Module from JSON when one is given. Otherwise it sets the module URI
     * from the source id, or else from the id inside the source SmartsModule JSON, and reads the
     * Module from the context. If neither is given, the context is left as is before the read.
     */
    private Module loadTempModule(final RequestContext context, final String tempModule, final String sourceModuleId, final String sourceModuleJSON)
        throws IOException {
        if (tempModule != null) {
            // A parse failure surfaces as IOException to the caller.
            JSONObject tempModuleJson = JSONObject.parse(tempModule);
            return Module
                .fromJSON(tempModuleJson, new ObjectFactory());
        } else {
            if (sourceModuleId != null && !sourceModuleId.isEmpty()) {
                setContextAttribute(context, sourceModuleId);
            } else if (sourceModuleJSON != null && !sourceModuleJSON.isEmpty()) {
                SmartsModule smartsModule = JAXBHelper.unmarshalFromJSON(SmartsModule.class, sourceModuleJSON);
                setContextAttribute(context, smartsModule.getId());
            }

            return SmartsModuleUtil.getModule(context);
        }
    }

    /**
     * Both the goal and its metric type must be present.
     */
    private boolean validatePrescriptionGoal(PrescriptionRequest request) {
        return (request.getGoal() != null && request.getGoal().getMetricType() != null);
    }

    // ********************************************************
    // IComponentLifecycle methods
    // ********************************************************
    @Override
    public ILifecycleManager getLifecycleManager() {
        return this.clh;
    }

    @Override
    public void initialize(final RequestContext rc) {
        // Lifecycle hooks only log; no state is set up or released.
        LOGGER.info("<TCL> Component initialize visualization recommender");
    }

    @Override
    public void shutDown(final RequestContext rc) {
        LOGGER.info("<TCL> Component shutdown visualization recommender");
    }

    /**
     * Tries the sources in a fixed order: id, then URI, then inline JSON, and the first non-blank
     * one wins. Inline JSON is unmarshalled directly, so columnIdTags has no effect there. Returns
     * null when all three are blank.
     */
    public static SmartsModule getSmartsModule(RequestContext requestContext, IPersistenceProvider persistenceProvider,
        String moduleId, String moduleURI, String smartsModuleJSON, List<String> columnIdTags) {
        SmartsModule smartsModule = null;

        if (!StringUtils.isBlank(moduleId)) {
            smartsModule = getSmartsModuleById(requestContext, persistenceProvider, moduleId, columnIdTags);
        } else if (!StringUtils.isBlank(moduleURI)) {
            smartsModule = getSmartsModuleByUri(requestContext, persistenceProvider, moduleURI, columnIdTags);
        } else if (!StringUtils.isBlank(smartsModuleJSON)) {
            smartsModule = CommonJAXBHelper.unmarshalFromJSON(SmartsModule.class, smartsModuleJSON);
        }

        return smartsModule;
    }

    public static SmartsModule getSmartsModuleByUri(RequestContext requestContext,
        IPersistenceProvider persistenceProvider, String moduleURI, List<String> columnIdTags) {
        // Reduces the URI to its module id and reuses the id lookup.
        String smartsModuleId = SmartsCaCoreHelper.extractModuleId(moduleURI);

        return getSmartsModuleById(requestContext, persistenceProvider, smartsModuleId, columnIdTags);
    }

    /**
     * Returns null when the provider gives no record or answers 404 (logged as a warning). Any
     * other response failure is wrapped in InternalException and propagates to the caller.
     */
    public static SmartsModule getSmartsModuleById(RequestContext requestContext,
        IPersistenceProvider persistenceProvider, String moduleId, List<String> columnIdTags) {

        SmartsModule sm = null;

        try {
            IRecord<SmartsModule> record = persistenceProvider.get(requestContext, moduleId, columnIdTags, CONTENT_REC_DEFAULT_SMARTSMODULE_OPTIONS);

            sm = record != null ? record.getRecord() : null;
        } catch (JaxRs20Exceptions.ResponseProcessingException e) {
            if (e.getResponse().getStatus() == Response.Status.NOT_FOUND.getStatusCode()) {
                LOGGER.warn("SmartsModule [{}] was not found.", moduleId);
                return null;
            }

            throw new InternalException(e, "Failed to get SmartsModule response from persistenceProvider.");
        }

        return sm;
    }

}
