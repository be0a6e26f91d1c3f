/*
 * Handles requests about smarts modules: fetching one by id, reading its status, progress or
 * keywords, cancelling its analysis, and creating one either asynchronously from a data source or
 * synchronously from a posted module JSON. Reads resolve an ISmartsCa for each request through
 * caSystem, while creation and cancellation go through the builderImpl field. Both fields are
 * final and set once in a constructor, so no other state is shared between calls. Outcomes become
 * Response objects: 404 when a lookup yields null, 500 when the builder throws
 * SmartsBuilderException, and 202 once an asynchronous build has been started.
 */
package com.ibm.smarts.ca.rest.handlers;

import static javax.ws.rs.core.Response.Status.ACCEPTED;
import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;
import static javax.ws.rs.core.Response.Status.NOT_FOUND;
import static javax.ws.rs.core.Response.Status.NO_CONTENT;
import static javax.ws.rs.core.Response.Status.OK;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.ISmartsCa;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.builder.SmartsCaModuleBuilderApiImpl;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.content.CaMoserRestClient;
import com.ibm.smarts.ca.core.impl.content.CaMoserRestClient.Paths;
import com.ibm.smarts.ca.impl.SmartsCaHelper;
import com.ibm.smarts.common.mq.function.SmartsModulePublishUtil;
import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SampleTarget;
import com.ibm.smarts.model.builder.SamplingInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.builder.SmartsModuleOptions.SmartsModuleOptionsBuilder;
import com.ibm.smarts.model.module.CreateSmartModuleResponse;
import com.ibm.smarts.model.module.SmartsModuleStatusInfo;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.CancelOption;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.InScopeTable;
import com.ibm.smarts.schema.LoadOptions;
import com.ibm.smarts.schema.LoadOptionsRequest;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.smartsmodule.builder.function.ProgressHandler;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements Rest APIs specific to SmartsModules such as loading
 * SmartsModules, creating SmartsModules etc.
 */
public class SmartsCaModuleApiImpl implements RestHandlers {

  /**
   * Mode value that turns off sampling in createSmartModule and sets the third ModuleInfo flag to
   * true; it is compared after lowercasing.
   */
  private static final String STRING_SHALLOW = "shallow";

  /**
   * Mode used when analysisMode is null; any mode other than "shallow" follows the same sampling
   * path.
   */
  private static final String STRING_DEEP = "deep";

  private static final Logger LOGGER = LoggerFactory.getLogger(SmartsCaModuleApiImpl.class);

  private final SmartsCaSystem caSystem;
  private final SmartsCaModuleBuilderApiImpl builderImpl;

  /**
   * Builds its own builder over the same system; the protected constructor below lets a caller
   * supply the builder instead, for example a test double.
   */
  public SmartsCaModuleApiImpl(SmartsCaSystem system) {
    this(system, new SmartsCaModuleBuilderApiImpl(system));
  }

  protected SmartsCaModuleApiImpl(SmartsCaSystem system, SmartsCaModuleBuilderApiImpl builderImpl) {
    this.caSystem = system;
    this.builderImpl = builderImpl;
  }

  /**
   * Default fetch: bivariates are on and no fallback build is attempted, so a missing module gives
   * the not-found response.
   */
  public Response getSmartModule(RequestContext requestContext, String id) {
    SmartsModuleOptions smartsModuleOptions = new SmartsModuleOptionsBuilder().addBivariates(true).build();
    return getSmartModule(requestContext, id, smartsModuleOptions, false);
  }

  /**
   * The request's ISmartsCa is asked first; only when it returns null and shallowBuildIfAbsent is
   * true is a module built from the business module metadata path for the id, using the same
   * options, and a builder failure then becomes a 500 carrying the exception text.
   */
  Response getSmartModule(RequestContext requestContext, String id, SmartsModuleOptions smartsModuleOptions,
      boolean shallowBuildIfAbsent) {
    ISmartsCa smartsCa = caSystem.smartsForRequest(requestContext);
    SmartsModule result = smartsCa.getSmartsModule(id, smartsModuleOptions);
    if (result == null) {
      if (!shallowBuildIfAbsent) {
        return notFound();
      }

      /**
       * trying to get the smartsModule from business model as a last resort
       */
      String moduleUri = Paths.moduleMetadataPath(id);
      // No Moser module object and a false flag, so the builder works from the metadata URI alone.
      ModuleInfo moduleInfo = new ModuleInfo(moduleUri, null, false);
      try {
        result = builderImpl.createSmartsModule(requestContext, moduleInfo, null, null, null, smartsModuleOptions);
      } catch (SmartsBuilderException e) {
        return createResponse(INTERNAL_SERVER_ERROR, "Failed during creating smartsModule" + e);
      }
    }

    // Returns JsonString of SmartsModule without null or empty properties
    if (smartsModuleOptions.isConceptsOnly()) {
      return GETjson(JsonParserHelper.toJsonNonNullNonEmpty(result));
    }

    // Without conceptsOnly the module object is handed to GETjson unchanged, empty properties
    // included.
    return GETjson(result);
  }
  
