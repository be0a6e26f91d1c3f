/*
 * Holds all inputs for one question-generation request: the request, data and learning contexts,
 * the analysis scope, the module id, the semantic graph and the names of the strategies to run. It
 * is built either by Jackson from the seven JSON properties or by one of two wider constructors
 * that also set the column filters or the field recommender and persistence provider. The strategy
 * list, the column-id sets and the per-type limits map are created empty on first read and stored,
 * so callers can fill them through the getters and later readers see the same instance.
 */
package com.ibm.smarts.question.generator.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.model.qg.DataContext;
import com.ibm.smarts.model.qg.LearningContext;
import com.ibm.smarts.model.qg.QuestionType;
import com.ibm.smarts.model.qg.SemanticGraph;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionContext {
	private RequestContext requestContext;
	private DataContext dataContext;
	private LearningContext learningContext;

	private AnalysisScope analysisScope;
	private String smartsModuleId;

	private SemanticGraph graph;
	
	/*
	 * a list of strategy names
	 */
	private List<String> qgStrategies;
	
	/*
	 * set of included column ids (optional)
	 */
	private Set<String> includedColumnIds;

	/*
	 * set of excluded column ids (optional)
	 */
	private Set<String> excludedColumnIds;
	
	/**
	 * Maximum number of questions per question type; it has no constructor parameter or setter and
	 * is filled only through its getter.
	 */
	private Map<QuestionType, Integer> questionTypeLimitsMap;
	
	private InterestingFieldsRecommender ifr;
	
	private IPersistenceProvider persistenceProvider;
	
	/**
	 * Binds only these seven JSON properties, so the column-id sets, limits map, recommender and
	 * persistence provider stay null until set later or, for the collections, replaced by empty
	 * ones on first read.
	 */
	@JsonCreator
	public QuestionContext(@JsonProperty("requestContext") RequestContext requestContext, 
			@JsonProperty("dataContext") DataContext dataContext, 
			@JsonProperty("learningContext") LearningContext learningContext, 
			@JsonProperty("analysisScope") AnalysisScope analysisScope, 
			@JsonProperty("smartsModuleId") String smartsModuleId,
			@JsonProperty("graph") SemanticGraph graph,
			@JsonProperty("qgStrategies") List<String> qgStrategies) {
		this.requestContext = requestContext;
		this.dataContext = dataContext;
		this.learningContext = learningContext;
		this.analysisScope = analysisScope;
		this.smartsModuleId = smartsModuleId;
		this.graph = graph;
		this.qgStrategies = qgStrategies;
		
	}
	
	/**
	 * Chains to the JSON constructor, then adds the collaborators that cannot come from JSON; the
	 * column-id sets are left null here.
	 */
	public QuestionContext(RequestContext requestContext, DataContext dataContext, LearningContext learningContext, 
			AnalysisScope analysisScope, String smartsModuleId, SemanticGraph graph, List<String> qgStrategies,
			InterestingFieldsRecommender ifr, IPersistenceProvider persistenceProvider) {
		
		this(requestContext, dataContext, learningContext, analysisScope, smartsModuleId, graph, qgStrategies);
		this.ifr = ifr;
		this.persistenceProvider = persistenceProvider;
	}

	/**
	 * Chains to the JSON constructor and adds the optional column filters, leaving the recommender
	 * and persistence provider null.
	 */
	public QuestionContext(RequestContext requestContext, DataContext dataContext, LearningContext learningContext, 
			AnalysisScope analysisScope, String smartsModuleId, SemanticGraph graph, List<String> qgStrategies, 
			Set<String> includedColumnIds, Set<String> excludedColumnIds) {
		this(requestContext, dataContext, learningContext, analysisScope, smartsModuleId, graph, qgStrategies);
		this.includedColumnIds = includedColumnIds;
		this.excludedColumnIds = excludedColumnIds;
		
	}

	public RequestContext getRequestContext() {
		return requestContext;
	}

	public void setRequestContext(RequestContext requestContext) {
		this.requestContext = requestContext;
	}

	public SemanticGraph getGraph() {
		return graph;
	}

	public void setGraph(SemanticGraph graph) {
		this.graph = graph;
	}

	public DataContext getDataContext() {
		return dataContext;
	}

	public void setDataContext(DataContext dataContext) {
		this.dataContext = dataContext;
	}
	
	public AnalysisScope getAnalysisScope() {
		return analysisScope;
	}

	public void setAnalysisScope(AnalysisScope analysisScope) {
		this.analysisScope = analysisScope;
	}
	
	public String getSmartsModuleId() {
		return smartsModuleId;
	}

	public void setSmartsModuleId(String smartsModuleId) {
		this.smartsModuleId = smartsModuleId;
	}

	/**
	 * Never returns null: a missing list is replaced by an empty mutable one and kept, so names
	 * added by a caller stay on this context.
	 */
	public List<String> getQgStrategies() {
		if (qgStrategies == null) {
			qgStrategies = new ArrayList<String>();
		}
		return qgStrategies;
	}

	/**
	 * Same lazy rule as the strategy list; an empty set stands for no included ids being given.
	 */
	public Set<String> getIncludedColumnIds() {
		if (includedColumnIds == null) {
			includedColumnIds = new HashSet<>();
		}
		return includedColumnIds;
	}
	
	/**
	 * Same lazy rule; an empty set stands for no excluded ids being given.
	 */
	public Set<String> getExcludedColumnIds() {
		if (excludedColumnIds == null) {
			excludedColumnIds = new HashSet<>();
		}
		return excludedColumnIds;
	}

	public LearningContext getLearningContext() {
		return learningContext;
	}

	public void setLearningContext(LearningContext learningContext) {
		this.learningContext = learningContext;
	}

	/**
	 * Creates and keeps an empty map on first read, so the limits normalizer can write defaults
	 * into the very map this context holds.
	 */
	public Map<QuestionType, Integer> getQuestionTypeLimitsMap() {
		if (questionTypeLimitsMap == null) {
			questionTypeLimitsMap = new HashMap<QuestionType, Integer>();
		}
		return questionTypeLimitsMap;
	}

	public InterestingFieldsRecommender getInterestingFieldsRecommender() {
		return this.ifr;
	}
	
	/**
	 * Replaces the recommender after construction, for example on a context built from JSON where
	 * it started as null.
	 */
	public void serInterestingFieldsRecommender(InterestingFieldsRecommender ifr) {
		this.ifr = ifr;
	}

	public IPersistenceProvider getPersistenceProvider() {
		return persistenceProvider;
	}

	public void setPersistenceProvider(IPersistenceProvider persistenceProvider) {
		this.persistenceProvider = persistenceProvider;
	}
	

}
