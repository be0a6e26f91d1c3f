/*
 * Wires the analytics services together: the data descriptor service (DDS), NLP, the knowledge
 * discovery service (KDS) and its client, the question analyzer and semantic search. A chain of
 * constructors builds each missing service from the ones made before it, in dependency order:
 * messaging, then DDS, NLP, KDS, client, analyzer and finally semantic search. The last public
 * constructor stores everything and registers the lifecycle-managed services with a
 * LifecycleManager owned by this system. Module lookup, progress, cancel and delete calls all pass
 * straight through to the DDS.
 */
package com.ibm.smarts.system;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.common.mq.progress.SmartsModuleCancel;
import com.ibm.smarts.common.mq.progress.SmartsModuleProgress;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.mq.SimpleMessageQueueing;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dds.api.IDataDescriptorService;
import com.ibm.smarts.dds.api.ISmartsModuleDescriptor;
import com.ibm.smarts.dds.core.DataDescriptorService;
import com.ibm.smarts.internal.ontology.api.KnowledgeDiscoveryClient;
import com.ibm.smarts.internal.ontology.api.KnowledgeDiscoveryClientFactory;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.nlp.core.SmartNLPImpl;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.qa.api.QuestionAnalyzer;
import com.ibm.smarts.questionanalyzer.core.QuestionAnalyzerImpl;
import com.ibm.smarts.schema.CancelOption;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.semanticsearch.api.SemanticSearchService;
import com.ibm.smarts.semanticsearch.impl.SemanticSearchServiceImpl;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type parameter lets callers read the public adaptor field as their own concrete adaptor type
 * without a cast.
 */
public class SmartsSystem<A extends ISmartsAdaptor> implements IComponentLifecycleOperations, IComponentLifecycle {

	private final Logger LOGGER = LoggerFactory.getLogger(SmartsSystem.class);

	public final A adaptor;

	public final IDataProvider dataProvider;

	public final Properties config;

	public final IStoreProvider storeProvider;

	public final MessageQueueingSystem messageQueueing;

	private final IDataDescriptorService dds;

	private final SmartNLP nlp;

	private final KnowledgeDiscoveryService knowledgeDiscoveryService;

	private final KnowledgeDiscoveryClient knowledgeDiscoveryClient;

	private final QuestionAnalyzer qa;

	private final SemanticSearchService semanticSearchService;

	private final ExecutorService executorService;

	/**
	 * Created in the full constructor with this system as owner, after all fields are set; it
	 * holds the five registered sub-components.
	 */
	private final LifecycleManager clh;

	public SmartNLP getNlp() {
		return this.nlp;
	}

	/**
	 * This is the shortest public entry point. It uses a new SimpleMessageQueueing for messaging
	 * and lets every other service be built further down the chain.
	 */
	public SmartsSystem(A adaptor, Properties config, IDataProvider dataProvider, IStoreProvider storeProvider,
			ExecutorService executorService) {
		this(adaptor, config, dataProvider, storeProvider, new SimpleMessageQueueing(), executorService);
	}

	/**
	 * Builds a DataDescriptorService from the data provider, the store provider and the chosen
	 * messaging.
	 */
	public SmartsSystem(A adaptor, Properties config, IDataProvider dataProvider, IStoreProvider storeProvider,
			MessageQueueingSystem messageQueueing, ExecutorService executorService) {
		this(adaptor, config, dataProvider, storeProvider, messageQueueing,
				new DataDescriptorService(dataProvider, storeProvider, messageQueueing), executorService);
	}

	/**
	 * Builds SmartNLPImpl from the config, the store and the messaging; a DDS passed in here is
	 * used as is.
	 */
	public SmartsSystem(A adaptor, Properties config, IDataProvider dataProvider, IStoreProvider storeProvider,
			MessageQueueingSystem messageQueueing, IDataDescriptorService dds, ExecutorService executorService) {
		this(adaptor, config, dataProvider, storeProvider, messageQueueing, dds,
				new SmartNLPImpl(config, storeProvider, messageQueueing), executorService);

	}

	/**
	 * The KDS takes the NLP, so the NLP must already exist when this runs.
	 */
	private SmartsSystem(A adaptor, Properties config, IDataProvider dataProvider, IStoreProvider storeProvider,
			MessageQueueingSystem messageQueueing, IDataDescriptorService dds, SmartNLP nlp,
			ExecutorService executorService) {
		this(adaptor, config, dataProvider, storeProvider, messageQueueing, dds, nlp,
				new KnowledgeDiscoveryService(config, nlp, storeProvider), executorService);

	}