  private Optional<Module> getModule(RequestContext requestContext, String id,
      ObjectCreator<SmartsCaClientManager> clientManagerCreator) {
    Optional<Module> module = Optional.empty();
    try(SmartsCaClientManager clientManager = clientManagerCreator.create(requestContext)) {
      CaMoserRestClient moser = clientManager.getMoserClient();
      module = Optional.ofNullable(moser.getBusinessModuleMetadata(id));
    } catch (IOException e) {
      LOGGER.error("Error getting Module when building shallow SmartsModule: {}", e.getMessage());
    }
    return module;
  }
  
  public Response getSmartsModuleProgressSummary(RequestContext requestContext,
      String smartsModuleId,
      String analysisScope) {
    // ProgressHandler receives the raw scope string and the id and calls the lambda with the scope
    // it derives; the ISmartsCa is resolved inside the lambda, at the time of that call.
    return ProgressHandler.handle(
        analysisScope,
        smartsModuleId,
        (scope) -> {
          ISmartsCa smartsCa = caSystem.smartsForRequest(requestContext);
          return smartsCa.getProgressSummary(smartsModuleId, scope);
        });
  }

  public Response getSmartsModuleStatus(RequestContext requestContext, String smartsModuleId) {
    ISmartsCa smartsCa = caSystem.smartsForRequest(requestContext);
    SmartsModuleStatusInfo status = smartsCa.getStatus(smartsModuleId);
    if (status == null) {
      // A null status gives 404 with no body.
      return createResponse(NOT_FOUND, null);
    }
    return createResponse(OK, status);
  }

  Response cancelSmartModule(RequestContext requestContext, String smartsModuleId, CancelOption cancelOption) {
    Status status = NO_CONTENT;
    String error = null;
    // Only CANCEL_WITH_DELETE sets the delete flag; any other option, null included, cancels
    // without deleting. A successful cancel gives 202 and anything else 500, with the body left as
    // null either way.
    status = builderImpl.cancelSmartModule(smartsModuleId, requestContext, cancelOption == CancelOption.CANCEL_WITH_DELETE).isSuccess()
        ? Status.ACCEPTED
        : INTERNAL_SERVER_ERROR;
    return createResponse(status, error);
  }

  /**
   * Starts the build and returns at once with 202 and a response holding the module URI and its
   * progress URI; the caller polls that progress URI. For example analysisMode "SHALLOW" becomes
   * "shallow", so samplingInfo stays null and ModuleInfo is flagged true.
   */
  public Response createSmartModule(RequestContext requestContext,
      String dataSourceId, String dataSouceType, String moduleUri, String analysisMode,
      String loadOptionsRequest, String connections) {
    String mode = analysisMode == null ? STRING_DEEP : analysisMode.toLowerCase();
    SamplingInfo samplingInfo = null;
    LoadOptions loadOptions = null;
    if (loadOptionsRequest != null) {
      // parseLoadOptions returns null for JSON it cannot read, so a malformed loadOptionsRequest
      // is logged and then treated as if it were absent, not rejected.
      loadOptions = parseLoadOptions(loadOptionsRequest);
    }
    AnalysisScope analysisScope = null;
    // Excluded table ids are carried as InScopeTable entries in the out-of-scope list;
    // excludedTables ["T1","T2"] gives two out-of-scope entries whose tableIDs are T1 and T2. With
    // no exclusions analysisScope stays null.
    if (loadOptions != null && !loadOptions.getExcludedTables().isEmpty()) {
      analysisScope = new AnalysisScope();
      analysisScope.getOutScopeTables().addAll(loadOptions.getExcludedTables().stream()
          .map(n -> {
            InScopeTable excludedTable = new InScopeTable();
            excludedTable.setTableID(n);
            return excludedTable;
          })
          .collect(Collectors.toList()));
    }

    if (!mode.equals(STRING_SHALLOW)) {
      // Sample size comes from the load options when they exist, otherwise from the
      // "smarts.ca.samples.size" config property; Integer.valueOf throws NumberFormatException if
      // that property is missing or not numeric.
      int sampleSize = loadOptions != null
          ? loadOptions.getDataSamplingSize()
          : Integer.valueOf(caSystem.caConfig.getProperty("smarts.ca.samples.size"));
      SampleTarget target = new SampleTarget(dataSourceId, dataSouceType, connections, sampleSize);
      samplingInfo = new SamplingInfo(null, target, null);
    }
    // The flag is true in shallow mode or when the source type is "package", so a deep-mode
    // package source still gets sampling info and is flagged as well.
    ModuleInfo moduleInfo = new ModuleInfo(moduleUri, null,
        mode.equals(STRING_SHALLOW) || "package".equals(dataSouceType));
    
    // Options stay null when there are no load options, and null is then what the builder
    // receives; when they exist, an unset prettifyLabels counts as true.
    SmartsModuleOptions options = null;
    if (loadOptions != null) {
      Boolean prettifyLabels = loadOptions.isPrettifyLabels();
      boolean isPrettify = prettifyLabels == null || prettifyLabels;
      options = new SmartsModuleOptionsBuilder()
                      .addBivariates(true)
                      .addColumnEmbedding(true)
                      .prettifyLabels(isPrettify)
                      .build();
    }

    try {
      String smartsModuleUri = builderImpl.createSmartsModuleAsync(dataSourceId, requestContext, moduleInfo, null, analysisScope, samplingInfo, options);
      // The value from the builder is expanded to a full module URI; if that URI is U, the
      // progress link is U + "/progressSummary", and the first response field is an empty string.
      smartsModuleUri = SmartsCaHelper.buildSmartsModuleUri(smartsModuleUri);
      CreateSmartModuleResponse response = new CreateSmartModuleResponse("",
          smartsModuleUri, smartsModuleUri + "/progressSummary");
      return createResponse(ACCEPTED, response);
    }
    catch (SmartsBuilderException e) {
      // The exception's toString is appended to the message text.
      return createResponse(INTERNAL_SERVER_ERROR, "failed to build SmartsModule " + e);
    }
  }

