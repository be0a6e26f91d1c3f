/*
 * Turns semantic search requests into JSON responses, backed by a SemanticSearchService or, for
 * classification, by the static ValueToColumnClassifier. The search, ner and question-based
 * classifier paths skip the back end and return an empty SemanticSearchResult when the question is
 * null or empty; searchWithNlu does the same for an empty entity list. The ner overloads funnel
 * into the five-argument form, which may set an inDataValue attribute on the request context
 * before calling deepSearch. Entity strings are parsed by getEntitiesList, and an IOException
 * there becomes a bad request response.
 */
package com.ibm.smarts.insights.rest.handlers;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SemanticSearchRequest;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.semanticsearch.api.SemanticSearchService;
import com.ibm.smarts.similarity.classifier.api.ValueToColumnClassifier;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core implementation of the SemanticSearch API.
 *
 */
public class InsightsSemanticSearchApiImpl implements RestHandlers {

  /**
   * Logger instance.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(InsightsSemanticSearchApiImpl.class);

  /**
   * Unit of work to provide semantic search operations.
   */
  final SemanticSearchService semanticSearchService;

  public InsightsSemanticSearchApiImpl(SemanticSearchService semanticSearchService) {
    this.semanticSearchService = semanticSearchService;
  }

  @Deprecated
  public Response search(RequestContext context, String question, String assetTypes, String... assetRefs) {

    SemanticSearchResult result;
    if (question != null && !question.isEmpty()) {
      result = this.semanticSearchService.search(context, question, assetTypes, assetRefs);
    } else {
      result = new SemanticSearchResult();
    }
    return GETjson(result);
  }

  @Deprecated
  public Response ner(RequestContext context, String question, String assetTypes, String... assetRefs) {
    // Forwards an empty inDataValue, so the context attribute is never set on this path.
    return ner(context, question, assetTypes, "", assetRefs);
  }

  public Response ner(RequestContext context, String question, String assetTypes, String inDataValue, String... assetRefs) {

    // The attribute is set only when the value parses as true, ignoring case. For example, "TRUE"
    // sets it, while "yes" or a blank value does not. The original string is what gets stored.
    if (!StringUtils.isBlank(inDataValue) && Boolean.parseBoolean(inDataValue)) {
      context.setAttribute("inDataValue", inDataValue);
    }

    SemanticSearchResult result;
    if (question != null && !question.isEmpty()) {
      // deepSearch is given the same context the attribute was just written to.
      result = this.semanticSearchService.deepSearch(context, question, assetTypes, assetRefs);
    } else {
      result = new SemanticSearchResult();
    }
    return GETjson(result);
  }

  /**
   * Unmarshals a JSON SemanticSearchRequest and forwards its question, asset types and asset refs
   * to the five-argument ner, with an empty inDataValue.
   */
  public Response ner(RequestContext context, String request) {
    SemanticSearchRequest searchReq = null;
    try {
      searchReq = CommonJAXBHelper.unmarshalFromJSON(SemanticSearchRequest.class, request);
    } catch (JsonDeserializeException e) {
      LOGGER.error("Error parsing semantic search request", e);
      // A malformed body is answered with an empty result in a normal JSON response, not an error
      // status.
      return GETjson(new SemanticSearchResult());
    }
    return ner(context, searchReq.getQuestion(), searchReq.getAssetTypes(), "", searchReq.getAssetRefs().toArray(new String[] {}));
  }


  /**
   * Adds whatever the classifier returns for the question to the matched entities of a fresh
   * result. A null or empty question returns that result empty.
   */
  @Deprecated
  public Response similarityClassifier(RequestContext context, IPersistenceProvider persistenceProvider, String smartsModuleId,
      String question) {
    SemanticSearchResult result = new SemanticSearchResult();

    if (question != null && !question.isEmpty()) {
      result.getMatchedEntity().addAll(ValueToColumnClassifier.classify(context, persistenceProvider, smartsModuleId, question));
    }

    return GETjson(result);

  }


  /**
   * Unlike the question form, a null or empty entity list still reaches the classifier, as the
   * empty list from getEntitiesList. A parse failure in any entity string returns badRequest
   * before classification.
   */
  public Response similarityClassifier(RequestContext context, IPersistenceProvider persistenceProvider, String smartsModuleId,
      List<String> entities) {
    SemanticSearchResult result = new SemanticSearchResult();

    List<Entity> nluEntities;
    try {
      nluEntities = getEntitiesList(entities);
      result.getMatchedEntity().addAll(ValueToColumnClassifier.classify(context, persistenceProvider, smartsModuleId, nluEntities));
    } catch (IOException e) {
      return badRequest();
    }

    return GETjson(result);
  }

  /**
   * Parses each JSON string into an NLU entity.
   */
  private List<Entity> getEntitiesList(List<String> entities) throws IOException {
    // Null and empty input both return an immutable empty list. Otherwise each string becomes one
    // Entity, in the same order, and the first IOException from parsing aborts the whole list.
    if (entities != null && !entities.isEmpty()) {
      List<Entity> nluEntities = new ArrayList<>(entities.size());
      for (String entity : entities) {
        JSONObject jsonObject = JSONObject.parse(entity);
        nluEntities.add(new Entity(jsonObject));
      }
      return nluEntities;
    }
    return Collections.emptyList();
  }


  /**
   * assetRefs arrives here already as an array, unlike the varargs ner overloads.
   */
  public Response searchWithNlu(RequestContext context, List<String> entities, String assetTypes, String inDataValue, String[] assetRefs) {

    // The same rule as ner applies: only a value that parses as true is stored on the context.
    if (!StringUtils.isBlank(inDataValue) && Boolean.parseBoolean(inDataValue)) {
      context.setAttribute("inDataValue", inDataValue);
    }

    SemanticSearchResult result;
    try {
      // A null or empty entity list skips both parsing and the service call, and yields an empty
      // result.
      if (entities != null && !entities.isEmpty()) {
        List<Entity> nluEntities = getEntitiesList(entities);
        result = this.semanticSearchService.searchWithNluEntities(context, nluEntities, assetTypes, assetRefs);
      } else {
        result = new SemanticSearchResult();
      }
    } catch (IOException e) {
      LOGGER.error("Error getting semantic search results", e);
      // The IOException is logged and the caller receives a bad request instead of a partial
      // result.
      return badRequest();
    }
    return GETjson(result);
  }



}
