/*
 * Assembles the analysis system. The static factory with() merges the caller's properties with the
 * knowledge-discovery defaults and rewrites the NLP paths. It then builds a fixed thread pool, an
 * in-process message queue and in-memory stores, and passes them through the private constructor,
 * which adds a CaRestDataProvider, to the SmartsSystem base. After that, each request gets its own
 * ISmartsCa from smartsForRequest. A single static RequestContextDecorator, filled once when the
 * class loads, is given to every message queue that with() creates.
 */
package com.ibm.smarts.ca.api;

import com.ibm.smarts.ca.core.impl.SmartsCaStoreProvider;
import com.ibm.smarts.ca.core.rest.client.SmartsCaRestClientHelper;
import com.ibm.smarts.ca.impl.SmartsCa;
import com.ibm.smarts.ca.impl.SmartsCaAdaptor;
import com.ibm.smarts.ca.rest.CaRestDataProvider;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.common.store.SmartsFlowExecutorStore;
import com.ibm.smarts.core.config.SmartsCoreProps;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.mq.SimpleMessageQueueing;
import com.ibm.smarts.core.util.ConfigUtil;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.RequestContextDecorator;
import com.ibm.smarts.internal.ontology.api.config.KnowledgeDiscoveryProps;
import com.ibm.smarts.nlp.core.config.NLPProps;
import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.similarity.classifier.common.api.WordEmbeddingProvider;
import com.ibm.smarts.store.api.multirec.MRTRecord;
import com.ibm.smarts.store.inmem.InMemTypedStore;
import com.ibm.smarts.store.provider.SmartsModuleStore;
import com.ibm.smarts.store.provider.SmartsObjectStore;
import com.ibm.smarts.system.SmartsSystem;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class SmartsCaSystem extends SmartsSystem<SmartsCaAdaptor> {

    /**
     * When built through with(), this holds the merged config, while the store provider receives
     * the caller's unmerged properties.
     */
    public final Properties caConfig;
    /**
     * Static, so every system built by with() shares one decorator, whose only registered consumer
     * calls SmartsCaRestClientHelper.injectRCCF on each RequestContext it is applied to.
     */
    private static final RequestContextDecorator requestContextDecorator = new RequestContextDecorator();

    static {
        requestContextDecorator.addDecorator(new Consumer<RequestContext>() {
            @Override public void accept(RequestContext rc) {
                SmartsCaRestClientHelper.injectRCCF(rc);
            }
        });
    }

    public SmartsCaSystem(Properties caConfig, SmartsCaAdaptor adaptor, IDataProvider dataProvider,
        SmartsCaStoreProvider storeProvider, MessageQueueingSystem messageQueueing, ExecutorService executorService)
    {
        super(adaptor, caConfig, dataProvider, storeProvider, messageQueueing, executorService);
        this.caConfig = caConfig;

        // Embeddings are initialised only when the property reads "true", ignoring case; a missing
        // property is null, and parseBoolean returns false for null.
        if (Boolean.parseBoolean(caConfig.getProperty("smarts.core.column.embedding"))) {
            WordEmbeddingProvider.initialize(caConfig);
        }
    }

    /**
     * Uses a CaRestDataProvider as the data provider.
     */
    private SmartsCaSystem(Properties caConfig, SmartsCaAdaptor adaptor,
        SmartsCaStoreProvider storeProvider, MessageQueueingSystem messageQueueing, ExecutorService executorService)
    {
        // Reachable only from with(), so every system built there reads its data through a
        // CaRestDataProvider.
        this(caConfig, adaptor, new CaRestDataProvider(), storeProvider, messageQueueing, executorService);
    }

    public ISmartsCa smartsForRequest(RequestContext rc)
    {
        // A new SmartsCa is created on each call, so two calls with the same context give two
        // separate instances over the same shared system.
        return new SmartsCa(this, rc);
    }

    @SuppressWarnings("unchecked")
    public static SmartsCaSystem with(Properties caConfig) {
        // The config is merged before the executor is sized, so the pool-size key can come from
        // the defaults as well as from the caller.
        Properties config = buildSmartsConfig(caConfig);
        ExecutorService executorService = getExecutorService(config);

        // The queue and the executor are sized from the same property but are built separately; a
        // non-numeric value throws NumberFormatException here.
        SimpleMessageQueueing queueing = config.containsKey("smarts.ca.core.mq.threadPoolSize") ?
            new SimpleMessageQueueing(Integer.parseInt(config.getProperty("smarts.ca.core.mq.threadPoolSize")), requestContextDecorator) :
            new SimpleMessageQueueing(requestContextDecorator);
        InMemTypedStore<MRTRecord> mrtStore = new InMemTypedStore<MRTRecord>(MRTRecord.class);
        SmartsModuleStore moduleStore = new SmartsModuleStore();
        // The running executors are kept as they are (not as JSON copies), so that a cancel reaches them.
        SmartsFlowExecutorStore flowExecutorStore = new SmartsFlowExecutorStore(new InMemTypedStore<FlowExecutor>(FlowExecutor.class, true));
        SmartsCaStoreProvider sp = new SmartsCaStoreProvider(moduleStore, mrtStore, flowExecutorStore, new SmartsObjectStore<>(), caConfig);
        SmartsCaAdaptor sa = new SmartsCaAdaptor();

        return new SmartsCaSystem(config, sa, sp, (MessageQueueingSystem) queueing, executorService);
    }

    /**
     * The thread count is the configured pool size if it is set, otherwise twice the processor
     * count (4 processors give 8 threads); a value of zero or less makes newFixedThreadPool throw
     * IllegalArgumentException.
     */
    public static ExecutorService getExecutorService(Properties config) {
        int noOfThreads;
        if (config.containsKey("smarts.ca.core.mq.threadPoolSize")) {
            noOfThreads = Integer.parseInt(config.getProperty("smarts.ca.core.mq.threadPoolSize"));
        } else {
            int CORE_COUNT = Runtime.getRuntime().availableProcessors();
            noOfThreads = CORE_COUNT * 2;
        }

        return Executors.newFixedThreadPool(noOfThreads);
    }

    private static Properties buildSmartsConfig(Properties caConfig) {
        Properties config = ConfigUtil.mergeProps(KnowledgeDiscoveryProps.getDefaultConfig(), caConfig);
        Properties nlpConfig = NLPProps.getDefaultConfig();

        String tempFolder = config.getProperty("smarts.core.tempFolder", SmartsCoreProps.DEFAULT_TEMP_FOLDER);
        String configFolder = config.getProperty("smarts.core.configFolder", SmartsCoreProps.DEFAULT_CONFIG_FOLDER);

        // The paths are built by plain string concatenation, so the folder values need their own
        // trailing separator; for example, a temp folder "/tmp/" and a libs value "nlp" give
        // "/tmp/nlp". The descriptor path builds on the already prefixed datapath.
        String nlpLibsFolder = tempFolder + nlpConfig.getProperty("smarts.nlp.libs.folder");
        String uimaDatapath = configFolder + nlpConfig.getProperty("smarts.nlp.uima.datapath");
        String uimaDescriptor = uimaDatapath + nlpConfig.getProperty("smarts.nlp.uima.descriptor");

        // The relative parts come from the NLP defaults, not from the merged config, so these
        // three keys are always overwritten with folder plus default, whatever the caller set for
        // them.
        config.setProperty("smarts.nlp.libs.folder", nlpLibsFolder);
        config.setProperty("smarts.nlp.uima.datapath", uimaDatapath);
        config.setProperty("smarts.nlp.uima.descriptor", uimaDescriptor);

        return config;
    }

    public Properties getCaConfig() { return caConfig; }
}
