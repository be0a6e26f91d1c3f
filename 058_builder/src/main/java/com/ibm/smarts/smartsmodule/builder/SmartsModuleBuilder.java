/*
 * Builds a SmartsModule from a module by preprocessing it, working out which datasets need
 * analysis and running a pipeline of tasks over them. build resolves the target URI, takes a
 * per-URI build lock through acquirePermission, and asks buildAnalysisFlows for the preprocessed
 * module and its per-dataset flows. If there are no flows it returns the module marked DONE;
 * otherwise setup stores the module and a FlowExecutor under the URI and executeAnalysisFlow runs
 * them. The module store and the flow executor store, both keyed by the smarts module URI, are the
 * state these steps share, and cleanup removes both entries at the end. When publishing, the run
 * is asynchronous and the caller gets only the URI; otherwise the call blocks and returns the
 * analysed module.
 */
package com.ibm.smarts.smartsmodule.builder;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectType;
import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.QGEncodedSamplesContainer;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.common.util.QuerySubjectUtil;
import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.pipeline.apis.IProgressUpdater;
import com.ibm.smarts.pipeline.apis.ITask;
import com.ibm.smarts.pipeline.internal.FlowData;
import com.ibm.smarts.pipeline.internal.Task;
import com.ibm.smarts.schema.AnalysisModeType;
import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.AnalysisTask;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.AnalysisPhaseUtil;
import com.ibm.smarts.schema.util.SmartsModuleFactory;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.smartsmodule.builder.internal.AnalysisFlowBuilder;
import com.ibm.smarts.smartsmodule.builder.internal.DeltaProcessor;
import com.ibm.smarts.smartsmodule.builder.internal.ModulePreProcessor;
import com.ibm.smarts.smartsmodule.builder.internal.ModuleStoreProgressUpdater;
import com.ibm.smarts.smartsmodule.builder.internal.SmartsModulePreProcessor;
import com.ibm.smarts.smartsmodule.builder.tasks.ClassifyColumnsTask;
import com.ibm.smarts.smartsmodule.builder.tasks.ColumnEmbeddingTask;
import com.ibm.smarts.smartsmodule.builder.tasks.InitialPublishingTask;
import com.ibm.smarts.smartsmodule.builder.tasks.PersistStatusTask;
import com.ibm.smarts.smartsmodule.builder.tasks.PredictTask;
import com.ibm.smarts.smartsmodule.builder.tasks.PublishingTask;
import com.ibm.smarts.smartsmodule.builder.tasks.QGSamplesEncodingTask;
import com.ibm.smarts.smartsmodule.builder.tasks.QuestionsTask;
import com.ibm.smarts.smartsmodule.builder.tasks.SamplesTask;
import com.ibm.smarts.smartsmodule.builder.tasks.TokenizeColumnsTask;
import com.ibm.smarts.store.api.exceptions.RecordAlreadyExistsException;
import com.ibm.smarts.store.api.provider.IFlowExecutorStore;
import com.ibm.smarts.store.api.provider.IModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;
import com.ibm.smarts.utilities.model.FeatureExtractor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade producing smarts modules from modules.
 * <p>
 * Use only static methods.
 * </p>
 */
