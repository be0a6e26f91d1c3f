package com.ibm.smarts.ontology.reasoner;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.ConceptInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLObject;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static entry point only; the private constructor prevents instantiation.
 */
public class DataHintReasoner {

  private static final Logger LOGGER = LoggerFactory.getLogger(DataHintReasoner.class);

  private DataHintReasoner() {
  }

  private static final String APPLICATI_ONONTOLOGY_IRI = "http://www.ibm.com/ontologies/waca/application";
  /**
   *  The property that connects a class to a dataHint.
   */
  private static final IRI HAS_DATA_HINT_PROPERTY_IRI = IRI.create(APPLICATI_ONONTOLOGY_IRI + "#hasDataHint");

  /**
   * Evaluates the data hints of a class and returns the product of their scores.
   * @param aClass the class whose data hints are evaluated
   * @param objectPropertyValues concepts by object property
   * @param dataPropertyValues literals by data property
   * @param samples the sample values
   * @param ontology the ontology holding the data hints
   * @param reasoner the reasoner used for class hierarchy checks
   * @param reqCtx the request context
   * @return the product of all data hint scores
   */
  public static float evaluateDataHintRestriction(
          final OWLClass aClass,
          final Map<IRI, List<ConceptInfo>> objectPropertyValues,
          final Map<IRI, List<OWLLiteral>> dataPropertyValues,
          final List<String> samples,
          final OWLOntology ontology,
          final OWLReasoner reasoner,
          final RequestContext reqCtx) {
      // findFirst is true, so only the first hasDataHint filler per property is kept, and named
      // superclasses are followed only while it is still missing.
      final ExistentialRestrictionCollector restrictionVisitor = new ExistentialRestrictionCollector(Collections.singleton(ontology), Collections.singletonList(HAS_DATA_HINT_PROPERTY_IRI), true);
      aClass.accept(restrictionVisitor);
      LOGGER.info("Evaluate dataHint for " + aClass.getIRI().getShortForm());
      // Scores are multiplied, so any hint scoring 0 rejects the class; a class with no hints
      // scores 1.0.
      return restrictionVisitor.getRestrictedProperties().stream()
                                                .map(e -> DataHintReasoner.evaluateDataHintRestriction(e, objectPropertyValues, dataPropertyValues, samples, ontology, reasoner, reqCtx))
                                                .reduce(1.0f, (a,b) -> a * b);
  }

  private static float evaluateDataHintRestriction(
          final OWLObject dataHint,
          final Map<IRI, List<ConceptInfo>> objectPropertyValues,
          final Map<IRI, List<OWLLiteral>> dataPropertyValues,
          final List<String> samples,
          final OWLOntology ontology,
          final OWLReasoner reasoner,
          final RequestContext reqCtx) {

    // A new evaluator per hint, built over the same inputs.
    final float result =  (dataHint.accept(new DataHintEvaluator(ontology, reasoner, objectPropertyValues, dataPropertyValues, samples, reqCtx)));
    LOGGER.info(String.format("%s = %s", result, dataHint.toString()));
    return result;
  }
}