	/**
	 * The ontology client needs the KDS, because it takes its concept classifier from it.
	 */
	private SmartsSystem(A adaptor, Properties config, IDataProvider dataProvider, IStoreProvider storeProvider,
			MessageQueueingSystem messageQueueing, IDataDescriptorService dds, SmartNLP nlp,
			KnowledgeDiscoveryService knowledgeDiscoveryService, ExecutorService executorService) {
		this(adaptor, config, dataProvider, storeProvider, messageQueueing, dds, nlp, knowledgeDiscoveryService,
				builOntologyClient(config, storeProvider, messageQueueing, knowledgeDiscoveryService), executorService);
	}

	/**
	 * QuestionAnalyzerImpl depends on the NLP, the store and the KDS, and all of them exist by
	 * this step.
	 */
	private SmartsSystem(A adaptor, Properties config, IDataProvider dataProvider, IStoreProvider storeProvider,
			MessageQueueingSystem messageQueueing, IDataDescriptorService dds, SmartNLP nlp,
			KnowledgeDiscoveryService knowledgeDiscoveryService, KnowledgeDiscoveryClient knowledgeDiscoveryClient,
			ExecutorService executorService) {
		this(adaptor, config, dataProvider, storeProvider, messageQueueing, dds, nlp, knowledgeDiscoveryService,
				knowledgeDiscoveryClient, new QuestionAnalyzerImpl(nlp, storeProvider, knowledgeDiscoveryService),
				executorService);
	}

	/**
	 * Semantic search takes the analyzer, the store, the NLP and the KDS, which completes the
	 * chain.
	 */
	private SmartsSystem(A adaptor, Properties config, IDataProvider dataProvider, IStoreProvider storeProvider,
			MessageQueueingSystem messageQueueing, IDataDescriptorService dds, SmartNLP nlp,
			KnowledgeDiscoveryService knowledgeDiscoveryService, KnowledgeDiscoveryClient knowledgeDiscoveryClient,
			QuestionAnalyzer qa, ExecutorService executorService) {
		this(adaptor, config, dataProvider, storeProvider, messageQueueing, dds, nlp, knowledgeDiscoveryService,
				knowledgeDiscoveryClient, qa,
				new SemanticSearchServiceImpl(qa, storeProvider, nlp, knowledgeDiscoveryService), executorService);
	}

