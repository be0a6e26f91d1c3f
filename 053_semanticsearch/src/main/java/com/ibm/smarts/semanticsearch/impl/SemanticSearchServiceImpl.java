/*
 * Exposes semantic search as a lifecycle-managed component and hands the work to two handlers
 * built on the same store provider. deepSearch strips special characters from the question, trims
 * it, analyzes it and passes the first interpretation to DeepSemanticSearchHandler. search
 * analyzes the question as given and passes the first interpretation to SemanticSearchHandler.
 * searchWithNluEntities skips question analysis and runs the given entities through
 * SemanticSearchHandler's annotator pipeline. Each method returns an empty SemanticSearchResult
 * for blank or empty input, and the two question-based methods also do so when analysis yields
 * nothing. The lifecycle methods only log.
 */
package com.ibm.smarts.semanticsearch.impl;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.util.Ensure;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.nlp.core.utility.CharsUtils;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;
import com.ibm.smarts.qa.api.Interpretation;
import com.ibm.smarts.qa.api.QuestionAnalyzer;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.semanticsearch.api.SemanticSearchService;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SemanticSearchServiceImpl implements SemanticSearchService, IComponentLifecycle, IManagedLifecycle {
    private LifecycleManager clh;
    private QuestionAnalyzer questionAnalyzer;
    private SemanticSearchHandler semanticSearchHandler;
    private DeepSemanticSearchHandler deepSemanticSearchHandler;
    private SmartNLP nlp;
    private KnowledgeDiscoveryService knowledgeDiscoveryService;

    private static final Logger LOGGER = LoggerFactory.getLogger(SemanticSearchServiceImpl.class);

    /**
     * This constructor leaves nlp and knowledgeDiscoveryService null, and searchWithNluEntities
     * then passes those nulls into its SearchContext.
     */
    public SemanticSearchServiceImpl(QuestionAnalyzer qa, IStoreProvider aStoreProvider) {
        this.questionAnalyzer = qa;
        this.semanticSearchHandler = new SemanticSearchHandler(aStoreProvider);
        this.deepSemanticSearchHandler = new DeepSemanticSearchHandler(aStoreProvider);
        this.clh = new LifecycleManager(this);
    }

    public SemanticSearchServiceImpl(QuestionAnalyzer qa, IStoreProvider aStoreProvider, SmartNLP nlp, KnowledgeDiscoveryService knowledgeDiscoveryService){
        this.questionAnalyzer = qa;
        this.semanticSearchHandler = new SemanticSearchHandler(aStoreProvider);
        this.deepSemanticSearchHandler = new DeepSemanticSearchHandler(aStoreProvider);
        this.nlp = nlp;
        this.knowledgeDiscoveryService = knowledgeDiscoveryService;
        this.clh = new LifecycleManager(this);
    }

    @Override
    public SemanticSearchResult deepSearch(@Nonnull RequestContext req, @Nonnull String question, @Nullable String assetTypes, @Nullable String... assetRefs) {
        // Only the request context is checked here; a null question is caught by the blank check
        // below.
        Ensure.notNull("request context", req);
        // return empty search result for null or blank question
      	if (StringUtils.isBlank(question)) {
    	    return new SemanticSearchResult();
      	}
        // The cleaned and trimmed question, not the original, is what gets analyzed, stored in the
        // context and logged.
        String questionNoSpecialChar = CharsUtils.preProcessString(question);
        String cleanedQuestion = questionNoSpecialChar.trim();
        List<Interpretation> interpretations = questionAnalyzer.analyze(req, cleanedQuestion);
        if(null != interpretations && !interpretations.isEmpty()) {
            // Only the first interpretation is searched; any others are ignored.
            SemanticSearchContext ssc = new SemanticSearchContext(req, cleanedQuestion, interpretations.get(0), assetTypes, assetRefs);
            SemanticSearchResult result = deepSemanticSearchHandler.search(ssc);
            // The guard avoids marshalling the whole result to JSON unless debug logging is
            // enabled.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Semantic Search NER result for question [{}]\n{}", cleanedQuestion, CommonJAXBHelper.marshalToJSON(result, true));
            }

            return result;

        } else {
            LOGGER.error("No interpretation for question [{}]", cleanedQuestion);
        	return new SemanticSearchResult();
        }
    }

    @Override
    public SemanticSearchResult search(RequestContext req, String question, String assetTypes, String... assetRefs) {
        Ensure.notNull("request context", req);
        // return empty search result for null or blank question
        if (StringUtils.isBlank(question)) {
            return new SemanticSearchResult();
        }
        // Unlike deepSearch, the question is analyzed without special-character cleanup or
        // trimming.
        List<Interpretation> interpretations = questionAnalyzer.analyze(req, question);
        if (null != interpretations && !interpretations.isEmpty()) {
            SemanticSearchResult result = semanticSearchHandler.search(req, interpretations.get(0), assetTypes, assetRefs);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Semantic Search result for question [{}]\n{}", question, CommonJAXBHelper.marshalToJSON(result, true));
            }
            return result;
    	} else {
            LOGGER.error("No interpretation for question [{}]", question);
            return new SemanticSearchResult();
        }
    }

    @Override
    public SemanticSearchResult searchWithNluEntities(@Nonnull RequestContext requestContext,
                                                      @Nonnull List<Entity> nluEntities,
                                                      @Nullable String assetTypes,
                                                      @Nullable String... assetRefs) {
        Ensure.notNull("request context", requestContext);
        // An empty entity list returns an empty result without building a context.
        if (nluEntities.isEmpty()) {
            return new SemanticSearchResult();
        }

        // nlp and knowledgeDiscoveryService go into the context for the annotators; both are null
        // when the two-argument constructor was used.
        SearchContext searchContext = new SearchContext(requestContext, nluEntities, assetTypes, assetRefs);
        searchContext.setNlp(this.nlp);
        searchContext.setKnowledgeDiscoveryService(this.knowledgeDiscoveryService);

        SemanticSearchResult result = semanticSearchHandler.searchWithNluEntities(searchContext);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Semantic Search result for nlu entities]\n{}", CommonJAXBHelper.marshalToJSON(result, true));
        }
        return result;

    }

    @Override
    public ILifecycleManager getLifecycleManager() {
        return clh;
    }

    @Override
    public void initialize(RequestContext rc) {
        // Nothing is set up or released here; both lifecycle hooks only log.
        LOGGER.info("<TCL> Component initialize SemanticSearchService");
    }

    @Override
    public void shutDown(RequestContext rc) {
        LOGGER.info("<TCL> Component shutdown SemanticSearchService");
    }

    QuestionAnalyzer getQuestionAnalyzer() {
        return this.questionAnalyzer;
    }

    public SemanticSearchHandler getSemanticSearchHandler() {
        return semanticSearchHandler;
    }

    DeepSemanticSearchHandler getDeepSemanticSearchHandler() {
        return this.deepSemanticSearchHandler;
    }
}