  private void publishAllDataSets(RequestContext requestContext, IStoreProvider storeProvider,
      SmartsModule smartsModule, String dataSourceId) {
    smartsModule.getDatasets().forEach(dataSetInfo -> {
      SmartsModulePublishUtil.publish(requestContext, storeProvider, dataSourceId, smartsModule, dataSetInfo, null);
    });
    DatasetInfo calculations = smartsModule.getCalculations();
    if (calculations != null) {
      SmartsModulePublishUtil.publish(requestContext, storeProvider, dataSourceId, smartsModule, calculations, null);
    }
    DatasetInfo namedSets = smartsModule.getNamedSets();
    if (namedSets != null) {
      SmartsModulePublishUtil.publish(requestContext, storeProvider, dataSourceId, smartsModule, namedSets, null);
    }
  }

  /**
   * Synchronous creation: the body is parsed into a Moser Module, which is passed directly in
   * ModuleInfo without a URI. A non-empty includeList becomes in-scope tables, while null or empty
   * leaves the scope null. JSON parse IOExceptions and builder failures both yield 500; success
   * yields 200 with the built module.
   */
  Response createSmartModuleFromModule(RequestContext requestContext,
      String bodyModule, List<String> includeList) {
    SmartsModule smartsModule;
    try {
      JSONObject jmod = JSONObject.parse(bodyModule);
      Module module = Module.fromJSON(jmod, new ObjectFactory());
      ModuleInfo moduleInfo = new ModuleInfo(null, module, false);

      AnalysisScope scope = null;
      if (includeList != null && !includeList.isEmpty()) {
        scope = new AnalysisScope();
        for (String id : includeList) {
          InScopeTable table = new InScopeTable();
          table.setTableID(id);
          scope.getInScopeTables().add(table);
        }
      }
      SmartsModuleOptions smartsModuleOptions = SmartsModuleOptions.DEFAULT_CREATE_PATTERN;
      smartsModule = builderImpl.createSmartsModule(requestContext, moduleInfo, null, scope, null, smartsModuleOptions);
    } catch (SmartsBuilderException | IOException e) {
      LOGGER.error("Error while updating SmartsModule: {}", e.getMessage());
      return createResponse(INTERNAL_SERVER_ERROR, "failed to update smartsModule " + e);
    }
    return createResponse(OK, smartsModule);
  }

  /**
   * Uses default options; a missing module gives 404, otherwise the keywords drawn from the
   * module's datasets are returned in a JSONArray.
   */
  public Response getSmartModuleKeywords(RequestContext requestContext, String smartsModuleId) {
    ISmartsCa smartsCa = caSystem.smartsForRequest(requestContext);
    SmartsModuleOptions options = new SmartsModuleOptionsBuilder().build();
    SmartsModule smartsModule = smartsCa.getSmartsModule(smartsModuleId, options);
    if (smartsModule == null) {
      return createResponse(NOT_FOUND, null);
    }
    
    JSONArray keywordsJSON = new JSONArray();
    keywordsJSON.addAll(SmartsModuleUtil.getSmartModuleKeywords(smartsModule.getDatasets()));
    
    return createResponse(OK, keywordsJSON);
  }

  /**
   * Any exception from unmarshalling is caught and logged, and a null request object is logged
   * too; both cases, and a request whose load options are null, return null.
   */
  private LoadOptions parseLoadOptions(String request) {
    LoadOptions loadOptions = null;
    try {
      LoadOptionsRequest loadOptionsRequest = JAXBHelper.unmarshalFromJSON(
          LoadOptionsRequest.class, request);
      if (loadOptionsRequest != null) {
        loadOptions = loadOptionsRequest.getLoadOptions();
      }
      else {
        LOGGER.error("Error un-marshalling load options");
      }
    }
    catch (Exception e) {
      LOGGER.error("Error un-marshalling load options", e);
    }
    return loadOptions;
  }

  private Set<String> getExcludedTables(LoadOptions loadOptions) {
    Set<String> excludedTables;
    if (loadOptions != null && loadOptions.getExcludedTables() != null) {
      excludedTables = new HashSet<>(loadOptions.getExcludedTables());
    } else {
      excludedTables = new HashSet<>();
    }
    return excludedTables;
  }

}