public class SmartsModuleBuilder
{

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModuleBuilder.class);

    /**
     * The private constructor keeps the class from being instantiated, so every entry point is
     * static.
     */
    private SmartsModuleBuilder()
    {
    }

    /**
     * Returns the URI paired with the module. The module is null when another request holds the
     * build lock or when publishing, because the analysis then continues in the background.
     * Failures while preparing release the lock as FAILED and are rethrown.
     */
    public static Pair<String, SmartsModule> build(ModuleInfo moduleInfo, SmartsModuleInfo smartsModuleInfo, SmartsModuleBuilderSettings settings)
        throws SmartsBuilderException
    {
        // With a publishing URI that URI is used as is; without one, each call gets a fresh URI
        // with a random suffix, so two unpublished builds never share a key.
        final String smartsModuleUri = resolveSmartsModuleUri(settings.getPublishingURI(), moduleInfo);
        
        // When there is no publishing URI this always grants permission, so only publishing builds
        // are serialised.
        if (!acquirePermission(smartsModuleUri, settings))
        {
            LOGGER.info("Failed to get permission to build SmartsModule {} because it's being built by other process", smartsModuleUri);
            return new ImmutablePair<>(smartsModuleUri, null);
        }
        LOGGER.info("Start building SmartsModule {}", smartsModuleUri);

        // Declared outside the try so the prepared flows can still be handed to
        // executeAnalysisFlow after the failure handling.
        Pair<SmartsModule, List<FlowData<SmartsTaskContext>>> analysisFlows;
        final FlowExecutor<SmartsTaskContext> flowExecutor;
        try
        {
            analysisFlows = buildAnalysisFlows(smartsModuleUri, moduleInfo, smartsModuleInfo, settings);

            // When no dataset needs analysis the preprocessed module is returned marked DONE without
            // storing it or starting an executor. The publishing lock taken above is released on
            // this path.
            if (analysisFlows.getValue().isEmpty())
            {
                LOGGER.info("Running analysis tasks are not necessary for SmartsModule {}", smartsModuleUri);
                SmartsModule smartsModule = analysisFlows.getKey();

                smartsModule.setAnalysisState(AnalysisStateType.DONE);
                releasePermission(smartsModuleUri, settings, AnalysisStateType.DONE);
                return new ImmutablePair<>(smartsModuleUri, smartsModule);
            }

            LOGGER.debug("Analysis workflow for SmartsModule {} is defined as {}.", smartsModuleUri, analysisFlows.getValue());
            // Replaces whatever the module store holds under the URI, including the lock
            // placeholder written by acquirePermission.
            flowExecutor = setup(smartsModuleUri, analysisFlows.getKey(), settings);
        }
        catch (SmartsBuilderException | RuntimeException e)
        {
            // Releasing with FAILED keeps the persisted module from staying IN_PROGRESS, which
            // would make every later acquirePermission for this URI refuse.
            releasePermission(smartsModuleUri, settings, AnalysisStateType.FAILED);
            throw e;
        }
        
        // Anything thrown from here on is not caught by the block above, so the lock is not
        // released by this method.
        return executeAnalysisFlow(settings, smartsModuleUri, analysisFlows, flowExecutor);
    }

    /**
     * Simultaneous module analysis prohibited
     * one more builder instance can not be started with same smarts module uri 
     */
    public static boolean acquirePermission(final String smartsModuleUri, final SmartsModuleBuilderSettings settings) throws SmartsBuilderException
    {
        // Uses two locks in turn. First, storing a placeholder in the module store under the URI
        // fails if another request already stored one. Then the persisted module is checked: it is
        // refused when IN_PROGRESS, otherwise it is marked IN_PROGRESS, or it is created if
        // missing.
        boolean isPermissionGranted = false;
        // Set only when another request owns the module store record, so the finally block does
        // not delete a lock that is not ours.
        boolean isLockHeldByOther = false;
        if(settings.getPublishingURI() != null)
        {
        	LOGGER.info("Acquire permission to build SmartsModule {}", smartsModuleUri);
        	try
            {
				IRecord<SmartsModule> masterSmartsModuleRecord = null;
            	// The same IN_PROGRESS placeholder serves as the module store lock record and,
            	// when nothing is persisted yet, as the record that gets created.
            	SmartsModule masterSmartsModule = SmartsModuleFactory.createSmartsModule();
				masterSmartsModule.setAnalysisState(AnalysisStateType.IN_PROGRESS);
            	IModuleStore smartModuleStore = settings.getStoreProvider().getModuleStore(settings.getRequestContext());
            	StoreStatus status = null;
				try
				{
					// A RecordAlreadyExistsException here is what makes the module store act as a
					// mutex: only the first request to store under the URI gets past this point.
					status = smartModuleStore.store(IRecord.create(masterSmartsModule, smartsModuleUri), smartsModuleUri);
				} catch (RecordAlreadyExistsException e)
				{
					// the masterSmartsModule was added by other parallel request
					LOGGER.info("Building SmartsModule {} is in progress", smartsModuleUri);
					isLockHeldByOther = true;
					return false;
				}

				try
				{
                	masterSmartsModuleRecord = settings.getPersistenceProvider().get(
                			settings.getRequestContext(),
                			smartsModuleUri,
                			Collections.singletonList("SmartsModule"),
                			SmartsModuleOptions.DEFAULT_GET_PATTERN);
					// A missing record or an empty record is turned into NotFoundException so that
					// both cases take the create branch below.
					if ((masterSmartsModuleRecord == null) || (masterSmartsModuleRecord.getRecord() == null))
					{
						throw new JaxRs20Exceptions.NotFoundException(Response.status(Response.Status.NOT_FOUND).build());
					}
					// If the persisted module is already IN_PROGRESS, permission stays false and
					// the finally block removes our placeholder before returning false.
					if (!isInProgress(masterSmartsModuleRecord.getRecord(), settings.getSystemConfig()))
					{
						// The persisted URI is read from the record's resource URI map under the
						// "SmartsModule" key. Settings keep it so that releasePermission and
						// persistStatus update this same record.
						String masterSmartsModuleUri = masterSmartsModuleRecord.getResourceURI().get("SmartsModule");
						settings.setMasterSmartsModuleUri(masterSmartsModuleUri);
						masterSmartsModuleRecord.getRecord().setAnalysisState(AnalysisStateType.IN_PROGRESS);
						status = settings.getPersistenceProvider().update(
								settings.getRequestContext(),
								"SmartsModule",
								masterSmartsModuleRecord,
								Collections.singletonList("SmartsModule"),
								masterSmartsModuleUri);
						if(status.isSuccess())
						{
							isPermissionGranted = true;
						}
					}
				}
				catch(JaxRs20Exceptions.NotFoundException e)
				{
					// The persisted module did not exist, so it is created already IN_PROGRESS.
					// The URI the persistence layer assigns is kept as the master URI.
					status = settings.getPersistenceProvider().create(
							settings.getRequestContext(),
							"SmartsModule", 
							IRecord.create(masterSmartsModule, smartsModuleUri), 
							Collections.singletonList("SmartsModule"));
					if(status.isSuccess())
					{
						// remember the SmartsModule URI
						settings.setMasterSmartsModuleUri(status.getResourceURI());
						isPermissionGranted = true;
					}
				}
            }
            finally
            {
            	// Any path that did not grant permission releases the in-memory lock record,
            	// including the persisted module being found IN_PROGRESS or an update or create
            	// reporting failure. The early return on RecordAlreadyExistsException also reaches
            	// this block, but leaves the record under that URI held by the other request.
            	if(!isPermissionGranted && !isLockHeldByOther)
                {
					IModuleStore smartModuleStore = settings.getStoreProvider().getModuleStore(settings.getRequestContext());
					smartModuleStore.deleteById(smartsModuleUri);
                }
            }
        }
        else
        {
        	// No publishing URI means nothing is persisted, so there is nothing to lock against.
        	isPermissionGranted = true;
        }
        
        return isPermissionGranted;
    }

    /**
     * Drops the in-memory lock record and gives the persisted module the given state in place of
     * IN_PROGRESS, so later builds are allowed.
     */
    private static void releasePermission(final String smartsModuleUri, final SmartsModuleBuilderSettings settings,
            final AnalysisStateType state) throws SmartsBuilderException
    {
        // Mirrors acquirePermission: without a publishing URI no lock was taken, so there is
        // nothing to undo.
        if (settings.getPublishingURI() == null)
        {
            return;
        }
        settings.getStoreProvider().getModuleStore(settings.getRequestContext()).deleteById(smartsModuleUri);
        // The record is read again before updating so that the state change is applied to its
        // current stored form. The update goes to the master URI saved during acquirePermission.
        IRecord<SmartsModule> record = settings.getPersistenceProvider().get(settings.getRequestContext(), smartsModuleUri,
                Collections.singletonList("SmartsModule"), SmartsModuleOptions.DEFAULT_GET_PATTERN);
        if ((record != null) && (record.getRecord() != null))
        {
            record.getRecord().setAnalysisState(state);
            settings.getPersistenceProvider().update(settings.getRequestContext(), "SmartsModule", record,
                    Collections.singletonList("SmartsModule"), settings.getMasterSmartsModuleUri());
        }
    }

	/**
	 * First publishes the initial status, then starts the flows. In publishing mode it returns at
	 * once and leaves status publishing and cleanup to completion callbacks; otherwise it waits
	 * for the flows and reads the result from the module store.
	 */
	public static Pair<String, SmartsModule> executeAnalysisFlow(
			SmartsModuleBuilderSettings settings,
			final String smartsModuleUri, 
			Pair<SmartsModule, List<FlowData<SmartsTaskContext>>> analysisFlows, 
			final FlowExecutor<SmartsTaskContext> flowExecutor)
	{
		// persistStatus does nothing unless publishing, so in the blocking mode this call has no
		// effect.
		persistStatus(settings, smartsModuleUri);
		// Executes all dataset flows with the executor that setup created and registered under the
		// same URI.
		CompletableFuture<Void> future = flowExecutor.execute(analysisFlows.getValue());

		if (settings.isPublishing())
        {
            // handle runs whether the future completed normally or exceptionally. Chaining a
            // second handle means cleanup is still attempted when the final persistStatus throws.
            future.handle((r, e) -> {
                persistStatus(settings, smartsModuleUri);
                return null;
            }).handle((r, e) -> {
                cleanup(smartsModuleUri, settings.getStoreProvider(), settings.getRequestContext());
                return null;
            });
            return new ImmutablePair<>(smartsModuleUri, null);
        }
        else
        {
            try 
            {
                // Blocks until every flow finishes; a task failure arrives here as
                // ExecutionException.
                future.get();
                IModuleStore smartModuleStore = settings.getStoreProvider().getModuleStore(settings.getRequestContext());
                // Tasks write their results to the module store through the progress updater, so
                // the finished module is read from there, before cleanup deletes it.
                SmartsModule resultSmartsModule = smartModuleStore.getById(smartsModuleUri);
                
                return new ImmutablePair<>(smartsModuleUri, resultSmartsModule);
            }
            catch(InterruptedException | ExecutionException e)
            {
                // Interruption and task failure both surface to the caller as one
                // InternalException naming the URI.
                throw new InternalException("Failed to execute smarts module analysis flow." + smartsModuleUri);
            }
            finally
            {
                // Runs on both success and failure, after the result has already been read, so the
                // store entries never outlive the call.
                cleanup(smartsModuleUri, settings.getStoreProvider(), settings.getRequestContext());
            }
        }
	}

	/**
	 * Builds a fresh task context on each call, carrying the master URI so that PersistStatusTask
	 * writes to the persisted record that acquirePermission locked. Any failure is rethrown as
	 * InternalException with the original cause.
	 */
	private static void persistStatus(SmartsModuleBuilderSettings settings, final String smartsModuleUri)
	{
		SmartsTaskContext smartsTaskContext = new SmartsTaskContext(smartsModuleUri, settings.getRequestContext(), settings.getStoreProvider());
		smartsTaskContext.setMasterSmartsModuleURI(settings.getMasterSmartsModuleUri());
		if (settings.isPublishing())
		{
			try
			{
				PersistStatusTask.getInstance().execute(smartsTaskContext);
			} catch (Exception e)
			{
				throw new InternalException("Failed to publish entities in CM for: {0}, cause: {1}", smartsModuleUri, e.getCause());
			}
		}
	}
    
    /**
     * Prepares the shared state for one run: the module in the module store, the optional question
     * generation container and feature extractor, the task list, and a FlowExecutor registered
     * under the URI. It must run before executeAnalysisFlow, which relies on both store entries.
     */
    public static FlowExecutor<SmartsTaskContext> setup(final String smartsModuleUri, final SmartsModule smartsModule, SmartsModuleBuilderSettings settings)
    {
        IStoreProvider storeProvider = settings.getStoreProvider();
        ExecutorService executorService = settings.getExecutorService();
        RequestContext requestContext = settings.getRequestContext();
        // Read once here; when true, the embedding task is appended to the pipeline below.
        boolean isEmbeddingEnabled = settings.isEmbeddingEnabled();
        // 0. Initialization
        // 0.1 Create the store where all tasks store/update smartsModule
        IModuleStore smartModuleStore = storeProvider.getModuleStore(requestContext);

        // 1. Create the smarts module to be process (generated)
        // 1.1 delete existing module from the store
        smartModuleStore.deleteById(smartsModuleUri);
        // 1.2 store the new smarts module in the store
        
        if (!smartModuleStore.store(IRecord.create(smartsModule, smartsModuleUri), smartsModuleUri).isSuccess())
        {
            // Reached only when storing fails. The delete just before removes the lock placeholder
            // or any leftover module, so that the real module is stored in its place.
            throw new InternalException("failed to store smarts module {0}", smartsModuleUri);
        }
        // 1.3 the question generation tasks keep the encoded samples of each dataset in one
        //     container under the smarts module uri
        if (settings.isQuestionGeneratorEnabled())
        {
            // Deleting first drops any container left by an earlier run under the same URI before
            // an empty one is stored.
            storeProvider.getObjectStore().delete(smartsModuleUri);
            storeProvider.getObjectStore().store(smartsModuleUri, new QGEncodedSamplesContainer());
        }
        // 1.4 the publishing task extracts the features of each published part for the search
        //     index with the extractor it finds in the request context
        if (settings.isFeatureExtractionEnabled())
        {
            requestContext.setAttribute("smarts.feature.extractor", new FeatureExtractor());
        }

        // 2. Prepare list of pipeline tasks to process the smarts module
        List<ITask> tasks = new ArrayList<>(Arrays.asList(
                InitialPublishingTask.getInstance(),
                SamplesTask.getInstance(),
                TokenizeColumnsTask.getInstance(),
                PredictTask.getInstance(),
                ClassifyColumnsTask.getInstance(),
                PublishingTask.getInstance()));

        // The six base tasks are always present in their fixed order; the embedding and question
        // generation tasks are appended after them only when enabled.
        if (isEmbeddingEnabled)
        {
            tasks.add(ColumnEmbeddingTask.getInstance());
        }

        // The question generation tasks follow the predictions: samples are encoded, then the
        // questions are built from the encodings.
        if (settings.isQuestionGeneratorEnabled())
        {
            tasks.add(QGSamplesEncodingTask.getInstance());
            tasks.add(QuestionsTask.getInstance());
        }

        // 3. Prepare a progress updater responsible for updating in-memory store and
        //    publishing in-progress smarts module to CM
        Consumer<String> statusPublisher = (uri) -> persistStatus(settings, uri);

        // Every progress update goes to the module store, and statusPublisher pushes the module to
        // the persisted record, which has an effect only in publishing mode. The configured batch
        // size is handed to the updater.
        final IProgressUpdater progressUpdater = new ModuleStoreProgressUpdater(
                smartModuleStore,
                statusPublisher,
                settings.getStatusPublishingBatchSize());

        // 4. Create the executor that will execute the pipeline tasks
        final FlowExecutor<SmartsTaskContext> flowExecutor = new FlowExecutor<>(executorService, tasks, progressUpdater);

        IFlowExecutorStore flowExecutorStore = storeProvider.getFlowExecutorStore();
        // The executor is registered under the module URI; cleanup deletes it by the same key.
        if (!flowExecutorStore.store(IRecord.create(flowExecutor, smartsModuleUri)).isSuccess())
        {
            throw new InternalException("Failed to store {0} into FlowExecutor store.", smartsModuleUri);
        }
        return flowExecutor;
    }


    /**
     * Deletes in a fixed order: flow executor, then module, then object store container. A failed
     * delete throws and skips the steps after it. The container delete runs even when question
     * generation was off, in which case there is nothing to remove.
     */
    private static void cleanup(String smartsModuleUri, IStoreProvider storeProvider, RequestContext requestContext)
    {
        if (!storeProvider.getFlowExecutorStore().deleteById(smartsModuleUri).isSuccess())
        {
            throw new InternalException("Failed to clean up {0} from FlowExecutor store.", smartsModuleUri);
        }

        if (!storeProvider.getModuleStore(requestContext).deleteById(smartsModuleUri).isSuccess())
        {
            throw new InternalException("Failed to clean up {0} from in memory SmartsModule Store.", smartsModuleUri);
        }

        // The question generation container, if any, goes with the module.
        storeProvider.getObjectStore().delete(smartsModuleUri);
    }
    
    /**
     * Builds analysis flows for all datasets and columns.
     * @param moduleInfo to extract module and module URI from
     * @param smartsModuleInfo information used when preprocessing the SmartsModule
     * @return list of analysis flows for all datasets in a module and SmartsModule itself
     */
    public static Pair<SmartsModule, List<FlowData<SmartsTaskContext>>>  buildAnalysisFlows(
        final String smartsModuleUri,
        final ModuleInfo moduleInfo,
        final SmartsModuleInfo smartsModuleInfo, 
        final SmartsModuleBuilderSettings settings) throws SmartsBuilderException
    {
        // Both checks run before any store or preprocessing work, so a missing context fails
        // without side effects.
        if (settings == null) throw new SmartsBuilderException("settings are required");
        if (settings.getRequestContext() == null) throw new SmartsBuilderException("requestContext is missing");

        Module module = ModulePreProcessor.execute(moduleInfo, settings);
        // Each query subject whose first column is a row identifier maps its identifier to
        // "_row_id"; the others are left out. For example, subjects A with a row identifier and B
        // without give {A: "_row_id"}. Collectors.toMap throws IllegalStateException if two
        // subjects share an identifier.
        Map<String, String> sortColumns = module.getQuerySubject().stream().filter(qs -> QuerySubjectUtil.firstColumnRowIdentifier(qs) != null)
                                                .collect(Collectors.toMap(ObjectType::getIdentifier, qs -> "_row_id"));
        settings.setSortColumns(sortColumns);
        
        // Fetches only the resource URIs and deletes every stored part except the SmartsModule
        // record, using the record's version. For example, a map {SmartsModule: u1, X: u2} deletes
        // [u2].
        if (settings.isOverwriting())
        {
            // overwrite mode: delete all stored parts of the SmartsModule except the SmartsModule record itself
            IRecord<SmartsModule> smartsModuleRecord = settings.getPersistenceProvider().get(settings.getRequestContext(), smartsModuleUri, Collections.emptyList(), SmartsModuleOptions.GET_EMPTY_PATTERN);
            List<String> uriToBeDeleted = Collections.emptyList();
            // A record without a resource URI map leaves the list empty, and the delete call is
            // skipped.
            if (smartsModuleRecord.getResourceURI() != null) {
                uriToBeDeleted = smartsModuleRecord.getResourceURI()
                    .entrySet()
                    .stream()
                    .filter(e -> !e.getKey().equals("SmartsModule"))
                    .map(e -> e.getValue()).collect(Collectors.toList());
            }
            if (!uriToBeDeleted.isEmpty())
            {
                settings.getPersistenceProvider().delete(settings.getRequestContext(), smartsModuleUri, smartsModuleRecord.getRecordVersion(), uriToBeDeleted);
            }
        }
        
        // Preprocessing follows the overwrite deletion, so the module it builds replaces the parts
        // that were just removed.
        SmartsModule sm  = SmartsModulePreProcessor.process(module, smartsModuleInfo, settings);        
        sm.setAnalysisState(AnalysisStateType.IN_PROGRESS);
        // The processor is told whether the module info has overwrites. It fills deltaAnalysisMap
        // from the smarts module and the module, and that map then decides what buildAnalysisFlow
        // schedules.
        DeltaProcessor deltaProcessor = new DeltaProcessor(moduleInfo.hasOverwrites());
        Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap = new HashMap<>();

        deltaProcessor.execute(sm, module, deltaAnalysisMap);

        // An empty result is what makes build skip the executor and return the module as DONE.
        List<FlowData<SmartsTaskContext>> analysisFlows = AnalysisFlowBuilder.buildAnalysisFlow(smartsModuleUri, sm, deltaAnalysisMap, settings);
        // Must follow flow building, because each flow's atom id selects the dataset whose phase
        // gets its task list.
        createAnalysisPhases(sm, analysisFlows);   
        sm.setAnalysisMode(settings.isDeepAnalysis() ? AnalysisModeType.DEEP : AnalysisModeType.SHALLOW);
        return new ImmutablePair<>(sm, analysisFlows);
    }

    /**
     * Picks the first available source in order: the publishing URI as is, then the module URI,
     * then the module identifier. The last two get a suffix, so module URI "m1" becomes "m1-"
     * followed by a random UUID. It throws only when all three are null.
     */
    public static String resolveSmartsModuleUri(String resourceUri, ModuleInfo moduleInfo) throws SmartsBuilderException
    {
        String smartsModuleId = null;
        if (resourceUri != null)
        {
            smartsModuleId = resourceUri;
        }
        else if (moduleInfo.getModuleUri() != null)
        {
            smartsModuleId = buildSmartsModuleId(moduleInfo.getModuleUri());
        }
        else if (moduleInfo.getModule() != null)
        {
            smartsModuleId = buildSmartsModuleId(moduleInfo.getModule().getIdentifier());
        }

        if (smartsModuleId != null)
        {
            return smartsModuleId;
        }
        else 
        {
            throw new SmartsBuilderException("Resource URI, Module URI and Module Identifier are all NULL.");
        }
    }

    private static String buildSmartsModuleId(String id)
    {
        return new StringBuilder(id).append("-").append(UUID.randomUUID().toString()).toString();
    }

    /**
     * For each flow, builds a single IN_PROGRESS phase whose task list holds the initial task, the
     * ordinary tasks and the final task in that order, and replaces all existing phases of the
     * matching dataset. For example, initial I, tasks [A, B] and no final task give [I, A, B]. A
     * flow whose dataset is missing aborts with InternalException.
     */
    private static void createAnalysisPhases(SmartsModule smartsModule, List<FlowData<SmartsTaskContext>> analysisFlows)
    {
        analysisFlows.forEach(flowData -> {
            DatasetInfo datasetInfo = mapDatasetInfo(smartsModule, flowData.getContext().getAtomId());
            if (datasetInfo == null)
            {
                throw new InternalException("Dataset with Id: {0} is absent in the Smarts module, while creating analysis phases ", flowData.getContext().getAtomId());
            }
            AnalysisPhase analysisPhase = AnalysisPhaseUtil.createInitialAnalysisPhase(AnalysisStateType.IN_PROGRESS);
            if (flowData.getInitialTask() != null)
            {
                AnalysisTask analysisTask = new AnalysisTask();
                setAnalysisTask(analysisTask, flowData.getInitialTask());
                analysisPhase.getCompletedTasks().add(analysisTask);
            }
            flowData.getTasks().forEach(task -> {
                AnalysisTask analysisTask = new AnalysisTask();
                setAnalysisTask(analysisTask, task);
                analysisPhase.getCompletedTasks().add(analysisTask);
            });
            if (flowData.getFinalTask() != null)
            {
                AnalysisTask analysisTask = new AnalysisTask();
                setAnalysisTask(analysisTask, flowData.getFinalTask());
                analysisPhase.getCompletedTasks().add(analysisTask);
            }
            datasetInfo.getAnalysisPhases().clear();
            datasetInfo.getAnalysisPhases().add(analysisPhase);
        });
    }

    private static boolean isInProgress(SmartsModule smartsModule, Properties config)
    {
        // A record that holds no module is treated as not in progress, so acquirePermission may
        // take it over.
        if (smartsModule == null)
            return false;
        
        return smartsModule.getAnalysisState() == AnalysisStateType.IN_PROGRESS;
    }
    
    /**
     * The task ID is the only value available, so it fills the id, name and description alike.
     */
    private static void setAnalysisTask(AnalysisTask analysisTask, Task task)
    {
        analysisTask.setId(task.getID());
        analysisTask.setDescription(task.getID());
        analysisTask.setName(task.getID());
    }
    /**
     * Dataset ids are matched to the atom id ignoring case, and the first match wins. Null is
     * returned when there is none, which createAnalysisPhases turns into an exception.
     */
    public static DatasetInfo mapDatasetInfo(SmartsModule smartsModule, String atomId)
    {
        return smartsModule.getDatasets().stream()
                                         .filter(ds -> ds.getId().equalsIgnoreCase(atomId))
                                         .findFirst()
                                         .orElse(null);
    }
}
