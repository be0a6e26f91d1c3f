/*
 * Builds and holds the shared knowledge-discovery components: a clue manager, an ontology resource
 * manager that uses it, and an influencer reasoner that reaches ontologies through that same
 * resource manager. The constructor only wires these objects together. initialize delegates
 * startup to the resource manager, and shutDown destroys it and drops the reference. The
 * classifier getters pass the shared resource and clue managers to ConceptClassifierFactory. The
 * lifecycle manager ties this service to the NLP component.
 */
package com.ibm.smarts.ontology.service;

import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.ActionRecommender;
import com.ibm.smarts.internal.ontology.api.ClueManager;
import com.ibm.smarts.internal.ontology.api.DomainOWLOntologyManager;
import com.ibm.smarts.internal.ontology.api.InfluencerReasoner;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.ontology.classifier.ConceptClassifierFactory;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleConceptClassifier;
import com.ibm.smarts.ontology.classifier.text.TextConceptClassifier;
import com.ibm.smarts.ontology.cluemanager.ClueManagerImpl;
import com.ibm.smarts.ontology.ontologymanager.OntologyResourceManager;
import com.ibm.smarts.ontology.reasoner.InfluencerReasonerImpl;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Properties;

import org.semanticweb.owlapi.model.OWLOntology;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnowledgeDiscoveryService implements IComponentLifecycle, IManagedLifecycle {

  private static final Logger LOGGER = LoggerFactory.getLogger(KnowledgeDiscoveryService.class);

  /**
   * Created with this service and the NLP component as its operations.
   */
  private final LifecycleManager clh;

  /**
   * Not final because shutDown sets it to null. After that, getResourceManager returns null and
   * getDomainOntologyManager throws NullPointerException.
   */
  private OntologyResourceManager resourceManager;

  private ActionRecommender actionRecommender;

  private final SmartNLP smartNLP;

  private final ClueManager<OWLOntology> clueManager;
  
  /**
   * Holds the resource manager reference it received at construction, so clearing this class's
   * field in shutDown does not change it.
   */
  private final InfluencerReasoner influcencerReasoner;

  private final Properties config;

  public KnowledgeDiscoveryService(final Properties props, final SmartNLP nlp,
      final IStoreProvider storeProvider) {
    this.config = props;
    this.smartNLP = nlp;
    // Order matters: the resource manager takes the clue manager, and the reasoner takes the
    // resource manager.
    this.clueManager = new ClueManagerImpl(storeProvider, nlp, props);
    this.resourceManager = new OntologyResourceManager(this.config, this.clueManager);
    this.influcencerReasoner = new InfluencerReasonerImpl(this.resourceManager);
    this.clh = new LifecycleManager(this,
        new IComponentLifecycleOperations[] {(IComponentLifecycleOperations) nlp});
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // The identity hash tells instances apart in logs; config and nlp are printed with their own
    // toString.
    sb.append("[KnowledgeDiscoveryService @" + Integer.toHexString(hashCode()));
    sb.append(" config=" + this.config);
    sb.append(" nlp=" + this.smartNLP);
    sb.append("]");
    return sb.toString();
  }

  @Override
  public ILifecycleManager getLifecycleManager() {
    return this.clh;
  }

  @Override
  public void initialize(final RequestContext rc) {
    // All startup work goes to the resource manager; nothing else in this class is initialized
    // here.
    this.resourceManager.initialize(rc);
    LOGGER.info("<TCL> KnowledgeDiscoveryService initialized");
  }

  @Override
  public void shutDown(final RequestContext rc) {
    // The null check means a second shutDown only logs.
    if (this.resourceManager != null) {
      this.resourceManager.destroy();
      this.resourceManager = null;
    }
    LOGGER.info("<TCL> KnowledgeDiscoveryService destroyed");
  }

  public SmartNLP getSmartNLP() {
    return this.smartNLP;
  }

  public ActionRecommender getActionRecommender() {
    return this.actionRecommender;
  }

  public ClueManager<OWLOntology> getClueManager() {
    return this.clueManager;
  }

  public DomainOWLOntologyManager getDomainOntologyManager() {
    return this.resourceManager.getDomainOntologyManager();
  }

  public OntologyResourceManager getResourceManager() {
    return this.resourceManager;
  }

  public SmartsModuleConceptClassifier getSmartsModuleConceptClassifier() {
    // Each call goes to the factory with the shared managers and the requested classifier type.
    return ConceptClassifierFactory.make(this.resourceManager, this.clueManager,
        SmartsModuleConceptClassifier.class);
  }

  public TextConceptClassifier getTextConceptClassifier() {
    return ConceptClassifierFactory.make(this.resourceManager, this.clueManager,
        TextConceptClassifier.class);
  }
  
  public Properties getKnowledgeDiscoveryConfig() {
    return this.config;
  }
  
  public InfluencerReasoner getInfluencerReasoner() {
    return this.influcencerReasoner;
  }

}
