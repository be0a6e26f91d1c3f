/*
 * Holds everything one module build needs: request context, options, sampling, scope, store, data
 * and NLP providers, executor, system properties and sort columns. It also derives the flags that
 * AnalysisFlowBuilder uses to choose flows and tasks. isPublishing, isOverwriting, isDeepAnalysis
 * and the feature switches are recomputed from the current field values on every call, so a setter
 * changes their answers right away. The feature switches and getSampleQueryContext read from the
 * systemConfig properties. getPersistenceProvider and getSampleQueryContext build a new object on
 * each call rather than caching one.
 */
package com.ibm.smarts.smartsmodule.builder;

import com.ibm.smarts.common.pipeline.SampleQueryContext;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.common.provider.IDataProviderModuleInfo;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SamplingInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.TypeNames;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

public class SmartsModuleBuilderSettings {

  /**
   * Used unless setStatusPublishingBatchSize overrides it; the setter does not check the value, so
   * zero or negative values are stored as given.
   */
  private static final int DEFAULT_STATUS_PUBLISHING_BATCH_SIZE = 5;
  private RequestContext requestContext;
  private SmartsModuleOptions smartsModuleOptions;
  private SamplingInfo samplingInfo;
  private AnalysisScope analysisScope;
  private boolean isUpdate;
  private IStoreProvider storeProvider;
  private IDataProviderModuleInfo dataProviderModuleInfo;
  private String resourceUri;
  private ExecutorService executorService;
  private SmartNLP nlp;
  private IDataProvider dataProvider;
  /**
   * Starts as an empty Properties, so every feature switch reads false until setSystemConfig
   * supplies real properties.
   */
  private Properties systemConfig = new Properties();
  private Map<String, String> sortColumns;
  private boolean moduleHasOverwrites;
  private String masterSmartsModuleUri;
  private int statusPublishingBatchSize = DEFAULT_STATUS_PUBLISHING_BATCH_SIZE;

  /**
   * Only the request context is set here; every other field is null or false until its setter
   * runs, so getPersistenceProvider throws until setStoreProvider is called.
   */
  public SmartsModuleBuilderSettings(RequestContext requestContext) {
    this.requestContext = requestContext;
  }

  /**
   * The publishing URI, executor, system config, sort columns and master module URI are not taken
   * here and stay unset until their setters run.
   */
  public SmartsModuleBuilderSettings(SmartsModuleOptions smartsModuleOptions,
                                     SamplingInfo samplingInfo,
                                     AnalysisScope analysisScope, boolean isUpdate,
                                     RequestContext requestContext,
                                     IStoreProvider storeProvider,
                                     IDataProviderModuleInfo dataProviderModuleInfo,
                                     SmartNLP nlp,
                                     IDataProvider dataProvider,
                                     boolean moduleHasOverwrites) {
    this.samplingInfo = samplingInfo;
    this.smartsModuleOptions = smartsModuleOptions;
    this.analysisScope = analysisScope;
    this.requestContext = requestContext;
    this.isUpdate = isUpdate;
    this.dataProviderModuleInfo = dataProviderModuleInfo;
    this.storeProvider = storeProvider;
    this.nlp = nlp;
    this.dataProvider = dataProvider;
    this.moduleHasOverwrites = moduleHasOverwrites;
  }

  public AnalysisScope getAnalysisScope() {
    return analysisScope;
  }

  public SmartsModuleOptions getSmartsModuleOptions() {
    // A null value is replaced by DEFAULT_CREATE_PATTERN and stored, so this never returns null;
    // createSmartsTaskContext relies on that when it reads isPrettifyLabels without a null check.
    if (smartsModuleOptions == null) {
      smartsModuleOptions = SmartsModuleOptions.DEFAULT_CREATE_PATTERN;
    }
    return smartsModuleOptions;
  }

  public SamplingInfo getSamplingInfo() {
    return samplingInfo;
  }

  public IStoreProvider getStoreProvider() {
    return storeProvider;
  }

  public IDataProviderModuleInfo getDataProviderModuleInfo() {
    return dataProviderModuleInfo;
  }

  public IPersistenceProvider getPersistenceProvider() throws SmartsBuilderException {
    // Both the request context and the store provider are required, so the same exception is
    // raised when only the request context is missing. A new StoreConfig is built from the request
    // locale and TypeNames.DDS on each call.
    if (requestContext != null && storeProvider != null) {
      StoreConfig config = new StoreConfig(requestContext.locale, TypeNames.DDS);
      return storeProvider.getPersistenceProvider(config);
    } else {
      throw new SmartsBuilderException("Store Provider was not set in settings");
    }
  }

  public boolean isUpdate() {
    return isUpdate;
  }

  /**
   * Writes the same field as setUpdateSmartsModule; the two setters are interchangeable.
   */
  public void setUpdate(boolean update) {
    isUpdate = update;
  }

  public boolean isPublishing() {
    // Publishing is signalled only by a non-null publishing URI, so an empty string still counts
    // as publishing.
    return getPublishingURI() != null;
  }

