/*
 * Classifies a module's datasets and columns against ontology concepts by running a fixed sequence
 * of pipeline stages over one shared classification package. classify hands the work to the base
 * class's handle. The domain ontology id comes from the request attribute, otherwise from
 * configuration, and a configured fallback id triggers auto-detection from the first dataset's
 * column names. A package is built from the module and narrowed by any delta scope in the request,
 * then every registered stage runs in order with its time recorded in the request metrics. The
 * module passed in is returned.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.util.OperationMetrics;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.Timer;
import com.ibm.smarts.internal.ontology.api.ClueManager;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.BaseConceptClassifier;
import com.ibm.smarts.ontology.ontologymanager.OntologyResourceManager;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.semanticweb.owlapi.model.OWLOntology;

/**
 * The classifier to classify a SmartsModule to ontology concepts
 *
 */
public class SmartsModuleConceptClassifier
        extends BaseConceptClassifier<SmartsModule, SmartsModule> {

   /**
    * A domain must match strictly more than this share of the counted columns to be chosen by
    * autoDetectDomain.
    */
   private static final float MATCH_RATIO=0.7f;
   public SmartsModuleConceptClassifier() {
      super();
   }

   protected SmartsModuleConceptClassifier(OntologyResourceManager resourceMgr, ClueManager<?> clueMgr) {
      super(resourceMgr, clueMgr);
   }


   @Override
   public SmartsModule classify(RequestContext requestContext,
         SmartsModule sModule) {
      return handle(requestContext,
            ctx -> classifySmartsModule(ctx, sModule));
   }

   String detectDomains(RequestContext requestContext,SmartsModule sModule){
      // A request attribute takes precedence over configuration; auto-detection runs only when the
      // configured value is the fixed fallback id, not when the request itself names that id.
      Object id = requestContext.getAttribute("smarts.ontology.selected");
      if (null == id) {
         id = getResourceManager().getKnowledgeDiscoveryConfig().getProperty("smarts.ontology.selected");
         if ("http://www.ibm.com/ontologies/waca/domain/common".equals(id)){
            id = autoDetectDomain(sModule);
         }
      }
      String idStr = (String)id;
      LOGGER.warn("Selected ontology id: "+idStr);
      return idStr;
   }

   /**
    * Scores each domain by the share of the first dataset's lower-cased flattened column names
    * that the domain's default mapping assigns to concepts of that same domain; columns the
    * mapping assigns to concepts of another ontology are left out of the denominator.
    */
   String autoDetectDomain(SmartsModule sModule){
      String bestOntoID = null;
      if(sModule!=null && !sModule.getDatasets().isEmpty()) {
         Map<String, Map<String, ConceptInfo>> mappings = getResourceManager().getDomainOntologyManager().getDomainDefaultConceptMappings();
         List<String> columnNames = SmartsModuleUtil.getFlattenedColumns(sModule.getDatasets().get(0)).stream()
            .map(BaseObject::getName)
            .map(String::toLowerCase)
            .collect(Collectors.toList());
         if(!columnNames.isEmpty()) {
            float max = 0f;
            Set<String> ontoIDs = mappings.keySet();
            for (String ontoID : ontoIDs) {
               Map<String, ConceptInfo> mapping = mappings.get(ontoID);
               List<String> mappedColumnsByThisOnto = mapping.entrySet().stream()
                  .filter(entry -> ConceptsUtil.getOntologyId(entry.getValue()).equals(ontoID))
                  .map(Map.Entry::getKey)
                  .map(String::toLowerCase)
                  .collect(Collectors.toList());
               List<String> mappedColumnsByParentOnto = mapping.entrySet().stream()
                  .filter(entry -> !ConceptsUtil.getOntologyId(entry.getValue()).equals(ontoID))
                  .map(Map.Entry::getKey)
                  .map(String::toLowerCase)
                  .collect(Collectors.toList());

               //exclude columns mapped by a parent ontology
               long effectiveTotal = columnNames.size()- columnNames.stream().filter(col -> mappedColumnsByParentOnto.contains(col)).count();
               float matched = effectiveTotal==0L? 0f : (float) columnNames.stream().filter(col -> mappedColumnsByThisOnto.contains(col)).count() / effectiveTotal;

               // A domain must beat both MATCH_RATIO and the best score so far, so on a tie the
               // domain reached first in the key set's iteration order wins.
               if (Float.compare(matched, MATCH_RATIO) > 0 && Float.compare(matched, max) > 0) {
                  LOGGER.info("domain matched: [{}] with score [{}]", ontoID, matched);
                  max = matched;
                  bestOntoID = ontoID;
               }
            }
         }
      }
      // No datasets, no columns, or no domain above the bar all end in the fixed fallback id.
      if(bestOntoID==null)
         bestOntoID = "http://www.ibm.com/ontologies/waca/domain/common";

      return bestOntoID;
   }

   private SmartsModule classifySmartsModule(RequestContext requestContext,
         SmartsModule sModule) {
      Instant before = Instant.now();
      requestContext.setAttribute("clueManager", clueManager);
      requestContext.setAttribute("resourceManager", resourceManager);

      if (LOGGER.isDebugEnabled())
         LOGGER.debug(CommonJAXBHelper.marshalToJSON(sModule, true));

      // The package and any delta scope are set up before the pipeline is built, so every stage
      // sees the same scoped package.
      SmartsModuleClassificationPkg pkg = buildClassificationPackage(requestContext, sModule);

      // The detected id is resolved to domain ontologies once and shared by every stage that takes
      // domains; this path always builds the pipeline with initial set to true.
      SmartsModuleClassificationPipeline pipeline = buildPipeline(true, requestContext, resolveDomains(detectDomains(requestContext, sModule)));
      OperationMetrics.OpGroupMetrics ogm = requestContext.requestMetrics.opMetrics.group("onto");
      // Stages run in registration order against the same package; each is timed under a metric
      // named after its class in the onto group, and try-with-resources closes the stopwatch even
      // if a stage throws.
      pipeline.getIterator().forEachRemaining(s -> {
         OperationMetrics.OpMetrics om = ogm.metrics(s.getClass().getSimpleName());
         try (Timer.Stopwatch timer = om.working()) {
            Instant b = Instant.now();
            s.execute(pkg);
            LOGGER.info(String.format("%s step took [%s]ms", s.getName(), Duration.between(b, Instant.now()).toMillis()));
         }
      });

      checkCondition(pkg);

      LOGGER.info(String.format("** Total classification took [%s]ms", Duration.between(before, Instant.now()).toMillis()));
      return sModule;
   }




   /**
    * Applies a DeltaAnalysisScope from the request's classifyScope attribute only if one is
    * present; without it every dataset keeps a null scope and so counts all its columns.
    */
   SmartsModuleClassificationPkg buildClassificationPackage(RequestContext requestContext, SmartsModule sModule){
      SmartsModuleClassificationPkg pkg =  new SmartsModuleClassificationPkg(sModule);

      DeltaAnalysisScope classifyScope = null;
      Object scope = requestContext.getAttribute("classifyScope");
      if (scope != null){
         classifyScope = (DeltaAnalysisScope)scope;
         pkg.setClassifyScope(classifyScope);
      }

      return pkg;
   }

   private boolean checkCondition(SmartsModuleClassificationPkg pkg) {
      return !pkg.hasModified();
   }

   /**
    * Registers stages in the order they run; the application-concept stage receives the
    * application ontologies, while the other domain-aware stages receive the detected domains.
    */
   private SmartsModuleClassificationPipeline buildPipeline(boolean initial, RequestContext requestContext, List<Ontology<OWLOntology>> detectedDomains) {
      SmartsModuleClassificationPipeline pl = new SmartsModuleClassificationPipeline();
      if (initial) {
         // candidate election steps run only on the initial pass
         pl.register(new CandidateElection(detectedDomains, requestContext));
         pl.register(new CandidateElectionViaData(detectedDomains,requestContext));
      }

      pl.register(new ConceptAssertion(detectedDomains, requestContext));
      pl.register(new ApplicationConceptClassification(getResourceManager().getApplicationOntologyManager().getOntologies(), requestContext));
      pl.register(new EquivalentConceptClassification(detectedDomains, requestContext));
      pl.register(new RelevanceScoreAdjustment(detectedDomains, requestContext));
      pl.register(new CandidateFiltering(detectedDomains, requestContext));
      pl.register(new CandidateConsolidation(detectedDomains, requestContext));
      pl.register(new EntityCandidateElection(detectedDomains, requestContext));
      pl.register(new EntityResolution(detectedDomains, requestContext));
      pl.register(new LogicalGrouping(detectedDomains, requestContext));
      pl.register(new HierarchyDetection(detectedDomains, requestContext));
      pl.register(new DomainConceptClassification(requestContext));
      pl.register(new PreEnsemble(requestContext));
      pl.register(new UsageResolution(detectedDomains, requestContext));
      pl.register(new AggregationResolution(detectedDomains, requestContext));
      pl.register(new Ensemble(requestContext));
      pl.register(new ScenarioGroupDetection(detectedDomains, requestContext));

      return pl;
   }
}