	/**
	 * This constructor is public so callers can inject every service themselves. The knowledge
	 * discovery client is stored but not added to the lifecycle manager.
	 */
	public SmartsSystem(A adaptor, Properties config, IDataProvider dataProvider, IStoreProvider storeProvider,
			MessageQueueingSystem messageQueueing, IDataDescriptorService dds, SmartNLP nlp,
			KnowledgeDiscoveryService knowledgeDiscoveryService, KnowledgeDiscoveryClient knowledgeDiscoveryClient,
			QuestionAnalyzer qa, SemanticSearchService ss, ExecutorService executorService) {

		this.adaptor = adaptor;
		this.config = config;
		this.dataProvider = dataProvider;
		this.storeProvider = storeProvider;
		this.messageQueueing = messageQueueing;
		// The assert only runs with assertions enabled. On the delegating paths, messaging has
		// already been passed to the DDS and NLP constructors before this check.
		assert (messageQueueing != null);
		this.executorService = executorService;
		this.dds = dds;
		this.nlp = nlp;
		this.knowledgeDiscoveryService = knowledgeDiscoveryService;
		this.knowledgeDiscoveryClient = knowledgeDiscoveryClient;
		this.qa = qa;
		this.semanticSearchService = ss;

		clh = new LifecycleManager(this);

		// Each cast requires the injected object to also implement IComponentLifecycleOperations.
		// An implementation that does not will throw ClassCastException here, and construction
		// fails. The KDS needs no cast.
		clh.addComponents((IComponentLifecycleOperations) dds);
		clh.addComponents(knowledgeDiscoveryService);
		clh.addComponents((IComponentLifecycleOperations) nlp);
		clh.addComponents((IComponentLifecycleOperations) qa);
		clh.addComponents((IComponentLifecycleOperations) ss);

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[SmartsSystem @" + Integer.toHexString(hashCode()));
		sb.append(" config=" + config);
		sb.append(" storeProvider=" + storeProvider);
		sb.append(" messaging=" + messageQueueing);
		sb.append(" dds=" + dds);
		sb.append(" nlp=" + nlp);
		sb.append(" kds=" + knowledgeDiscoveryService);
		sb.append(" kdsClient=" + knowledgeDiscoveryClient);
		sb.append(" qa=" + qa);
		sb.append(" semanticService=" + semanticSearchService);
		sb.append(" dataProvider=" + dataProvider);
		sb.append(" executorService=" + executorService);

		sb.append("]");
		String ret = sb.toString();
		return ret;
	}

	@Override
	public ILifecycleManager getLifecycleManager() {
		return clh;
	}

	@Override
	public void initialize(RequestContext rc) {
		LOGGER.info("<TCL> Component initialize System");
	}

	@Override
	public void shutDown(RequestContext rc) {
		LOGGER.info("<TCL> Component shutDown System");
	}

	public IDataDescriptorService getDataDescriptorService() {
		return this.dds;
	}

	public ISmartsModuleDescriptor getSmartsModule(RequestContext context, String moduleId) {
		return getDataDescriptorService().getSmartsModule(context, moduleId);
	}

	/**
	 * Makes the same DDS call as createSmartsModule, but with null in place of the excluded-table
	 * set.
	 */
	public ISmartsModuleDescriptor getSmartsModule(RequestContext context, String moduleId, Module module) {
		return getDataDescriptorService().getSmartsModule(context, moduleId, module, null);
	}

	/**
	 * Calls getSmartsModule on the DDS, just like the overload above, and differs only in passing
	 * the caller's excluded tables.
	 */
	public ISmartsModuleDescriptor createSmartsModule(RequestContext context, String moduleId, Module module,
			Set<String> excludedTables) {
		return getDataDescriptorService().getSmartsModule(context, moduleId, module, excludedTables);
	}

	/**
	 * Returns the DDS future without waiting on it, so failures surface through the future.
	 */
	public CompletableFuture<SmartsModule> getSmartsModuleFromPersistenceProvider(RequestContext context,
			String smartsModuleId) {

		return getDataDescriptorService().getSmartsModuleFromPersistenceProvider(context, smartsModuleId);
	}

	public SmartsModuleProgress getProgress(RequestContext context, String smartsModuleId) {

		return getDataDescriptorService().getProgress(context, smartsModuleId);
	}

	/**
	 * The cancel option goes to the DDS unchanged; this class does no checking of its own.
	 */
	public SmartsModuleCancel cancelSmartModule(RequestContext context, String smartsModuleId,
			CancelOption cancelOption) {

		return getDataDescriptorService().cancelSmartModule(context, smartsModuleId, cancelOption);
	}

	public SmartsModuleCancel deleteSmartModule(RequestContext context, String smartsModuleId) {

		return getDataDescriptorService().deleteSmartModule(context, smartsModuleId);
	}

	public KnowledgeDiscoveryClient getKnowledgeDiscoveryClient() {
		return this.knowledgeDiscoveryClient;
	}

	public KnowledgeDiscoveryService getKnowledgeDiscoveryService() {
		return this.knowledgeDiscoveryService;
	}

	// Re-initializes the shared client factory with this system's stores before handing out a client
	private static KnowledgeDiscoveryClient builOntologyClient(Properties config, IStoreProvider storeProvider,
			MessageQueueingSystem messageSystem, KnowledgeDiscoveryService knowledgeDiscoveryService) {

		// The factory holds global static state. Any earlier initialization, such as one from
		// another SmartsSystem, is terminated first, so the factory ends up holding the stores and
		// classifier of the system built most recently.
		if (KnowledgeDiscoveryClientFactory.isInitialized()) {
			KnowledgeDiscoveryClientFactory.terminate();
		}

		// The classifier comes from the KDS, which is why the KDS must be built before this method
		// runs.
		KnowledgeDiscoveryClientFactory.initialize(storeProvider, messageSystem,
				knowledgeDiscoveryService.getSmartsModuleConceptClassifier());
		KnowledgeDiscoveryClient client = KnowledgeDiscoveryClientFactory.getInstance().getOntologyClient();
		// Besides the factory, the client returned by it also gets the classifier set on it
		// directly.
		client.setConceptClassifier(knowledgeDiscoveryService.getSmartsModuleConceptClassifier());

		return client;
	}

	public SemanticSearchService getSemanticSearchService() {
		return this.semanticSearchService;
	}

	public QuestionAnalyzer getQuestionAnalyzer() {
		return this.qa;
	}

	/**
	 * The executor is only held and exposed here; nothing in this class submits work to it.
	 */
	public ExecutorService getExecutorService() {
		return this.executorService;
	}

	public IStoreProvider getStoreProvider() {
		return storeProvider;
	}
}
