/*
 * Answers an explore annotation request by parsing the JSON body, resolving a temporary module and
 * a SmartsModule, and forwarding an enriched copy of the raw request string to the annotation
 * client. The SmartsModule is rebuilt when the request is shaped or the module is not done. The
 * raw request then has "tempModule" cleared and a "concepts" array appended. The concepts come
 * from the column references in each dataset's data items, matched against the flattened column
 * metadata. They are filtered to concepts that are, or descend from, one of the two public concept
 * IDs. A "status" object is appended last, in every path that reaches the client. Both additions
 * are spliced in as text before the last '}', so the string must end with the top-level object's
 * closing brace.
 */
package com.ibm.smarts.explore.rest.handlers;

import com.ibm.bi.json.JsonObject;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.builder.SmartsCaModuleBuilderApiImpl;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.ca.core.impl.annotation.CaAnnotationClient;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.explore.rest.ExploreUtils;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.common.util.ModuleUtil;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.ExploreAnnotationDataItem;
import com.ibm.smarts.schema.ExploreAnnotationDataset;
import com.ibm.smarts.schema.ExploreAnnotationItem;
import com.ibm.smarts.schema.ExploreAnnotationItemClass;
import com.ibm.smarts.schema.ExploreAnnotationRequest;
import com.ibm.smarts.schema.ExploreAnnotationU;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExploreAnnotationApiImpl extends ExploreApiImpl implements RestHandlers {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExploreAnnotationApiImpl.class);

  private static final String CONCEPT_ID_TEMPORAL = "http://www.ibm.com/ontologies/waca/domain/common#Temporal";
  private static final String CONCEPT_ID_CYCLICAL = "http://www.ibm.com/ontologies/waca/application#Cyclical";

  /**
   * Roots of the public concept tree: a column concept is kept only if its own ID, or the IRI of
   * any of its ancestors, is in this set. The set is filled once in the static block below.
   */
  private static final Set<String> PUBLIC_CONCEPTS = new HashSet<>();

  private SmartsCaSystem smartsSystem = null;
  private final SmartsCaModuleBuilderApiImpl builderImpl;
  private final IPersistenceProvider provider;

  static {
    PUBLIC_CONCEPTS.add(CONCEPT_ID_TEMPORAL);
    PUBLIC_CONCEPTS.add(CONCEPT_ID_CYCLICAL);
  }

  public ExploreAnnotationApiImpl(SmartsCaSystem system) {
    this.smartsSystem = system;
    this.builderImpl = new SmartsCaModuleBuilderApiImpl(system);
    // Looked up once per handler instance and reused by every getAnnotation call to resolve the
    // stored SmartsModule.
    this.provider = system.getStoreProvider().getPersistenceProvider(null);
  }

  /**
   * A request that does not parse answers a client error. The annotation service is called even
   * when the module cannot be resolved; the failure is carried in the "status" field added to the
   * request, not returned as an error response here.
   */
  public Response getAnnotation(RequestContext context, String request) {
    try {
      // Captured before parsing so the total-time log also covers the downstream annotation call.
      Instant start = Instant.now();
      RecommendationStatus recommendationStatus = null;
      // Obtained before the body is parsed; any exception while creating it falls to the generic
      // catch and yields INTERNAL_ERROR.
      SmartsCaClientManager clientManager = getSmartsCaClientManager(context);

      ExploreAnnotationRequest exploreAnnotationRequest = getExploreAnnotationRequest(request);

      if (exploreAnnotationRequest == null) {
        return buildClientErrorResponse(RecommendationStatus.INVALID_REQUEST);
      } else {
        // Runs before module resolution so the module URI is already on the context when
        // ExploreUtils.getSmartsModule receives it.
        setContextAttribute(context, exploreAnnotationRequest);

        Instant startLoadTempModule = Instant.now();
        // A missing tempModule gives an empty Optional; malformed module JSON throws and ends as
        // INTERNAL_ERROR.
        Optional<Module> module = Optional.ofNullable(loadTempModule(exploreAnnotationRequest.getTempModule()));
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info(String.format("LoadTempModule takes [%s] ms", Duration.between(startLoadTempModule, Instant.now()).toMillis()));
        }

        Instant startGetSmartsModule = Instant.now();
        ExploreUtils.SmartsModuleResult smartsModuleResult = ExploreUtils.getSmartsModule(provider, context, exploreAnnotationRequest.getModuleId(), exploreAnnotationRequest.getSmartsModuleURI(),
            module, ExploreUtils.EXPLORE_DEFAULT_SMARTSMODULE_OPTIONS);
        SmartsModule smartsModule = smartsModuleResult.getSmartsModule();
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info(String.format("GetSmartsModule takes [%s] ms", Duration.between(startGetSmartsModule, Instant.now()).toMillis()));
        }

        // With neither a temp module nor a stored SmartsModule, the lookup's own status is
        // reported and the request is forwarded without concepts. Only this branch and the warning
        // branch keep the original tempModule value.
        if (!module.isPresent() && smartsModule == null) {
          recommendationStatus = smartsModuleResult.getRecommendationStatus();
        } else if (isUnsupportedModule(module, smartsModule)) {
          recommendationStatus = RecommendationStatus.COMPLETED_WITH_WARNING;
        } else {
          // isShapedModule is a nullable Boolean; null counts as not shaped.
          boolean shapedModule = exploreAnnotationRequest.isShapedModule() != null && exploreAnnotationRequest.isShapedModule();
          // Without a temp module, buildSmartsModule returns the SmartsModule unchanged, so a
          // not-done stored module is forwarded as it is.
          if (shapedModule || !SmartsModuleUtil.isDone(smartsModule)) {
            smartsModule = buildSmartsModule(context, module, smartsModule);
          }

          if (module.isPresent()) {
            context.setAttribute("module", module.get());
          }

          request = buildAnnotationRequest(request, smartsModule, exploreAnnotationRequest);
          recommendationStatus = RecommendationStatus.COMPLETED;
        }
      }
      // Every branch above sets a non-null status, so the status field is always appended here.
      request = addStatus(request, recommendationStatus);

      Instant startGetAnnotation = Instant.now();
      CaAnnotationClient annotationClient = clientManager.getAnnotationClient();
      JsonObject response = annotationClient.getAnnotation(request);
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info(String.format("Calling Smart Annotations Execution service takes [%s]ms", Duration.between(startGetAnnotation, Instant.now()).toMillis()));
        LOGGER.info(String.format("Total elapsed time of getAnnotation is [%s]ms", Duration.between(start, Instant.now()).toMillis()));
      }
      return GETjson(response);
    } catch (JaxRs20Exceptions.ResponseProcessingException e) {
      LOGGER.error("Explore annotation error", e);
      // The wrapped response is passed through so the HTTP status from the failing call reaches
      // the caller.
      return e.getResponse();
    } catch (Exception e) {
      LOGGER.error("Explore annotation error", e);
      return buildServerErrorResponse(RecommendationStatus.INTERNAL_ERROR);
    }
  }

  /**
   * Collects qualified column references, those containing a dot, from the item-class H units and
   * from every item's T units. T values are cut at the first "->", so "sales.amount->sum" becomes
   * "sales.amount". H values are not cut. A bare "amount" is dropped. The set merges duplicates
   * across all data items.
   */
  public Set<String> getAnnotationColumns(ExploreAnnotationDataset dataset) {
    Set<String> annotationColumns = new HashSet<>();
    for (ExploreAnnotationDataItem dataItem : dataset.getDataItems()) {
      ExploreAnnotationItemClass itemClass = dataItem.getItemClass();
      if (itemClass != null) {
        for (ExploreAnnotationU classUnit : itemClass.getH()) {
          String u = classUnit.getU();
          if (u != null && u.contains(".")) {
            annotationColumns.add(u);
          }
        }
      }

      for (ExploreAnnotationItem item : dataItem.getItems()) {
        for (ExploreAnnotationU itemUnit : item.getT()) {
          String u = itemUnit.getU();
          if (u != null) {
            // keep only the column reference before any "->" suffix
            int idx = u.indexOf("->");
            if (idx != -1) {
              u = u.substring(0, idx);
            }
            if (u.contains(".")) {
              annotationColumns.add(u);
            }
          }
        }
      }
    }
    return annotationColumns;
  }

  /**
   * Returns one {"datasetId", "columns"} entry per request dataset, even when no DatasetInfo
   * matches; such an entry keeps an empty column list. A null SmartsModule gives an empty array.
   * Each column entry is a single-key object mapping the reference to its concepts. Columns
   * without public concepts are omitted. Entries follow HashSet order, not request order.
   */
  JSONArray getAnnotationConcepts(SmartsModule smartsModule, ExploreAnnotationRequest exploreAnnotationRequest) throws IOException {
    JSONArray smartDatasets = new JSONArray();
    if (smartsModule != null) {
      for (ExploreAnnotationDataset dataset : exploreAnnotationRequest.getDataset()) {
        JSONObject smartDataset = new JSONObject();
        JSONArray smartDatasetColumns = new JSONArray();
        smartDataset.put("datasetId", dataset.getDatasetId());
        smartDataset.put("columns", smartDatasetColumns);
        smartDatasets.add(smartDataset);

        DatasetInfo datasetInfo = getDatasetInfo(smartsModule, dataset);
        if (datasetInfo != null) {
          Set<String> annotationColumns = getAnnotationColumns(dataset);
          List<ColumnInfo> columns = com.ibm.smarts.schema.util.SmartsModuleUtil.getFlattenedColumns(datasetInfo);

          for (String idForExpression : annotationColumns) {
            JSONObject column = new JSONObject();
            JSONArray concepts = getConcepts(columns, idForExpression);

            if (!concepts.isEmpty()) {
              column.put(idForExpression, concepts);
              smartDatasetColumns.add(column);
            }
          }
        }
      }
    }
    return smartDatasets;
  }

  String buildAnnotationRequest(String request, SmartsModule smartsModule, ExploreAnnotationRequest exploreAnnotationRequest) throws IOException {
    // The request is re-parsed from the raw string, rather than re-serialising the unmarshalled
    // object, so fields the schema does not model survive into the forwarded request.
    JsonObject jsonRequest = JsonObject.parseString(request, true);
    jsonRequest.put("tempModule", null);
    request = jsonRequest.toString();

    // splice the concepts field in before the closing brace of the request object
    JSONArray annotationConcepts = getAnnotationConcepts(smartsModule, exploreAnnotationRequest);
    // For example, {"a":1} becomes {"a":1,"concepts":[...]}. The leading comma relies on the
    // object already holding fields, and tempModule is always among them after the put above.
    request = request.substring(0, request.lastIndexOf('}')) + ",\"concepts\":" + JAXBHelper.marshalToJSON(annotationConcepts) + "}";

    return request;
  }

  /**
   * Looks up the dataset by its ID first. On a miss, it takes the prefix before the first dot of
   * the first data item's reference and looks that up instead. The first H unit is preferred when
   * it contains a dot; otherwise the first T unit of the first item is used. For example,
   * "orders.qty" retries with "orders". An empty data item list leaves the result null.
   */
  private DatasetInfo getDatasetInfo(SmartsModule smartsModule, ExploreAnnotationDataset dataset) {
    String datasetId = dataset.getDatasetId();
    DatasetInfo datasetInfo = getDatasetInfo(smartsModule, datasetId);
    if (datasetInfo == null) {
      // fall back to the dataset prefix of the first column reference
      List<ExploreAnnotationDataItem> dataItems = dataset.getDataItems();
      if (!dataItems.isEmpty()) {
        ExploreAnnotationDataItem dataItem = dataItems.get(0);
        ExploreAnnotationItemClass itemClass = dataItem.getItemClass();

        // Starting from "" rather than null sends a data item without H units to the T-unit
        // fallback.
        String u = "";
        if (itemClass != null && !itemClass.getH().isEmpty()) {
          u = itemClass.getH().get(0).getU();
        }
        if (u == null || !u.contains(".")) {
          // Requires the first data item to hold at least one item; an empty list throws here.
          List<ExploreAnnotationU> units = dataItem.getItems().get(0).getT();
          if (!units.isEmpty()) {
            u = units.get(0).getU();
          }
        }
        // If the fallback also finds nothing, u stays null or dot-free and the first lookup's null
        // is returned.
        if (u != null) {
          int idx = u.indexOf('.');
          if (idx != -1) {
            datasetId = u.substring(0, idx);
            datasetInfo = getDatasetInfo(smartsModule, datasetId);
          }
        }
      }
    }
    return datasetInfo;
  }

  private DatasetInfo getDatasetInfo(SmartsModule smartsModule, String datasetId) {
    // Matches exact IDs only, giving the first match in stream order or null.
    return smartsModule.getDatasets().stream().filter(ds -> ds.getId().equals(datasetId)).findAny().orElse(null);
  }

  /**
   * Finds the first flattened column whose idForExpression equals the reference. It filters that
   * column's concepts to public ones, deduplicated, and converts them to a JSONArray by
   * marshalling to JSON and parsing back. A missing column, missing semantic info or no public
   * concepts all give an empty array.
   */
  private JSONArray getConcepts(List<ColumnInfo> columns, String idForExpression) throws IOException {
    JSONArray concepts = new JSONArray();
    ColumnInfo columnInfo = columns.stream().filter((col) -> col.getIdForExpression().equals(idForExpression)).findFirst().orElse(null);
    if (columnInfo != null) {
      SemanticInfo semanticInfo = columnInfo.getSemanticInfo();
      if (semanticInfo != null) {
        List<ConceptInfo> conceptInfos = getConcepts(semanticInfo.getConcepts());
        if (!conceptInfos.isEmpty()) {
          concepts = JSONArray.parse(CommonJAXBHelper.marshalToJSON(conceptInfos));
        }
      }
    }
    return concepts;
  }

  private boolean isUnsupportedModule(Optional<Module> module, SmartsModule smartsModule) {
    // Only the case of a temp module with no SmartsModule, where the module is an FM package or a
    // single FM source, counts as unsupported. The caller reports it as COMPLETED_WITH_WARNING.
    return module.isPresent() && smartsModule == null && (ModuleUtil.isFMPackageModule(module.get()) || ModuleUtil.isSingleFMSourceModule(module.get()));
  }

  private Module loadTempModule(String tempModule) throws IOException {
    if (tempModule != null) {
      JSONObject tempModuleJson = JSONObject.parse(tempModule);
      return Module.fromJSON(tempModuleJson, new ObjectFactory());
    }
    return null;
  }

  /**
   * Any unmarshalling failure is logged and mapped to null, which getAnnotation answers with a 400
   * INVALID_REQUEST.
   */
  ExploreAnnotationRequest getExploreAnnotationRequest(String request) {
    try {
      return JAXBHelper.unmarshalFromJSON(ExploreAnnotationRequest.class, request);
    } catch (Exception e) {
      LOGGER.error("Error unmarshalling explore annotation request", e);
      return null;
    }
  }

  /**
   * Builds from the temp module using the existing SmartsModule, which may be null, as the base,
   * with the default explore options. Without a temp module nothing is built and the input is
   * returned.
   */
  private SmartsModule buildSmartsModule(RequestContext context, Optional<Module> module, SmartsModule smartsModule) throws SmartsBuilderException {
    if (module.isPresent()) {
      Instant buildShallowSmartsModule = Instant.now();

      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Build SmartsModule with new SmartsModule building pipeline");
      }
      ModuleInfo moduleInfo = new ModuleInfo(null, module.get(), true);
      SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);
      SmartsModuleOptions smartsModuleOptions = ExploreUtils.EXPLORE_DEFAULT_SMARTSMODULE_OPTIONS;
      smartsModule = builderImpl.createSmartsModule(context, moduleInfo, smartsModuleInfo, null, null, smartsModuleOptions);
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info(String.format("BuildShallowSmartsModule takes [%s]ms", Duration.between(buildShallowSmartsModule, Instant.now()).toMillis()));
      }
    }
    return smartsModule;
  }

  /**
   * Leaves the context untouched when the module ID is null or empty.
   */
  private void setContextAttribute(RequestContext context, ExploreAnnotationRequest request) {
    String moduleId = request.getModuleId();
    if (moduleId != null && !moduleId.isEmpty()) {
      String moduleUri = SmartsCaCoreHelper.buildModuleUriPath(moduleId);
      context.setAttribute("com.ibm.smarts.common.rest.moduleUri", moduleUri);
    }
  }

  /**
   * Keeps public concepts only, the first occurrence of each concept ID, in input order. For
   * example, [A, B, A] with only A public gives [A]. An empty input is returned as the same list.
   */
  private List<ConceptInfo> getConcepts(List<ConceptInfo> concepts) {
    if (concepts.isEmpty()) {
      return concepts;
    }
    Set<String> conceptIDs = new HashSet<>();
    List<ConceptInfo> lConcepts = new ArrayList<>();
    for (ConceptInfo concept : concepts) {
      String conceptID = concept.getConceptID();
      if (isPublicConcept(conceptID) && !conceptIDs.contains(conceptID)) {
        conceptIDs.add(conceptID);
        lConcepts.add(concept);
      }
    }
    return lConcepts;
  }

  /**
   * Checks the ID against the set directly, then falls back to the registry's ancestors. An ID the
   * registry does not know, and which is not itself in the set, is not public.
   */
  private boolean isPublicConcept(String conceptID) {
    boolean isPublic = PUBLIC_CONCEPTS.contains(conceptID);
    if (!isPublic) {
      Concept concept = ConceptsRegistry.instance().getConcept(conceptID);
      if (concept != null) {
        Set<Concept> ancestors = concept.getAncestors();
        if (ancestors != null && !ancestors.isEmpty()) {
          isPublic = ancestors.stream().anyMatch((ancestor) -> (PUBLIC_CONCEPTS.contains(ancestor.getIRI())));
        }
      }
    }
    return isPublic;
  }

  /**
   * For example, {"a":1} becomes {"a":1,"status":{"statusCode":...,"message":...}} with the code
   * and message of the given status.
   */
  private String addStatus(String request, RecommendationStatus status) {
    JSONObject jsonStatus = new JSONObject();
    jsonStatus.put("statusCode", status.getStatusCode());
    jsonStatus.put("message", status.getMessage());
    // splice the status field in before the closing brace of the request object
    request = request.substring(0, request.lastIndexOf('}')) + ",\"status\":" + jsonStatus.toString() + "}";
    return request;
  }

}
