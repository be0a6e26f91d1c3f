/*
 * Scores an OWL class expression against one request as a float. Data restrictions are checked
 * against the supplied property values. Object restrictions on the has-data-instance property go
 * to DataHintEvaluator with the samples, and named classes are scored through their own
 * equivalent-class definitions. Intersection multiplies operand scores, union adds them with a cap
 * at 1, and complement gives 1 only when its operand scores 0. Named-class scores are cached in
 * the instance, so one evaluator serves one set of inputs.
 */
package com.ibm.smarts.ontology.reasoner;

import com.ibm.smarts.core.util.RequestContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataAllValuesFrom;
import org.semanticweb.owlapi.model.OWLDataHasValue;
import org.semanticweb.owlapi.model.OWLDataSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLQuantifiedObjectRestriction;
import org.semanticweb.owlapi.model.parameters.Imports;
import org.semanticweb.owlapi.util.OWLClassExpressionVisitorExAdapter;

public class ClassesEvaluator extends OWLClassExpressionVisitorExAdapter<Float> {

  /**
   * An empty Optional marks a class whose evaluation is in progress; a present value is its final
   * score.
   */
  final private Map<OWLClass, Optional<Float>> m_processedClasses;

  private Map<IRI, List<OWLLiteral>> m_propertyValues = null;
  private List<String> m_samples = null;
  private OWLOntology m_ontology = null;
  private RequestContext m_currentReqCtx = null;

  public ClassesEvaluator(OWLOntology ontology, Map<IRI, List<OWLLiteral>> propertyValues, List<String> samples, RequestContext currentReqCtx) {
    // Any expression kind without an override here scores this default of 0.
    super(0.0f);
    this.m_processedClasses = new ConcurrentHashMap<>();
    this.m_propertyValues = propertyValues;
    this.m_samples = samples;
    this.m_ontology = ontology;
    this.m_currentReqCtx = currentReqCtx;
  }

  /**
   * The threshold is how many samples must satisfy the restriction. Any property other than the
   * has-data-instance one scores 0.
   */
  private float evaluateOWLQuantifiedObjectRestriction(OWLQuantifiedObjectRestriction ce, long threshold) {
    IRI property = ce.getProperty().asOWLObjectProperty().getIRI();
    if (property.equals(DataHintEvaluator.HAS_DATA_INSTANCE_IRI))
      return DataHintEvaluator.evaluateHasDataInstance(ce, threshold, m_samples, m_ontology, m_currentReqCtx);
    return 0.0f;
  }

  @Override
  public Float visit(OWLClass ce) {
    // A class already in the cache is not recomputed; a class still being evaluated is stored
    // without a score, so a cycle of definitions scores 0 where it leads back to it.
    Optional<Float> result = this.m_processedClasses.getOrDefault(ce, Optional.empty());
    if (!this.m_processedClasses.containsKey(ce)) {
      this.m_processedClasses.put(ce, Optional.empty());
      // Imports.INCLUDED lets definitions from imported ontologies count.
      final Set<OWLClassAxiom> axioms = m_ontology.getAxioms(ce, Imports.INCLUDED);
      final Set<OWLClassExpression> exprSet = axioms.stream()
          .filter(a -> (a instanceof OWLEquivalentClassesAxiom))
          .map(e -> ((OWLEquivalentClassesAxiom) e).getClassExpressionsAsList().get(1))
          .collect(Collectors.toSet());
      // The class score is the product of all its definitions: scores 0.5 and 0.8 give 0.4. A
      // class with no definition reduces the empty stream to 1.
      result = Optional.of(exprSet.stream().map(e -> e.accept(this)).reduce(1f, (a, b) -> a * b));
      this.m_processedClasses.put(ce, result);
    }

    return result.orElse(0f);
  }

  @Override
  public Float visit(OWLObjectIntersectionOf ce) {
    return ce.getOperandsAsList().stream().map(p -> p.accept(this)).reduce(1f, (a, b) -> a * b);
  }

  @Override
  public Float visit(OWLObjectUnionOf ce) {
    // Each partial sum is capped, so 0.7 and 0.6 give 1.0 rather than 1.3.
    return ce.getOperandsAsList().stream().map(p -> p.accept(this)).reduce(0f,
        (a, b) -> Float.compare(a + b, 1.0f) > 0 ? 1.0f : a + b);
  }

  @Override
  public Float visit(OWLObjectComplementOf ce) {
    // Binary result: any positive operand score, however small, makes the complement 0.
    return ce.getOperand().accept(this) > 0.0f ? 0.0f : 1.0f;
  }

  @Override
  public Float visit(OWLObjectSomeValuesFrom ce) {
    // Some-values needs one matching sample.
    return evaluateOWLQuantifiedObjectRestriction(ce, 1L);
  }

  @Override
  public Float visit(OWLObjectAllValuesFrom ce) {
    // All-values needs as many matching samples as there are samples.
    return evaluateOWLQuantifiedObjectRestriction(ce, m_samples.size());
  }

  @Override
  public Float visit(OWLObjectMinCardinality ce) {
    // Min-cardinality needs the restriction's cardinality in matching samples.
    return evaluateOWLQuantifiedObjectRestriction(ce, ce.getCardinality());
  }

  @Override
  public Float visit(OWLDataSomeValuesFrom ce) {
    // A property with no recorded values scores 0. Otherwise the filler range is scored over all
    // of its values; the all-values case below is scored the same way.
    final List<OWLLiteral> values = this.m_propertyValues.get(ce.getProperty().asOWLDataProperty().getIRI());
    if (values == null)
      return 0f;
    else {
      DataEvaluator dataRangeEvaluator = new DataEvaluator(values, ce.getProperty().asOWLDataProperty().getIRI());
      return ce.getFiller().accept(dataRangeEvaluator);
    }
  }

  @Override
  public Float visit(OWLDataHasValue ce) {
    final List<OWLLiteral> values = this.m_propertyValues.get(ce.getProperty().asOWLDataProperty().getIRI());
    if (values == null)
      return 0f;
    else
      return values.stream().anyMatch(v -> ce.getFiller().equals(v)) ? 1.0f : 0.0f;
  }

  @Override
  public Float visit(OWLDataAllValuesFrom ce) {
    final List<OWLLiteral> values = this.m_propertyValues.get(ce.getProperty().asOWLDataProperty().getIRI());
    if (values == null)
      return 0f;
    else {
      DataEvaluator dataRangeEvaluator = new DataEvaluator(values, ce.getProperty().asOWLDataProperty().getIRI());
      return ce.getFiller().accept(dataRangeEvaluator);
    }

  }

}