  public boolean isOverwriting() {
    // True only for a create that publishes; for example, isUpdate false with a URI set gives
    // true, while isUpdate true or no URI gives false.
    return !isUpdate() && isPublishing();
  }

  public boolean isDeepAnalysis() {
    // Deep analysis needs at least one sample source: a sample size above zero, a non-empty URI
    // list, or a non-empty data list. For example, sample size 0 with one sample URI gives true,
    // but sample size 0 with both lists empty or null gives false.
    return samplingInfo != null
        && ((samplingInfo.getSampleTarget() != null
             && samplingInfo.getSampleTarget().getSampleSize() > 0)
            || (samplingInfo.getSampleUriList() != null
                && !samplingInfo.getSampleUriList().isEmpty())
            || (samplingInfo.getSampleDataList() != null
                && !samplingInfo.getSampleDataList().isEmpty()));
  }

  public boolean isFeatureExtractionEnabled() {
    // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or misspelled
    // property reads as false.
    return Boolean.parseBoolean(systemConfig.getProperty("smarts.feature.extraction.enabled"));
  }

  public boolean isEmbeddingEnabled() {
    return Boolean.parseBoolean(systemConfig.getProperty("smarts.core.column.embedding"));
  }

  public boolean isQuestionGeneratorEnabled() {
    return Boolean.parseBoolean(systemConfig.getProperty("smarts.core.question.generator"));
  }

  public RequestContext getRequestContext() {
    return requestContext;
  }

  public void setSmartsModuleOptions(SmartsModuleOptions smartsModuleOptions) {
    this.smartsModuleOptions = smartsModuleOptions;
  }
  public void setAnalysisScope(AnalysisScope analysisScope) {
    this.analysisScope = analysisScope;
  }
  public void setUpdateSmartsModule(boolean updateSmartsModule) {
    this.isUpdate = updateSmartsModule;
  }
  public  void setSamplingInfo(SamplingInfo samplingInfo) {
    this.samplingInfo = samplingInfo;
  }

  public void setStoreProvider(IStoreProvider storeProvider) {
    this.storeProvider = storeProvider;
  }
  public void setDataProviderModuleInfo(IDataProviderModuleInfo dataProviderModuleInfo) {
    this.dataProviderModuleInfo = dataProviderModuleInfo;
  }
  public void setPublishingURI(String resourceUri) {
    this.resourceUri = resourceUri;
  }
  public String getPublishingURI() {
    return resourceUri;
  }

  public void setExecutorService(ExecutorService executorService) {
    this.executorService = executorService;
  }
  public ExecutorService getExecutorService() {
    return executorService;
  }

  public void setNLP(SmartNLP nlp) {
    this.nlp = nlp;
  }
  public SmartNLP getNLP() {
    return nlp;
  }

  public IDataProvider getDataProvider() {
    return dataProvider;
  }
  public void setDataProvider(IDataProvider dataProvider) {
    this.dataProvider = dataProvider;
  }

  public Properties getSystemConfig() {
    // Returns the live Properties object, so changes made through it alter the feature switches
    // and the sample server URL.
    return systemConfig;
  }
  public void setSystemConfig(Properties systemConfig) {
    this.systemConfig = systemConfig;
  }

  public Map<String, String> getSortColumns() {
    return sortColumns;
  }
  public void setSortColumns(Map<String, String> sortColumns) {
    this.sortColumns = sortColumns;
  }

  public SampleQueryContext getSampleQueryContext() {
    // Only a sample target yields a context, so a deep analysis driven by URI or data lists alone
    // returns null here. sortColumns is passed through as is and may be null.
    if (getSamplingInfo() != null
        && getSamplingInfo().getSampleTarget() != null) {
      SampleQueryContext sampleContext = new SampleQueryContext(
          getSystemConfig().getProperty("smarts.ca.core.caServer.url"),
          getSamplingInfo().getSampleTarget().getAssetId(),
          Collections.emptyMap(),
          getSamplingInfo().getSampleTarget().getModuleType(),
          getSamplingInfo().getSampleTarget().getConnections(),
          getSamplingInfo().getSampleTarget().getSampleSeed(),
          getSamplingInfo().getSampleTarget().getSampleSize(),
          sortColumns);
      return sampleContext;
    }
    return null;
  }

  public void setModuleHasOverwrites(boolean moduleHasOverwrites) {
    this.moduleHasOverwrites = moduleHasOverwrites;
  }

  public boolean moduleHasOverwrites() {
    return moduleHasOverwrites;
  }

  public String getMasterSmartsModuleUri() {
    return masterSmartsModuleUri;
  }

  public void setMasterSmartsModuleUri(String masterSmartsModuleUri) {
    this.masterSmartsModuleUri = masterSmartsModuleUri;
  }

  public int getStatusPublishingBatchSize() {
    return statusPublishingBatchSize;
  }

  /**
   * The new value replaces the default of 5 for this settings object only.
   */
  public void setStatusPublishingBatchSize(int statusUpdatePublisherBatchSize) {
    this.statusPublishingBatchSize = statusUpdatePublisherBatchSize;
  }
}
