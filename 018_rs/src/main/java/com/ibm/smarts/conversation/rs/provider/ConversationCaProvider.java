/*
 * Answers the conversation provider contract by turning requests for data sources, module
 * metadata, join graphs, column and chart recommendations, generated dashboards and questions,
 * semantic matches and column totals into calls on remote service clients. Most calls obtain a
 * fresh client manager from the request context and issue one request. They convert the two client
 * exception types into a ProviderException that carries a localized service name. Entity
 * resolution builds a resolver around the semantic and similarity searchers created in the
 * constructor, and this object also serves as the join-graph provider. Column totals are computed
 * by building a JSON query spec, sending it to the datasets service and reading the first two
 * point values back, while skill records live only in a static in-memory map shared by every
 * instance.
 */
package com.ibm.smarts.conversation.rs.provider;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.dashboardgenerator.CaDashboardGeneratorClient;
import com.ibm.smarts.ca.core.impl.dashboardgenerator.Container;
import com.ibm.smarts.ca.core.impl.dashboardgenerator.GenerateDashboardRequestBuilder;
import com.ibm.smarts.ca.core.impl.dashboardgenerator.GenerateDashboardResponse;
import com.ibm.smarts.ca.core.impl.insights.CaInsightsClient;
import com.ibm.smarts.ca.core.impl.insights.ColRecommendation;
import com.ibm.smarts.ca.core.impl.insights.RelatedColRequest;
import com.ibm.smarts.ca.core.impl.insights.RelatedColResponse;
import com.ibm.smarts.ca.core.impl.insights.RelatedVisRequest;
import com.ibm.smarts.ca.core.impl.insights.RelatedVisResponse;
import com.ibm.smarts.ca.core.impl.modeling.CaSmartsModelingClient;
import com.ibm.smarts.ca.core.impl.modeling.ModuleProposalsResponse;
import com.ibm.smarts.ca.core.impl.store.SmartsCaPersistenceProvider;
import com.ibm.smarts.ca.core.impl.useractions.CaUserActionRestClient;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.FilterTypeDeserializer;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.common.rest.DatasetRestClient;
import com.ibm.smarts.conversation.exceptions.ProviderException;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.conversation.schema.provider.ConversationColumnInfo;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.conversation.schema.training.TrainingStatus;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.LocalWebApplicationException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ProcessingException;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.builder.SmartsModuleOptions.SmartsModuleOptionsBuilder;
import com.ibm.smarts.model.common.content.ContentObject;
import com.ibm.smarts.model.qg.GenerateQuestionsRequest;
import com.ibm.smarts.model.qg.GenerateQuestionsResponse;
import com.ibm.smarts.model.qg.Question;
import com.ibm.smarts.nlu.resolver.resolution.INluResolver;
import com.ibm.smarts.nlu.resolver.resolution.NluResolverFactory;
import com.ibm.smarts.nlu.resolver.schema.IJoinGraphProvider;
import com.ibm.smarts.nlu.resolver.schema.resolution.ResolutionResponse;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendationResponse;
import com.ibm.smarts.schema.FieldsRequest;
import com.ibm.smarts.schema.InfluencersRequest;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsUtil;
import com.ibm.smarts.similarity.classifier.client.SimilarityClassifierClient;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.visualization.recommender.client.CaVisRecommenderClient;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;
import com.ibm.smarts.visualization.recommender.schema.VisRecommenderRequest;
import com.ibm.smarts.visualization.recommender.schema.VisRecommenderResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversationCaProvider implements IConversationProvider, IJoinGraphProvider {
  private static final Logger LOGGER = LoggerFactory.getLogger(ConversationCaProvider.class);

  /**
   * Supplies the locale for entity resolution and the request attribute from which every client
   * manager is created.
   */
  private RequestContext requestContext;
  /**
   * Passed to the vis recommender and similarity classifier clients, and read for the question
   * generator flag.
   */
  private Properties caConfig;
  /**
   * Both searchers are built once per provider and handed to a new resolver on each
   * resolveEntities call.
   */
  private SemanticSearcher semanticSearcher;
  private SimilaritySearcher similaritySearcher;

  /**
   * Context name shared by storeConversationUserAction and getConversationUserActions, so stored
   * blobs are read back under the same key.
   */
  private static final String CONVERSATIONLEARNINGCONTEXT = "ConversationLearningContext";
  /**
   * JSON keys of the query spec written by buildInsightsSpec; ID also serves as the prefix of
   * generated data item ids, giving id0, id1 and so on.
   */
  private static final String VERSION = "version";
  private static final String DATAITEMS = "dataItems";
  private static final String PROJECTIONS = "projections";
  private static final String LIMIT = "limit";
  private static final String QUERY_HINTS = "queryHints";
  private static final String ID = "id";
  private static final String ITEM_ID = "itemId";
  private static final String AGGREGATE = "aggregate";
  private static final String SUM = "sum";
  /**
   * Keys read back from the datasets response, which parseResponse expects in the shape
   * data[0].pt[i].v.
   */
  private static final String DATA = "data";
  private static final String PT = "pt";
  private static final String V = "v";

  /**
   * Translates a column's default aggregation into the aggregate string of a query spec data item;
   * buildInsightsSpec falls back to "sum" for any type not listed here, including a null
   * aggregation.
   */
  private static final Map<AggregationType, String> DSS_AGGREGATION_MAP = new HashMap<AggregationType, String>() {
    {
      put(AggregationType.COUNT_DISTINCT, "countdistinct");
      put(AggregationType.COUNT, "count");
      put(AggregationType.AVERAGE, "avg");
      put(AggregationType.SUM, "sum");
      put(AggregationType.MINIMUM, "min");
      put(AggregationType.MAXIMUM, "max");
      put(AggregationType.NONE, "none");
    }
  };

  /**
   * Row limit written into every query spec built by buildInsightsSpec.
   */
  private static final int QUERY_LIMIT = 3000;

  public RequestContext getRequestContext() {
    return this.requestContext;
  }

  /**
   * Assigns the context and config first, then builds both searchers around this provider
   * instance.
   */
  public ConversationCaProvider(RequestContext requestContext, Properties caConfig) {
    this.requestContext = requestContext;
    this.caConfig = caConfig;
    this.semanticSearcher = new SemanticSearcher(this);
    this.similaritySearcher = new SimilaritySearcher(this);
  }

  /**
   * A new resolver is built on every call from the two searchers, a null third argument and this
   * provider as join-graph source; a null moduleId selects the resolver overload that takes no
   * module, so resolution is not scoped to one module.
   */
  @Override
  public ResolutionResponse resolveEntities(String moduleId, String sentence, List<Entity> entities, String skillId, boolean requireJoinCheck) {
    INluResolver resolver = NluResolverFactory.getNluResolver(Collections.singletonList(this.semanticSearcher), Collections.singletonList(this.similaritySearcher), null, this);
    if (moduleId != null) {
      return resolver.resolve(requestContext.locale, moduleId, sentence, entities, null, requireJoinCheck);
    }
    return resolver.resolve(requestContext.locale, sentence, entities, null, requireJoinCheck);

  }

  /**
   * Returns every content item the search client lists; client failures are rethrown as
   * ProviderException with the search service name.
   */
  @SuppressWarnings("unchecked")
  public List<ContentObject> getDataSources() {
    try {
      return getSmartsCaClientManager().getSearchClient().getAllCMItems();
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Search"), e);
    }
  }

  /**
   * Fixes the options for conversation use: bivariates off, labels excluded, concepts-only off,
   * with only the failed data set flag left to the caller.
   */
  public SmartsModule getSmartModule(String moduleId, List<String> tags, boolean addFailedDataSets) {
    SmartsModuleOptions options = new SmartsModuleOptionsBuilder()
        .addBivariates(false)
        .excludeLabels(true)
        .addConceptsOnly(false)
        .addFailedDataSets(addFailedDataSets)
        .build();
    return getSmartModule(moduleId, tags, options);
  }

  /**
   * Reads through a new persistence provider on each call and returns null when the store has no
   * record for the module and tags.
   */
  @SuppressWarnings("unchecked")
  public SmartsModule getSmartModule(String moduleId, List<String> tags, SmartsModuleOptions options) {
    IPersistenceProvider store = new SmartsCaPersistenceProvider();
    IRecord<SmartsModule> record = store.get(this.requestContext, moduleId, tags, options);
    return record != null ? record.getRecord() : null;
  }

  /**
   * Asks the insights service for five related-column recommendations; a null columnId sends no
   * column list, so the request rests on the module alone.
   */
  @SuppressWarnings("unchecked")
  public List<ConversationColumnInfo> getRelatedColumns(SmartsModule smarts, String moduleId, String columnId) {
    CaInsightsClient insightsClient = getSmartsCaClientManager().getInsightsClient();
    RelatedColRequest request = new RelatedColRequest();
    request.setSourceModuleId(moduleId);
    if (columnId != null) {
      List<String> ids = new ArrayList<String>();
      ids.add(columnId);
      request.setColumns(ids);
    }
    request.setNumResults(5);
    try {
      return getColumnInfoByRelatedFields(smarts, insightsClient.relatedColumns(request), columnId);
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Insights"), e);
    }
  }

  /**
   * Sends the column as the target expression id and maps each influencing field back to column
   * info, keeping the table id from each record.
   */
  @SuppressWarnings("unchecked")
  public List<ConversationColumnInfo> getColumnInfluencer(SmartsModule smarts, String moduleId, String columnId) {
    CaInsightsClient insightsClient = getSmartsCaClientManager().getInsightsClient();
    InfluencersRequest request = new InfluencersRequest();
    request.setModuleId(moduleId);
    request.setTargetFieldIDForExpression(columnId);
    try {
      return getColumnInfoByColumnInfluencer(smarts, insightsClient.relatedFields(request));
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Insights"), e);
    }
  }

  /**
   * refChart is dereferenced for its columns and chart type, so it must not be null; included and
   * excluded chart lists are only set when non-empty, leaving the service defaults in place
   * otherwise.
   */
  @SuppressWarnings("unchecked")
  public List<VisRecommendation> getRelatedVisRecommendations(String moduleId, VisRecommendation refChart, List<String> includedCharts, List<String> excludedCharts) {
    CaInsightsClient insightsClient = getSmartsCaClientManager().getInsightsClient();
    RelatedVisRequest request =  new RelatedVisRequest();
    request.setColumns(refChart.getColumns());
    request.setChartType(refChart.getChartType());
    request.setSourceModuleId(moduleId);
    if (includedCharts != null && !includedCharts.isEmpty()) {
      request.setIncludedCharts(includedCharts);
    }
    if (excludedCharts != null && !excludedCharts.isEmpty()) {
      request.setExcludedCharts(excludedCharts);
    }
    try {
      RelatedVisResponse response =  insightsClient.relatedVisualizations(request);
      return response.getRecommendations();
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Insights"), e);
    }
  }

  /**
   * Splits the given columns into plain secondary-topic columns and filters, then asks the
   * dashboard generator for a guided dashboard built from them.
   */
  @SuppressWarnings("unchecked")
  public List<Container> getContentRecommendations(String moduleId, String sourceType, List<String> includedCharts, List<String> excludedCharts, boolean includePredictiveCharts, List<Column> columns) {
    CaDashboardGeneratorClient caDashboardGeneratorClient = getSmartsCaClientManager().getDashboardGeneratorClient();
    List<VisColumn> visColumns = new ArrayList<>();
    List<BaseFilter> secondaryTopicFilters = new ArrayList<>();
    for (Column column : columns) {
      // A filtered column with at least one filter contributes only its first filter and is not
      // added as a topic column; an unfiltered column, or one with no filters, becomes a topic
      // column with its mapped aggregation.
      JSONArray filtersJSONArray = (JSONArray) column.getFiltersJSON();
      if (column.isFiltered() && filtersJSONArray != null && !filtersJSONArray.isEmpty()) {
        JSONObject filterJSON = (JSONObject) filtersJSONArray.get(0);
        secondaryTopicFilters.add(FilterTypeDeserializer.createFilter(filterJSON));
      } else {
        visColumns.add(getColumnFromItem(column));
      }
      // A limit or order, independent of the filter branch, may add a top/bottom filter derived
      // from the column's modifiers; a null result from the deserializer adds nothing.
      if (column.getLimit() != null || column.getOrder() != null) {
        JSONObject modifiersJSON = column.getModifiersJSON();
        TopBottomFilter possibleTopBottomFilter = FilterTypeDeserializer.createTopBottomFilter(modifiersJSON);
        if (possibleTopBottomFilter != null) {
          ((List) secondaryTopicFilters).add(possibleTopBottomFilter);
        }
      }
    }
    // Unlike the other overload, this request is marked as a guided dashboard and always sets
    // secondary topics, even when both lists are empty.
    GenerateDashboardRequestBuilder requestBuilder = new GenerateDashboardRequestBuilder(GenerateDashboardRequestBuilder.ModuleAccess.MODULE_ID, moduleId).sourceType(sourceType).includePredictiveCharts(includePredictiveCharts).guidedDashboard(true);
    requestBuilder.secondaryTopics(visColumns, secondaryTopicFilters);
    if (includedCharts != null && !includedCharts.isEmpty()) {
      requestBuilder.includedCharts(includedCharts);
    }
    if (excludedCharts != null && !excludedCharts.isEmpty()) {
      requestBuilder.excludedCharts(excludedCharts);
    }
    try {
      GenerateDashboardResponse response = caDashboardGeneratorClient.generate(requestBuilder.build());
      return response.getContents();
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.DashboardGenerator"), e);
    }
  }

  /**
   * Builds a dashboard request whose secondary topics come from the reference chart's columns plus
   * filters parsed from the modifiers and filters arrays.
   */
  @SuppressWarnings("unchecked")
  public List<Container> getContentRecommendations(String moduleId, String sourceType, List<String> includedCharts, List<String> excludedCharts, boolean includePredictiveCharts, JSONArray modifiers, JSONArray filters, VisRecommendation refChart) {
    List<BaseFilter> baseFilters = new ArrayList<>();
    CaDashboardGeneratorClient caDashboardGeneratorClient = getSmartsCaClientManager().getDashboardGeneratorClient();
    GenerateDashboardRequestBuilder requestBuilder = new GenerateDashboardRequestBuilder(GenerateDashboardRequestBuilder.ModuleAccess.MODULE_ID, moduleId).sourceType(sourceType).includePredictiveCharts(includePredictiveCharts);
    FilterTypeDeserializer filterTypeDeserializer = new FilterTypeDeserializer();
    // Modifiers and filters are only read when a reference chart is given; without one the request
    // carries no secondary topics at all.
    if (refChart != null) {
      if (modifiers != null) {
        // Array elements that are not JSON objects are skipped; top/bottom filters are added
        // through a raw List view, so the element type is not checked.
        modifiers.forEach(obj -> {
          if (obj instanceof JSONObject) {
            JSONObject modifier = (JSONObject) obj;
            TopBottomFilter topBottomFilter =  FilterTypeDeserializer.createTopBottomFilter(modifier);
            if (topBottomFilter != null) {
              ((List) baseFilters).add(topBottomFilter);
            }
          }
        });
      }
      if (filters != null) {
        filters.forEach(obj -> {
          if (obj instanceof JSONObject) {
            // A filter the deserializer cannot build is logged and dropped rather than failing the
            // request.
            BaseFilter filter = FilterTypeDeserializer.createFilter((JSONObject) obj);
            if (filter != null) {
              baseFilters.add(filter);
            } else {
              LOGGER.error("failed to create filter");
            }
          }
        });
      }
      requestBuilder.secondaryTopics(refChart.getColumns(), baseFilters);
    }
    if (includedCharts != null && !includedCharts.isEmpty()) {
      requestBuilder.includedCharts(includedCharts);
    }
    if (excludedCharts != null && !excludedCharts.isEmpty()) {
      requestBuilder.excludedCharts(excludedCharts);
    }
    try {
      GenerateDashboardResponse response = caDashboardGeneratorClient.generate(requestBuilder.build());
      // Only an OK status yields contents; NO_MEASURE_NO_RESULTS gets its own message, and any
      // other status reports that no dashboard was generated.
      switch (response.getSmartsStatus()) {
        case OK:
          return response.getContents();
        case NO_MEASURE_NO_RESULTS:
          throw new ProviderException(Messages.getString("Service.DashboardGenerator")
              , Messages.getString("DashboardGeneration.NoMeasureResult"));
        default:
          throw new ProviderException(Messages.getString("Service.DashboardGenerator")
                  , Messages.getString("GenerateDashboardAction.NoGeneratedDashboard"));
      }
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.DashboardGenerator"), e);
    }
  }

  /**
   * Loads the module with no tags and with failed data sets included, then delegates to the
   * overload below.
   */
  public List<ConversationColumnInfo> getInterestingColumns(String moduleId) {
    SmartsModule smarts = getSmartModule(moduleId, Collections.emptyList(), true);
    return getInterestingColumns(moduleId, smarts);
  }

  /**
   * A null module returns an empty list without calling the insights service, which covers a
   * module id the store does not know.
   */
  @SuppressWarnings("unchecked")
  public List<ConversationColumnInfo> getInterestingColumns(String moduleId, SmartsModule smarts) {
    if (smarts == null) {
      return Collections.emptyList();
    }
    CaInsightsClient insightsClient = getSmartsCaClientManager().getInsightsClient();
    FieldsRequest request = new FieldsRequest();
    request.setModuleId(moduleId);
    try {
      return getColumnInfoByInterestingFields(smarts, insightsClient.interestingFields(request));
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Insights"), e);
    }
  }

  /**
   * Each column becomes a single-id vis column with its mapped aggregation, and the request is
   * flagged join safe; this method builds its recommender client directly from the context and
   * config instead of going through the client manager.
   */
  @SuppressWarnings("unchecked")
  public List<VisRecommendation> getVisRecommendations(String moduleId, List<Column> columns, List<String> includedCharts, List<String> excludedCharts) {
    VisRecommenderRequest visRequest = new VisRecommenderRequest.Builder(VisRecommenderRequest.ModuleAccess.MODULE_ID, moduleId
        , getColumnsByItems(columns)).isJoinSafe(true).request();
    if (includedCharts != null && !includedCharts.isEmpty()) {
      visRequest.setIncludedCharts(includedCharts);
    }
    if (excludedCharts != null && !excludedCharts.isEmpty()) {
      visRequest.setExcludedCharts(excludedCharts);
    }
    try {
      CaVisRecommenderClient visRecommenderClient = new CaVisRecommenderClient(this.requestContext, this.caConfig);
      VisRecommenderResponse response = visRecommenderClient.recommend(visRequest);
      return response.getRecommendations();
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.VisRecommender"), e);
    }
  }

  /**
   * Hands the blob to the asynchronous store call and returns without waiting for it to complete.
   */
  public void storeConversationUserAction(JSONObject jsonBlob) {
    CaUserActionRestClient userActionClient = getSmartsCaClientManager().getUsersClient();
    try {
      userActionClient.putUserActionStoredAsync(jsonBlob, CONVERSATIONLEARNINGCONTEXT);
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.UserAction"), e);
    }
  }

  /**
   * Blocks on the asynchronous read; an interrupt or a failed future is logged and yields null,
   * while client exceptions raised when starting the read become ProviderException.
   */
  public JSONObject getConversationUserActions() {
    CaUserActionRestClient userActionClient = getSmartsCaClientManager().getUsersClient();
    try {
      CompletableFuture<JSONObject> jsonBlobFuture = userActionClient.getUserActionStoredAsync(CONVERSATIONLEARNINGCONTEXT);
      try {
        return jsonBlobFuture.get();
      } catch (InterruptedException e) {
        LOGGER.error("Error getting user actions (InterruptedException): ", e);
        // Restores the interrupt flag so callers further up can still see the interruption.
        Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
        LOGGER.error("Error getting user actions (ExecutionException): ", e);
      }
      return null;
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.UserAction"), e);
    }
  }

  /**
   * Keeps input order, one vis column per input column.
   */
  private List<VisColumn> getColumnsByItems(List<Column> columns) {
    List<VisColumn> vizColumns = new ArrayList<>();
    for (Column column : columns) {
      VisColumn visColumn = getColumnFromItem(column);
      vizColumns.add(visColumn);
    }
    return vizColumns;
  }

  /**
   * Builds a vis column with a single id, a null second argument and the mapped aggregation, which
   * may be null.
   */
  private VisColumn getColumnFromItem(Column column) {
    List<String> arrayList = new ArrayList<>();
    arrayList.add(column.getId());
    return new VisColumn(arrayList, null, getAggregation(column.getAggregator()));
  }

  /**
   * Maps conversation aggregators to aggregation types, for example AVG to AVERAGE; null and any
   * unlisted aggregator give null.
   */
  private AggregationType getAggregation(Aggregator agg) {
    if (agg == null) {
      return null;
    }
    switch (agg) {
      case AVG:
        return AggregationType.AVERAGE;
      case COUNT:
        return AggregationType.COUNT;
      case COUNT_DISTINCT:
        return AggregationType.COUNT_DISTINCT;
      case MIN:
        return AggregationType.MINIMUM;
      case MAX:
        return AggregationType.MAXIMUM;
      case SUM:
        return AggregationType.SUM;
      default:
        return null;
    }
  }

  /**
   * Creates a new client manager from the factory stored under this request attribute, so the
   * request context must carry that attribute; managers are not cached between calls.
   */
  private SmartsCaClientManager getSmartsCaClientManager() {
    ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager");
    return clientManagerCreator.create(requestContext);
  }

  /**
   * One entry per recommended field, in service order, resolved against the module by table id and
   * field id and tagged with that table id.
   */
  private List<ConversationColumnInfo> getColumnInfoByInterestingFields(SmartsModule smarts, FieldsRecommendationResponse recommendedFields) {
    List<ConversationColumnInfo> columns = new ArrayList<>();
    List<FieldRecommendationRecord> fields = recommendedFields.getRecommendation().getRecommendedFields();
    for (FieldRecommendationRecord field : fields) {
      ColumnInfo info = SmartsUtil.getColumnInfo(smarts, field.getTableID(), field.getFieldID());
      columns.add(new ConversationColumnInfo(info, field.getTableID()));
    }
    return columns;
  }

  /**
   * Flattens every id of every column in every recommendation into column info with no table id;
   * ids are not deduplicated, so an id in two recommendations appears twice.
   */
  private List<ConversationColumnInfo> getColumnInfoByRelatedFields(SmartsModule smarts, RelatedColResponse relatedCol, String columnId) {
    List<ConversationColumnInfo> columns = new ArrayList<>();
    List<ColRecommendation> colRecs = relatedCol.getRecommendations();
    for (ColRecommendation colRec : colRecs) {
      List<VisColumn> cols = colRec.getColumns();
      for (VisColumn col : cols) {
        List<String> ids = col.getId();
        for (String id : ids) {
          // Drops the column the request was about; with a null columnId nothing matches, so every
          // id is kept.
          if (id.equals(columnId)) {
            continue;
          }
          ColumnInfo info = SmartsUtil.getColumnInfoByIdForExpression(smarts, id);
          columns.add(new ConversationColumnInfo(info, null));
        }
      }
    }
    return columns;
  }

  /**
   * Resolves each record by its expression id against the module and keeps the record's table id
   * alongside.
   */
  private List<ConversationColumnInfo> getColumnInfoByColumnInfluencer(SmartsModule smarts, FieldsRecommendationResponse colInfluencer) {
    List<ConversationColumnInfo> columns = new ArrayList<>();
    List<FieldRecommendationRecord> colRecs = colInfluencer.getRecommendation().getRecommendedFields();
    for (FieldRecommendationRecord colRec : colRecs) {
      String id = colRec.getFieldIDForExpression();
      ColumnInfo info = SmartsUtil.getColumnInfoByIdForExpression(smarts, id);
      columns.add(new ConversationColumnInfo(info, colRec.getTableID()));
    }
    return columns;
  }

  @SuppressWarnings("unchecked")
  public List<MatchedEntity> findSemanticResults(List<String> nluEntities) {
    return findSemanticResults(nluEntities, null);
  }

  /**
   * Sends the entities with a fixed pipe-separated string, the module id and true to the insights
   * semantic search; a null result becomes a ProviderException with an empty detail.
   */
  @SuppressWarnings("unchecked")
  public List<MatchedEntity> findSemanticResults(List<String> nluEntities, String moduleId) {
    try {
      SemanticSearchResult result = getSmartsCaClientManager().getInsightsClient()
              .semanticSearchNlu(nluEntities, "module|uploadedFile|package|dataSet2|data_asset", moduleId, true);
      if (result == null) {
        throw new ProviderException(Messages.getString("Service.Insights"), "");
      }
      return result.getMatchedEntity();
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Insights"), e);
    }
  }

  /**
   * Builds a similarity classifier client from the context and config on each call; a null result
   * is reported as a ProviderException just like a client failure.
   */
  @SuppressWarnings("unchecked")
  public List<MatchedEntity> findSimilarityClassifierEntities(String moduleId, List<Entity> nluEntities) {
    try {
      SemanticSearchResult result = new SimilarityClassifierClient(this.requestContext, this.caConfig).similarityClassifier(moduleId, nluEntities);
      if (result == null) {
        throw new ProviderException(Messages.getString("Service.SimilarityClassifier"), "");
      }
      return result.getMatchedEntity();
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.SimilarityClassifier"), e);
    }
  }

  /**
   * Returns an empty list without any remote call when the question generator flag is off.
   */
  @SuppressWarnings("unchecked")
  public List<Question> getQuestions(String moduleId, Set<String> includedColumnIds, Set<String> excludedColumnIds) {
    // Check flag to see if we should get the generated questions
    if (!isQuestionGeneratorEnabled()) {
      return Collections.emptyList();
    }
    try {
      // A null excluded set is replaced with an empty set; the included set is passed as given.
      GenerateQuestionsRequest request = new GenerateQuestionsRequest(moduleId, null, includedColumnIds,
          excludedColumnIds != null ? excludedColumnIds : Collections.<String>emptySet());
      GenerateQuestionsResponse response = getSmartsCaClientManager().getQuestionGeneratorClient().generateQuestions(request);
      // Normalizes a null or empty question list to an empty list so callers never receive null.
      if(response.getQuestions() == null || response.getQuestions().isEmpty()) {
        return Collections.emptyList();
      } else {
        return response.getQuestions();
      }
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.QuestionGenerator"), e);
    }
  }


  /**
   * Asks the modeling service for at most one join proposal and returns it, or null when the
   * response holds none.
   */
  public Module getJoinProposal(String moduleId, Collection<String> querySubjects) {
    CaSmartsModelingClient client = getSmartsCaClientManager().getSmartsModelingClient();
    try {
      ModuleProposalsResponse response = client.getJoinProposalsById(moduleId, querySubjects, 1);
      if (response.moduleProposals == null || response.moduleProposals.isEmpty()) {
        return null;
      }
      return response.moduleProposals.get(0);
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.SmartsModelling"), e);
    }
  }

  /**
   * Fetches business module metadata through the modeling client; failures use the same modelling
   * message as the module methods below.
   */
  public Module getModuleMetadata(String moduleId){
    try {
      return getSmartsCaClientManager().getMoserClient().getBusinessModuleMetadata(moduleId);
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Modelling"), e);
    }
  }
  
  /**
   * Provides the join graph required by the join-graph provider role, read from the module client.
   */
  public JoinGraph getJoinGraph(String moduleId) {
    try{
      return getSmartsCaClientManager().getModuleClient().getModuleJoinGraph(moduleId);
    }catch(LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Modelling"), e);
    }
  }

  public Module getModule(String moduleId) {
    try {
      return getSmartsCaClientManager().getMoserClient().getBusinessModule(moduleId);
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Modelling"), e);
    }
  }

  /**
   * Writes the given module back under moduleId; failures become ProviderException with the
   * modelling message.
   */
  public void updateModule(String moduleId, Module module) {
    try {
      getSmartsCaClientManager().getMoserClient().updateBusinessModule(moduleId, module);
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Modelling"), e);
    }
  }

  /**
   * Requests only the permissions field; a missing object or a permissions value without the
   * substring "write" gives false.
   */
  public boolean isModuleWritable(String moduleId) {
    try {
      ContentObject obj = getSmartsCaClientManager().getContentClient().getObject(moduleId, new String[]{"permissions"});
      if (obj == null) {
        return false;
      }
      String permissions = obj.getFields().get("permissions");
      if(permissions == null || !permissions.contains("write")) {
        return false;
      }
      return true;
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Content"), e);
    }
  }

  /**
   * Delegates to the user profile service; failures become ProviderException with the user profile
   * message.
   */
  public boolean canUseDashboard() {
    try {
      return getSmartsCaClientManager().getUserProfileServiceClient().canUseDashboard();
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.UserProfile"), e);
    }
  }

  public boolean canUseAssistant() {
    try {
      return getSmartsCaClientManager().getUserProfileServiceClient().canUseAssistant();
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.UserProfile"), e);
    }
  }

  /**
   * A JSON parse failure in the response surfaces as IOException, while client errors become
   * ProviderException; the result is null when fewer than two points come back.
   */
  public double[] getColumnsTotals(String moduleId, String moduleType, List<ColumnInfo> columns) throws IOException {
    String insightsSpec = buildInsightsSpec(columns);
    DatasetRestClient client = getSmartsCaClientManager().getDatasetsClient();
    try {
      String response = client.getData(moduleId, moduleType, insightsSpec);
      return parseResponse(response);
    } catch (LocalWebApplicationException | ProcessingException e) {
      throw new ProviderException(Messages.getString("Service.Datasets"), e);
    }
  }

  /**
   * Boolean.parseBoolean makes a missing or non-"true" property read as disabled.
   */
  public boolean isQuestionGeneratorEnabled() {
    return Boolean.parseBoolean(this.caConfig.getProperty("smarts.core.question.generator"));
  }

  /**
   * For two columns the spec holds data items id0 and id1, each with the column's expression id
   * and aggregate, projections ["id0","id1"], version "1", limit 3000 and empty query hints.
   */
  @SuppressWarnings("unchecked")
  String buildInsightsSpec(List<ColumnInfo> columns) {
    JSONObject querySpec = new JSONObject();
    JSONArray dataItems = new JSONArray();
    JSONArray projections = new JSONArray();
    int i = 0;
    for (ColumnInfo column : columns) {
      String id = ID + i;
      projections.add(id);
      JSONObject dataItem = new JSONObject();
      dataItem.put(ID, id);
      dataItem.put(ITEM_ID, column.getIdForExpression());
      // A default aggregation of AVERAGE writes "avg"; a null or unmapped aggregation writes
      // "sum".
      dataItem.put(AGGREGATE, DSS_AGGREGATION_MAP.getOrDefault(column.getDefaultAggregation(), SUM));
      dataItems.add(dataItem);
      i++;
    }
    querySpec.put(VERSION, "1");
    querySpec.put(DATAITEMS, dataItems);
    querySpec.put(PROJECTIONS, projections);
    querySpec.put(LIMIT, QUERY_LIMIT);
    querySpec.put(QUERY_HINTS, new JSONObject());
    return querySpec.toString();
  }

  /**
   * For data [{"pt":[{"v":10},{"v":2.5}]}] this returns [10.0, 2.5]; points after the second are
   * ignored, and a missing data array or fewer than two points gives null.
   */
  double[] parseResponse(String response) throws IOException {
    double[] values = null;
    JSONArray pt = getPoints(response);
    if (pt != null && pt.size() > 1) {
      double valuePlanned = getValue(pt.get(0));
      double valueActual = getValue(pt.get(1));
      values = new double[] {valuePlanned, valueActual};
    }
    return values;
  }

  /**
   * Reads the pt array of the first data entry only; an absent or empty data array gives null.
   */
  private JSONArray getPoints(String response) throws IOException {
    JSONArray pt = null;
    JSONObject json = JSONObject.parse(response);
    JSONArray data = (JSONArray) json.get(DATA);
    if (data != null && !data.isEmpty()) {
      pt = (JSONArray) ((JSONObject) data.get(0)).get(PT);
    }
    return pt;
  }

  /**
   * Accepts a Double as is and widens a Long, so {"v":7} gives 7.0; a non-object point, a missing
   * v or any other type gives 0.
   */
  private double getValue(Object o) {
    if (o instanceof JSONObject) {
      Object v = ((JSONObject) o).get(V);
      if (v instanceof Double) {
        return (Double) v;
      }
      if (v instanceof Long) {
        return ((Long) v).doubleValue();
      }
    }
    return 0;
  }

  /**
   * Static, so skill statuses and the counter are shared by every provider instance for the life
   * of the class.
   */
  private static Map<String, TrainingStatus> tempSkills = new HashMap<>();
  private static int numberOfCreatedSkills = 0;

  /**
   * Increments the shared counter and uses its decimal text as the id, so successive calls return
   * "1", "2", "3" and so on, recording the given status under it.
   */
  public String createSkill(JSONObject trainingData, String activationPhrase, String jarFilePath, JSONObject blob, TrainingStatus status) {
    numberOfCreatedSkills++;
    String skillId = "" + numberOfCreatedSkills;
    tempSkills.put(skillId, status);
    return skillId;
  }

  /**
   * Stores the status even when the id was never created, unlike updateSkill.
   */
  public void updateSkillStatus(String storeId, TrainingStatus status) {
    tempSkills.put(storeId, status);
  }

  public TrainingStatus getSkillStatus(String storeId) {
    return tempSkills.get(storeId);
  }

  public boolean saveSkillModels(String intentModelPath, String entityModelPath) {
    return true;
  }

  /**
   * Reports true whether or not the id was present.
   */
  public boolean deleteSkill(String storeId) {
    tempSkills.remove(storeId);
    return true;
  }

  /**
   * Only an existing id is updated, and only its status is stored; an unknown id returns false and
   * adds nothing.
   */
  public boolean updateSkill(String storeId, JSONObject trainingData, String activationPhrase, String jarFilePath,
          JSONObject blob, TrainingStatus status) {
    if(tempSkills.containsKey(storeId)) {
      tempSkills.put(storeId, status);
      return true;
    }
    return false;
  }

}
