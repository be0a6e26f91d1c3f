package com.ibm.smarts.modelling.impl;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.modelling.api.ModellingService;
import com.ibm.smarts.modelling.designer.join.JoinPathAdvisor;
import com.ibm.smarts.modelling.designer.module.BusinessModuleDesigner;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.semanticsearch.api.SemanticSearchService;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModellingServiceImpl implements ModellingService, IComponentLifecycle, IManagedLifecycle {

	private final Logger LOGGER = LoggerFactory.getLogger(ModellingServiceImpl.class);

	private final LifecycleManager lifecycleManager;
	private final SemanticSearchService semanticSearchService;
	private final IStoreProvider moduleStore;
	private final SmartNLP nlp;

	public ModellingServiceImpl(SemanticSearchService semanticSearchService, IStoreProvider storeProvider, SmartNLP nlp) {
		this.semanticSearchService = semanticSearchService;
		this.moduleStore = storeProvider;
		this.nlp = nlp;
		// The lifecycle manager is given no extra operations, so it drives only this component's
		// own initialize and shutDown.
		this.lifecycleManager = new LifecycleManager(this, new IComponentLifecycleOperations[0]);
	}

	/**
	 * Returns the Lifecycle manager for this object. Must only be called internally within the server.
	 * 
	 * @return The Lifecycle manager for this object
	 */
	public ILifecycleManager getLifecycleManager() {
		return this.lifecycleManager;
	}

	/**
	 * Called to initialize the component. The component implementation should perform any initialization steps that it needs.
	 * 
	 * @param rc the RequestContext for this call
	 */
	public void initialize(RequestContext rc) {
		LOGGER.info("<TCL> Component initialize ModellingService");
	}

	/**
	 * Called to shutdown the component. The component implementation should perform any termination steps that it needs.
	 * 
	 * @param rc the RequestContext for this call
	 */
	public void shutDown(RequestContext rc) {
		LOGGER.info("<TCL> Component shutdown ModellingService");
	}

	@Override
	public List<Module> getModuleProposals(RequestContext requestContext, String intent, String moduleID, Module module, int maxNumberOfProposal) {
		// A new designer is built for each call, so no proposal state carries over between
		// requests.
		BusinessModuleDesigner designer = new BusinessModuleDesigner(semanticSearchService, moduleStore, nlp);
		return designer.getModuleProposals(requestContext, intent, moduleID, module, maxNumberOfProposal);
	}

	@Override
	public Module getJoinProposals(RequestContext requestContext, String moduleID, List<String> qsNames, int maxNumberOfJoinsBetweenTwoTables) {
		// 0.55 is the score threshold handed to the advisor; a different value changes which joins
		// are suggested.
		JoinPathAdvisor advisor = new JoinPathAdvisor(requestContext, 0.55, moduleStore, moduleID);
		// The result is a fresh Module that carries only the suggested relationships, with no
		// query subjects, and is not written to the store.
		Module proposal = new Module();
		proposal.getRelationship().addAll(advisor.suggestJoinsQS(qsNames));

		return proposal;
	}

}
