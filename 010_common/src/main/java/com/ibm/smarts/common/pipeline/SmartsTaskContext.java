/*
 * Per-run context shared by the pipeline tasks. It carries the module and dataset ids, the request
 * context and store provider, one delta scope per task, a thread-safe property bag keyed by the
 * string constants below, and the execution status and resource URIs. getSmartsModuleId and
 * getDatasetId read the same fields as the IContext methods getBatchId and getAtomId.
 */
package com.ibm.smarts.common.pipeline;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.pipeline.apis.IContext;
import com.ibm.smarts.pipeline.constants.ExecutionStatus;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmartsTaskContext
    implements IContext
{
  /**
   * Keys for the property bag, read and written through getProperty and setProperty.
   */
  public final static String NLP_PROPERTY = "nlp";
  public final static String DATA_PROVIDER_PROPERTY = "dataProvider";
  public final static String SAMPLE_QUERY_CONTEXT_PROPERTY = "SampleQueryContext";
  public final static String MODULE_HAS_OVERWRITES = "moduleHasOverwrites";
  public final static String GLOBAL_GROUPING_COLUMN_INFO = "globalGroupingColumnInfo";
  public final static String PRETTIFY_LABELS = "prettifyLabels";

  private final IStoreProvider storeProvider;;
  private final RequestContext requestContext;
  /**
   * Only one scope is kept per task.
   */
  private final Map<DeltaAnalysisScope.ScopedTask, DeltaAnalysisScope> deltaAnalysisScopes = new HashMap<>();
  private final Map<String, Object> propertiesBag;
  private final String smartsModuleId;
  private String datasetId;
  private String resourceURI;
  private String masterSmartsModuleUri;
  /**
   * Every context begins as NOT_STARTED until a task calls setStatus.
   */
  private ExecutionStatus status = ExecutionStatus.NOT_STARTED;

  public SmartsTaskContext(String smartsModuleId, String datasetId, List<DeltaAnalysisScope> deltaAnalysisScopes, RequestContext requestcontext, IStoreProvider storeProvider) {
    this(smartsModuleId, requestcontext, storeProvider);
    this.datasetId = datasetId;
    if (deltaAnalysisScopes != null) {
      deltaAnalysisScopes.forEach(d -> {
        // A later scope with the same task replaces the earlier one, so the last one in the list
        // wins.
        DeltaAnalysisScope scope = this.deltaAnalysisScopes.put(d.getScopedTask(), d);
      });
    }
  }
  /**
   * This constructor leaves datasetId null and registers no scopes, so getDeltaAnalysisScope
   * returns null for every task.
   */
  public SmartsTaskContext(String smartsModuleId, RequestContext requestcontext, IStoreProvider storeProvider) {
    this.smartsModuleId = smartsModuleId;
    this.storeProvider = storeProvider;
    requestContext = requestcontext;
    // ConcurrentHashMap rejects null keys and values with a NullPointerException, so a property is
    // cleared with removeProperty rather than set to null.
    propertiesBag = new ConcurrentHashMap<String, Object>();
  }

  public String getSmartsModuleId() {
    return getBatchId();
  }

  public String getDatasetId() {
    return getAtomId();
  }

  public RequestContext getRequestContext() {
    return requestContext;
  }

  public IStoreProvider getStoreProvider() {
    return storeProvider;
  }

  /**
   * Falls back to the ALL scope when the task has none, and returns null if neither exists.
   * Example: with only an ALL scope registered, asking for TOKENIZE returns the ALL scope.
   */
  public DeltaAnalysisScope getDeltaAnalysisScope(DeltaAnalysisScope.ScopedTask task) {
    return deltaAnalysisScopes.getOrDefault(task, deltaAnalysisScopes.get(DeltaAnalysisScope.ScopedTask.ALL));
  }

  /**
   * The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller uses
   * the result, not here.
   */
  public <T> T getProperty(String name) {
    return (T) propertiesBag.get(name);
  }

  public void setProperty(String name, Object value) {
    propertiesBag.put(name, value);
  }

  public Object removeProperty(String name) {
    return propertiesBag.remove(name);
  }

  @Override
  public String getAtomId() {
    return datasetId;
  }

  @Override
  public String getBatchId() {
    return smartsModuleId;
  }

  @Override
  public ExecutionStatus getStatus() {
    return status;
  }

  @Override
  public void setStatus(ExecutionStatus taskStatus) {
    status = taskStatus;

  }

  @Override
  public String getResourceURI() {
    return resourceURI;
  }

  @Override
  public void setResourceURI(String resourceURI) {
    this.resourceURI = resourceURI;
  }

  public String getMasterSmartsModuleURI()
  {
    return masterSmartsModuleUri;
  }

  public void setMasterSmartsModuleURI(String masterResourceURI)
  {
    this.masterSmartsModuleUri = masterResourceURI;
  }

}
