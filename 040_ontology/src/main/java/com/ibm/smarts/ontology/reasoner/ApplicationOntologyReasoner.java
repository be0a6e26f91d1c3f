/*
 * Scores each equivalent-classes axiom of an ontology against one request's data property values
 * and samples, using one ClassesEvaluator per call so that class scores cached while scoring one
 * axiom are reused for the rest. getTypes returns the classes whose definitions score above zero.
 * getConcepts builds a ConceptInfo through the given factory for each of those classes, with the
 * score as its confidence. Both treat the axiom's first expression as the defined class and its
 * second as the definition.
 */
package com.ibm.smarts.ontology.reasoner;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.ObjectFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLOntology;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ontology reasoning done using OWL API 
 * 
 */
public class ApplicationOntologyReasoner {

  private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationOntologyReasoner.class);

  public static Set<OWLClass> getTypes(OWLOntology ontology, final Map<IRI, List<OWLLiteral>> dataProperties,
      final List<String> samples, RequestContext currentReqCtx) {
    // Shared by every axiom below, so a named class reached from several definitions is scored
    // once.
    ClassesEvaluator v = new ClassesEvaluator(ontology, dataProperties, samples, currentReqCtx);
    final Set<OWLEquivalentClassesAxiom> axioms = ontology.getAxioms(AxiomType.EQUIVALENT_CLASSES);
    // asOWLClass on index 0 requires the defined side of each axiom to be a named class.
    return axioms.stream()
        .filter(a -> evaluateAxiom(a, v) > 0.0f)
        .map(a -> a.getClassExpressionsAsList().get(0).asOWLClass())
        .collect(Collectors.toSet());
  }

  public static Set<ConceptInfo> getConcepts(OWLOntology ontology, final Map<IRI, List<OWLLiteral>> dataProperties,
      final List<String> samples, final ObjectFactory objFactory, RequestContext currentReqCtx) {
    ClassesEvaluator v = new ClassesEvaluator(ontology, dataProperties, samples, currentReqCtx);
    final Set<OWLEquivalentClassesAxiom> axioms = ontology.getAxioms(AxiomType.EQUIVALENT_CLASSES);
    final Set<ConceptInfo> concepts = new HashSet<>();

    axioms.stream().forEach(a -> {
      float score = evaluateAxiom(a, v);
      // Float.compare keeps the same positive-only rule as getTypes, so both methods select the
      // same classes.
      if (Float.compare(score, 0.0f) > 0) {
        ConceptInfo concept = objFactory.createConceptInfo();
        IRI conceptID = a.getClassExpressionsAsList().get(0).asOWLClass().getIRI();
        concept.setConceptID(conceptID.toString());
        concept.setConfidence(score);
        concepts.add(concept);
      }
    });

    return concepts;
  }

  private static float evaluateAxiom(OWLEquivalentClassesAxiom a, ClassesEvaluator v) {
    // Only the definition is scored; index 0 is the named class that callers report when the score
    // is positive.
    final OWLClassExpression c = a.getClassExpressionsAsList().get(1);
    float result = c.accept(v);
    LOGGER.info("{} = {}", result, a);
    return result;
  }
}
