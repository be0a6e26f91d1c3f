/*
 * Runs an anomaly analysis for one data asset and wraps the resulting JSON string in an HTTP 200
 * response. The constructor reads the CA server URL, data provider and store provider from the
 * system, then builds a module-info client and an interesting-fields recommender.
 * executeAnomalyAnalysis loads three views of the asset in turn: the metadata module over REST,
 * the stored SmartsModule and an optional join graph. It packs them with the measures and factors
 * into an AnomalyContext for Anomaly, logging how long each step takes. An IOException from the
 * analysis, or an IFRException from any step, goes to the inherited handleException.
 */
package com.ibm.smarts.insights.rest.handlers;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.rest.CaRestDataProviderModuleInfo;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.common.provider.IDataProviderModuleInfo;
import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.fields.recommender.core.InterestingFieldsRecommenderImpl;
import com.ibm.smarts.fields.recommender.core.exceptions.IFRException;
import com.ibm.smarts.insights.rest.InsightsUtils;
import com.ibm.smarts.pda.analysis.anomaly.Anomaly;
import com.ibm.smarts.pda.analysis.anomaly.AnomalyContext;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Core implementation of the the PDA API
 *
 */
public class InsightsPDAApiImpl implements RestHandlers {


  /**
   * the moduleProvider which provides module and data asset info.
   */
  final IDataProviderModuleInfo moduleProvider;

  /**
   * Recommender of interesting fields used by the analysis.
   */
  final InterestingFieldsRecommender fieldRecommender;

  /**
   * DataProvider to fetch data for the analysis.
   */
  final IDataProvider dataProvider;

  /**
   * BaseUri of the CA server
   */
  final String baseUri;

  /**
   * provides access to Smarts module
   */
  final IStoreProvider storeProvider;

  /** Logger. */
  private static final Logger LOGGER = LoggerFactory.getLogger(InsightsPDAApiImpl.class);

  /**
   * InsightsPDAApi builds a new instance for each request. baseUri must be assigned before
   * moduleProvider, because the module-info client is constructed from it, and the same URI is
   * later handed to Anomaly.
   */
  public InsightsPDAApiImpl(SmartsCaSystem system) {
    this.baseUri = system.caConfig.getProperty("smarts.ca.core.caServer.url");
    this.dataProvider = system.dataProvider;
    this.storeProvider = system.getStoreProvider();
    this.moduleProvider = new CaRestDataProviderModuleInfo(baseUri);
    this.fieldRecommender = new InterestingFieldsRecommenderImpl(system.getKnowledgeDiscoveryService());
  }

  /**
   * assetId drives the metadata fetch, the SmartsModule lookup and the join graph lookup, so all
   * three describe the same asset. Only IOException and IFRException are caught here; any other
   * exception propagates to the caller's handleRest.
   */
  public Response executeAnomalyAnalysis(RequestContext context, String assetId, String assetType,
      List<String> measures, List<String> factors) {
    // start marks the beginning of the whole request, so both the overhead log and the total log
    // are measured from this same point.
    Instant start = Instant.now();
    try {
      Instant startLoadModule = Instant.now();
      // shortIdForExpression=true is part of the metadata path requested for the asset, and the
      // asset id is encoded as a single path segment of the URL.
      final Module module =
              moduleProvider.getModule(context,
                  String.format("/bi/v1/metadata/modules/%s/metadata?shortIdForExpression=true",
                      RestClient.encodePathSegment(assetId)));
      LOGGER.info(String.format("LoadModule takes [%s] ms", Duration.between(startLoadModule, Instant.now()).toMillis()));

      Instant getSmartsModule = Instant.now();
      // The persistence provider is obtained with a null argument, and the lookup uses the default
      // SmartsModule options from InsightsUtils.
      final SmartsModule smartsModule = InsightsUtils.getSmartsModuleByModuleId(
              this.storeProvider.getPersistenceProvider(null), context, assetId,
              InsightsUtils.INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS);
      LOGGER.info(String.format("GetSmartsModule takes [%s] ms", Duration.between(getSmartsModule, Instant.now()).toMillis()));

      Instant getJoinGraph = Instant.now();
      // An absent join graph becomes null rather than an error, so the analysis context receives
      // null for assets without one.
      JoinGraph joinGraph = SmartsModuleUtil.getJoinGraph(context, assetId).orElse(null);
      LOGGER.info(String.format("GetJoinGraph takes [%s] ms", Duration.between(getJoinGraph, Instant.now()).toMillis()));

      // The fourth constructor argument is always an empty string here; measures and factors are
      // passed exactly as the endpoint received them.
      AnomalyContext pdaContext = new AnomalyContext(context, assetId, assetType, "", smartsModule, module,
          joinGraph, measures, factors);

      Anomaly analysis = new Anomaly(this.dataProvider, this.fieldRecommender, this.baseUri);

      // This figure covers module loading and setup only; the analysis itself is excluded.
      LOGGER.info(String.format("Total overhead time elapsed BEFORE calling Anomaly is [%s]ms", Duration.between(start, Instant.now()).toMillis()));

      final String analyzeResult;
      // The inner try catches only the IOException from analyze. The outer try catches
      // IFRException from any step. Both paths answer through handleException with the same
      // request context.
      try {
        analyzeResult = analysis.analyze(pdaContext);
      } catch (IOException e) {
        return handleException(context, e);
      }
      // Because this is measured from start, the total includes module loading as well as the
      // analysis.
      LOGGER.info(String.format("Total elapsed time of analysis is [%s]ms", Duration.between(start, Instant.now()).toMillis()));
      return getResponse(analyzeResult);
    } catch (IFRException e) {
      return handleException(context, e);
    }


  }

  /**
   * The analysis string becomes the body of a 200 response typed as JSON. It is not parsed or
   * checked first.
   */
  private Response getResponse(String entity) {
      ResponseBuilder responseBuilder = Response.status(Response.Status.OK);
      Object res = entity;
      return responseBuilder.entity(res).type(MediaType.APPLICATION_JSON).build();
  }

}
