/*
 * Implements the question generator provider against CA services reached per request, plus two
 * injected collaborators. Service calls go through a SmartsCaClientManager created from a factory
 * stored as a request attribute. Client exceptions from those calls are rethrown as
 * ProviderException, with a localized message for the service that failed. Smarts modules are read
 * from the persistence provider supplied through setPersistenceProvider, which must be called
 * before getSmartsModule. Influencers and interesting fields come from the injected
 * InterestingFieldsRecommender and fall back to empty lists when none was set, while the API
 * methods instead send the module as JSON to the insights service.
 */
package com.ibm.smarts.question.generator.provider;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.ca.core.impl.Messages;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.insights.CaInsightsClient;
import com.ibm.smarts.ca.core.impl.insights.RelatedColRequest;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.common.content.ContentObject;
import com.ibm.smarts.question.generator.internal.containers.ScoredColumnInfo;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.FieldsRequest;
import com.ibm.smarts.schema.InfluencersRequest;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;

import java.net.HttpURLConnection;
import java.security.ProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionGeneratorCaProvider implements IQuestionGeneratorProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(QuestionGeneratorCaProvider.class);
  /**
   * Number of results requested from the insights service in getRelatedColumnsAPI.
   */
  private static final int RELATED_COLUMNS_COUNT = 5;
  private RequestContext requestContext;

  /**
   * Optional: when it is null, getInfluencers and getInterestingFields return empty lists instead
   * of calling it.
   */
  private InterestingFieldsRecommender ifr;
  /**
   * Required by getSmartsModule and set only through setPersistenceProvider after construction.
   */
  private IPersistenceProvider persistenceProvider;
  /**
   * Options used for every module read in getSmartsModule, built with addBivariates(true) and
   * excludeLabels(true).
   */
  public static final SmartsModuleOptions QG_DEFAULT_SMARTS_MODULE_OPTIONS = new SmartsModuleOptions.SmartsModuleOptionsBuilder().addBivariates(true).excludeLabels(true).build();

  @Override
  public RequestContext getRequestContext() {
    return requestContext;
  }

  /**
   * Only the request context is set here; the recommender and the persistence provider come from
   * their setters.
   */
  public QuestionGeneratorCaProvider(RequestContext requestContext) {
    this.requestContext = requestContext;
  }

  @Override
  public List<ContentObject> getDataSources() {
    try {
      return getSmartsCaClientManager().getSearchClient().getAllCMItems();
    } catch (JaxRs20Exceptions.LocalWebApplicationException | JaxRs20Exceptions.ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Search"), e);
    }
  }

  @Override
  public SmartsModule getSmartsModuleByModuleId(String moduleId) {
    // Delegates with an empty tag list, so the module is read with no tags.
    return getSmartsModule(moduleId, Collections.emptyList());
  }

  @Override
  public SmartsModule getSmartsModule(String smartsModuleGuid, List<String> tags) {
    try {
      IRecord<SmartsModule> record = persistenceProvider.get(requestContext, smartsModuleGuid, tags,
          QG_DEFAULT_SMARTS_MODULE_OPTIONS);
      // A missing record yields null, the same result as a not-found response.
      return (record != null) ? record.getRecord() : null;
    } catch (JaxRs20Exceptions.ResponseProcessingException e) {
      // A 404 status is treated as an absent module and returns null with a warning. Any other
      // status, and the other client exceptions, become a ProviderException.
      if (e.getResponse().getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
        LOGGER.warn("SmartsModule [{}] was not found.", smartsModuleGuid);
        return null;
      }
      throw new ProviderException(Messages.getString("Service.KnowledgeDiscovery"), e);
    } catch (JaxRs20Exceptions.LocalWebApplicationException | JaxRs20Exceptions.ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.KnowledgeDiscovery"), e);
    }
  }

  /**
   * Using API to get related columns from CA insights.
   */
  public List<ScoredColumnInfo> getRelatedColumnsAPI(SmartsModule smartsModule, String columnId) {

    CaInsightsClient insightsClient = getSmartsCaClientManager().getInsightsClient();
    RelatedColRequest request = new RelatedColRequest();
    request.setSourceModule(CommonJAXBHelper.marshalToJSON(smartsModule));
    // With a null columnId no columns are set on the request, and the later mapping then skips no
    // id.
    if (columnId != null) {
      List<String> ids = new ArrayList<>();
      ids.add(columnId);
      request.setColumns(ids);
    }
    request.setNumResults(RELATED_COLUMNS_COUNT);
    try {
      // Only the service call and the mapping sit inside the try, so exceptions raised while
      // building the request propagate unwrapped.
      return getScoredColumnInfoByRelatedFields(smartsModule, insightsClient.relatedColumns(request), columnId);
    } catch (JaxRs20Exceptions.LocalWebApplicationException | JaxRs20Exceptions.ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Insights"), e);
    }
  }

  @Override
  public List<ScoredColumnInfo> getRelatedColumns(SmartsModule smartsModule, String columnId) {
    // Returns an empty list for every module and column; related columns are available only
    // through getRelatedColumnsAPI.
    return Collections.emptyList();
  }

  /**
   * getInfluencersApi - using API
   */
  public List<ScoredColumnInfo> getInfluencersApi(SmartsModule smartsModule, String columnId) {

    CaInsightsClient insightsClient = getSmartsCaClientManager().getInsightsClient();
    InfluencersRequest request = new InfluencersRequest();
    request.setSmartsModuleJSON(CommonJAXBHelper.marshalToJSON(smartsModule));
    // The column id is sent as an expression ID, which matches the expression-ID lookup in
    // getScoredColumnInfoByInfluencers.
    request.setTargetFieldIDForExpression(columnId);
    try {
      return getScoredColumnInfoByInfluencers(smartsModule, insightsClient.relatedFields(request));
    } catch (JaxRs20Exceptions.LocalWebApplicationException |JaxRs20Exceptions.ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Insights"), e);
    }
  }

  @Override
  public List<ScoredColumnInfo> getInfluencers(SmartsModule smartsModule, String columnId) {
    if (ifr == null) {
      LOGGER.debug("Cannot get influencers because IFR is null");
      return Collections.emptyList();
    }
    // The result is already an unwrapped FieldsRecommendation, so the Jar variant of the mapping
    // is used.
    FieldsRecommendation recommendation = ifr.recommendInfluencers(requestContext, smartsModule, columnId, null);
    return getScoredColumnInfoByInfluencersJar(smartsModule, recommendation);
  }

  /**
   * getInterestingFields - using API
   */
  public List<ScoredColumnInfo> getInterestingFieldsAPI(SmartsModule smartsModule) {
    // A null module returns an empty list before any client is created or any request is sent.
    if (smartsModule == null) {
      return Collections.emptyList();
    }
    CaInsightsClient insightsClient = getSmartsCaClientManager().getInsightsClient();
    FieldsRequest request = new FieldsRequest();
    request.setSmartsModuleJSON(CommonJAXBHelper.marshalToJSON(smartsModule));
    try {
      return getScoredColumnInfoByInterestingFields(smartsModule, insightsClient.interestingFields(request));
    } catch (JaxRs20Exceptions.LocalWebApplicationException | JaxRs20Exceptions.ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Insights"), e);
    }
  }

  @Override
  public List<ScoredColumnInfo> getInterestingFields(SmartsModule smartsModule) {
    if (ifr == null) {
      LOGGER.debug("Cannot get interesting fields because IFR is null");
      return Collections.emptyList();
    }
    FieldsRecommendation recommendation = ifr.recommendInterestingFields(requestContext, smartsModule, null);
    // Like getInfluencers, this uses the Jar mapping because the recommender returns the unwrapped
    // recommendation.
    return getScoredColumnInfoByInterestingFieldsJar(smartsModule, recommendation);
  }

  private SmartsCaClientManager getSmartsCaClientManager() {
    // The request attribute must hold an ObjectCreator for SmartsCaClientManager. Its create
    // method is called on every invocation, which means once per service call made by this class.
    @SuppressWarnings("unchecked")
    ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>) requestContext
        .getRequestAttribute("com.ibm.smarts.rest.clientManager");
    return clientManagerCreator.create(requestContext);
  }

  @Override
  public List<MatchedEntity> findSemanticEntitiesFromSources(String filter) {
    return findSemanticEntitiesFromSources(filter, null);
  }

  @Override
  public List<MatchedEntity> findSemanticEntitiesFromSources(String filter, String moduleGuid) {
    try {
      // Searches with a fixed type filter string and the flag true, and returns only the matched
      // entities from the response.
      return getSmartsCaClientManager()
          .getInsightsClient().semanticSearch(filter, "module|uploadedFile|package|dataSet2|data_asset", moduleGuid,
              true)
          .getMatchedEntity();

    } catch (JaxRs20Exceptions.LocalWebApplicationException | JaxRs20Exceptions.ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Insights"), e);
    }
  }

  @Override
  public Module getModuleMetadata(String moduleGuid) {
    try {
      // Reads the module metadata through the modelling client, wrapping its failures with the
      // modelling service message.
      return getSmartsCaClientManager().getMoserClient().getBusinessModuleMetadata(moduleGuid);

    } catch (JaxRs20Exceptions.LocalWebApplicationException | JaxRs20Exceptions.ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Modelling"), e);
    }
  }

  @Override
  public Module getModule(String moduleId) {
    try {
      // Reads the full business module through the same modelling client and wraps its errors the
      // same way.
      return getSmartsCaClientManager().getMoserClient().getBusinessModule(moduleId);

    } catch (JaxRs20Exceptions.LocalWebApplicationException | JaxRs20Exceptions.ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Modelling"), e);
    }
  }

  /**
   * Call this before getInfluencers or getInterestingFields; if it is left unset, both return
   * empty lists.
   */
  public void setInterestingFieldsRecommender(InterestingFieldsRecommender ifr) {
    this.ifr = ifr;
  }

  public void setPersistenceProvider(IPersistenceProvider persistenceProvider) {
    this.persistenceProvider = persistenceProvider;
  }

}
