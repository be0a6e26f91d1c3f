/*
 * Builds and wires one modeling stack of NLP, knowledge discovery, question analysis, semantic
 * search and modeling services over a shared store provider. The static factory first derives a
 * merged configuration and in-memory stores, then the constructor creates each service from those
 * built before it. All services share the same store provider, and the NLP service is passed to
 * several of them. The five services are registered with a lifecycle manager owned by this object,
 * which callers reach through getLifecycleManager.
 */
package com.ibm.smarts.modeling.system;

import com.ibm.smarts.ca.core.impl.SmartsCaStoreProvider;
import com.ibm.smarts.common.store.SmartsFlowExecutorStore;
import com.ibm.smarts.core.config.SmartsCoreProps;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.util.ConfigUtil;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.ToString;
import com.ibm.smarts.internal.ontology.api.config.KnowledgeDiscoveryProps;
import com.ibm.smarts.modelling.api.ModellingService;
import com.ibm.smarts.modelling.impl.ModellingServiceImpl;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.nlp.core.SmartNLPImpl;
import com.ibm.smarts.nlp.core.config.NLPProps;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.qa.api.QuestionAnalyzer;
import com.ibm.smarts.questionanalyzer.core.QuestionAnalyzerImpl;
import com.ibm.smarts.semanticsearch.api.SemanticSearchService;
import com.ibm.smarts.semanticsearch.impl.SemanticSearchServiceImpl;
import com.ibm.smarts.store.api.multirec.MRTRecord;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.inmem.InMemTypedStore;
import com.ibm.smarts.store.provider.SmartsModuleStore;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingSystem implements IComponentLifecycleOperations, IComponentLifecycle {

  private static final Logger LOGGER = LoggerFactory.getLogger(ModelingSystem.class);

  public final SemanticSearchService semanticSearch;

  public final IStoreProvider storeProvider;

  public final SmartNLP nlp;

  public final QuestionAnalyzer questionAnalyzer;

  public final KnowledgeDiscoveryService knowledgeDiscovery;

  public final ModellingService modeling;

  private final LifecycleManager clh;

  /**
   * The services are built in dependency order: each constructor takes services assigned just
   * above it, so moving a line up would hand over a field that is not yet set.
   */
  public ModelingSystem(Properties config, IStoreProvider storeProvider) {
    this.storeProvider = storeProvider;
    this.nlp = new SmartNLPImpl(config, this.storeProvider);
    this.knowledgeDiscovery = new KnowledgeDiscoveryService(config, this.nlp, this.storeProvider);
    this.questionAnalyzer =
        new QuestionAnalyzerImpl(this.nlp, this.storeProvider, this.knowledgeDiscovery);
    this.semanticSearch =
        new SemanticSearchServiceImpl(this.questionAnalyzer, this.storeProvider);
    this.modeling =
        new ModellingServiceImpl(this.semanticSearch, this.storeProvider, this.nlp);


    // The manager starts with an empty component array and this object as its owner. The five
    // services are then added one call each, in this order.
    this.clh = new LifecycleManager(this, new IComponentLifecycleOperations[0]);
    clh.addComponents(new IComponentLifecycleOperations[] { this.knowledgeDiscovery});
    // The casts throw ClassCastException here if an implementation does not implement
    // IComponentLifecycleOperations; knowledgeDiscovery is passed without a cast.
    clh.addComponents(new IComponentLifecycleOperations[] { (IComponentLifecycleOperations) this.nlp });
    clh.addComponents(new IComponentLifecycleOperations[] { (IComponentLifecycleOperations) this.questionAnalyzer });
    clh.addComponents(new IComponentLifecycleOperations[] { (IComponentLifecycleOperations) this.semanticSearch });
    clh.addComponents(new IComponentLifecycleOperations[] { (IComponentLifecycleOperations) this.modeling });
    
  }

  /**
   * Each call creates fresh, empty in-memory module, record and flow-executor stores, so two
   * systems built this way share no stored data.
   */
  public static ModelingSystem with(Properties caConfig) {
    Properties config = buildModelingServiceConfig(caConfig);
    SmartsModuleStore moduleStore = new SmartsModuleStore();
    InMemTypedStore<MRTRecord> mrtStore = new InMemTypedStore<>(MRTRecord.class);
    SmartsFlowExecutorStore flowExecutorStore = new SmartsFlowExecutorStore(new InMemTypedStore<>(FlowExecutor.class));
    SmartsCaStoreProvider storeProvider = new SmartsCaStoreProvider(moduleStore, mrtStore, flowExecutorStore, null, config);
    return new ModelingSystem(config, storeProvider);
  }

  /**
   * Merges the knowledge-discovery defaults with the caller's config. It then resolves three NLP
   * paths by joining folder prefixes to the NLP default values with plain string concatenation,
   * which adds no separator.
   */
  private static Properties buildModelingServiceConfig(Properties caConfig) {
    Properties config = ConfigUtil.mergeProps(
        new Properties[] { KnowledgeDiscoveryProps.getDefaultConfig(), caConfig });
    Properties nlpConfig = NLPProps.getDefaultConfig();
    String tempFolder = config.getProperty("smarts.core.tempFolder", SmartsCoreProps.DEFAULT_TEMP_FOLDER);
    String configFolder = config.getProperty("smarts.core.configFolder", SmartsCoreProps.DEFAULT_CONFIG_FOLDER);
    // For example, a temp folder "/tmp/" and a libs value "nlp/" give "/tmp/nlp/". If the NLP
    // defaults lack a key, getProperty returns null and the text "null" is appended.
    String nlpLibsFolder = tempFolder + nlpConfig.getProperty("smarts.nlp.libs.folder");
    String uimaDatapath = configFolder + nlpConfig.getProperty("smarts.nlp.uima.datapath");
    // The descriptor is appended to the already prefixed datapath, so this line must follow the
    // datapath line.
    String uimaDescriptor = uimaDatapath + nlpConfig.getProperty("smarts.nlp.uima.descriptor");
    // These writes replace any value the caller's config held for the same keys.
    config.setProperty("smarts.nlp.libs.folder", nlpLibsFolder);
    config.setProperty("smarts.nlp.uima.datapath", uimaDatapath);
    config.setProperty("smarts.nlp.uima.descriptor", uimaDescriptor);
    return config;
  }

  public ILifecycleManager getLifecycleManager() {
    return this.clh;
  }

  /**
   * Only logs; the registered services are handled by the lifecycle manager.
   */
  public void initialize(RequestContext rc) {
    LOGGER.info("<TCL> Component initialize Modeling System");
  }

  public void shutDown(RequestContext rc) {
    LOGGER.info("<TCL> Component initialize Modeling System");
  }

  @Override
  public String toString() {
    return ToString.with(this)
                   .field("storeProvider", storeProvider)
                   .field("nlp", nlp)
                   .field("questionAnalyzer", questionAnalyzer)
                   .field("knowledgeDiscovery", knowledgeDiscovery)
                   .field("modeling", modeling)
                   .get();
  }
}
