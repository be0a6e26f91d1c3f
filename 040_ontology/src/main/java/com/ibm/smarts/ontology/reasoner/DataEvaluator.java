/*
 * Scores an OWL data range against the literal values recorded for one data property. A datatype
 * matches when some value has that built-in datatype and its lexical form fits the datatype's
 * pattern. Facet restrictions compare each value with the facet bound, parsed as integer, double,
 * float or plain text, and sum the per-value results with a cap at 1. Intersections and datatype
 * restrictions multiply scores and unions add them with a cap at 1. An upper bound on the data-max
 * property gives a partial score instead of 1.
 */
package com.ibm.smarts.ontology.reasoner;

import com.ibm.smarts.ontology.classifier.smartsmodule.AbstractSmartsModuleClassificationStep;

import java.util.List;
import java.util.function.Function;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataIntersectionOf;
import org.semanticweb.owlapi.model.OWLDataUnionOf;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLDatatypeRestriction;
import org.semanticweb.owlapi.model.OWLFacetRestriction;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.util.OWLDataVisitorExAdapter;
import org.semanticweb.owlapi.vocab.OWLFacet;

public class DataEvaluator extends OWLDataVisitorExAdapter<Float> {

  private List<OWLLiteral> m_values = null;
  private IRI m_property = null;

  public DataEvaluator(List<OWLLiteral> values, IRI property) {
    // Data range kinds without an override here score this default of 0.
    super(0.0f);
    m_values = values;
    m_property = property;
  }

  @Override
  public Float visit(OWLDatatype node) {
    return m_values.stream().anyMatch(
        v -> (v.getDatatype().getBuiltInDatatype().equals(node.getBuiltInDatatype())
            && node.getBuiltInDatatype().getPattern().matcher(v.getLiteral()).matches())) ? 1.0f : 0.0f;
  }

  @Override
  public Float visit(OWLDataIntersectionOf node) {
    return node.getOperands().stream().map(p -> p.accept(this)).reduce(1f, (a, b) -> a * b);
  }

  @Override
  public Float visit(OWLDataUnionOf node) {
    return node.getOperands().stream().map(p -> p.accept(this)).reduce(0f,
        (a, b) -> a + b > 1.0f ? 1.0f : a + b);
  }

  @Override
  public Float visit(OWLDatatypeRestriction node) {
    // Every facet must hold, so one facet scoring 0 makes the whole restriction 0.
    return node.getFacetRestrictions().stream().map(f -> f.accept(this)).reduce(1f, (a, b) -> a * b);
  }

  @Override
  public Float visit(OWLLiteral node) {
    return m_values.equals(node) ? 1.0f : 0.0f;
  }

  @Override
  public Float visit(OWLFacetRestriction node) {
    // Facet scores of all values are summed and capped at 1.
    return m_values.stream().map(v -> evaluate(node, v)).reduce(0f,
        (a, b) -> a + b > 1.0f ? 1.0f : a + b);
  }

  private float evaluate(OWLFacetRestriction node, OWLLiteral value) {
    final OWLLiteral facetValue = node.getFacetValue();
    // A value whose text does not fit its own datatype's pattern scores 0 before any parsing.
    if (!value.getDatatype().getBuiltInDatatype().getPattern().matcher(value.getLiteral()).matches())
      return 0f;
    // Numeric comparison needs the bound and the value to be the same numeric kind. A
    // plain-literal bound compares the text instead, where "10" sorts before "9".
    if (facetValue.getDatatype().isInteger() && value.getDatatype().isInteger()) {
      return evaluate(node, value, OWLLiteral::parseInteger);
    } else if (facetValue.getDatatype().isDouble() && value.getDatatype().isDouble()) {
      return evaluate(node, value, OWLLiteral::parseDouble);
    } else if (facetValue.getDatatype().isFloat() && value.getDatatype().isFloat()) {
      return evaluate(node, value, OWLLiteral::parseFloat);
    } else if (facetValue.getDatatype().isRDFPlainLiteral()) {
      return evaluate(node, value, OWLLiteral::getLiteral);
    } else {
      return 0f;
    }
  }

  private <T> float evaluate(OWLFacetRestriction node, OWLLiteral value, Function<OWLLiteral, Comparable<T>> parse) {
    final OWLFacet facet = node.getFacet();
    final OWLLiteral facetValue = node.getFacetValue();
    switch (facet) {
      case MIN_INCLUSIVE:
        // The cast holds because one parse function produces both sides of the comparison.
        return parse.apply(value).compareTo((T) parse.apply(facetValue)) >= 0 ? 1.0f : 0.0f;
      case MIN_EXCLUSIVE:
        return parse.apply(value).compareTo((T) parse.apply(facetValue)) > 0 ? 1.0f : 0.0f;
      case MAX_INCLUSIVE:
        // Upper bounds score through computeCoverage, which returns a fraction only on the
        // data-max property.
        return parse.apply(value).compareTo((T) parse.apply(facetValue)) <= 0 ? computeCoverage(value, facetValue, parse) : 0.0f;
      case MAX_EXCLUSIVE:
        return parse.apply(value).compareTo((T) parse.apply(facetValue)) < 0 ? computeCoverage(value, facetValue, parse) : 0.0f;
      case PATTERN:
        // String.matches requires the whole literal to match the pattern.
        final String pattern = facetValue.getLiteral();
        final boolean result = value.getLiteral().matches(pattern);
        return result ? 1.0f : 0.0f;
      default:
        return 0f;
    }
  }

  private <T> float computeCoverage(OWLLiteral value, OWLLiteral facetValue, Function<OWLLiteral, Comparable<T>> parse) {
    // For integer values of the data-max property the score is value divided by bound: 30 against
    // a bound of 100 gives 0.3. Every other case scores 1.
    if (value.getDatatype().isInteger() && m_property.equals(AbstractSmartsModuleClassificationStep.DATA_MAX_PROPERTY_IRI)) {
      float v = ((Number) parse.apply(value)).floatValue();
      // Values under 0.001, zero and negatives included, are raised to 0.1, so 0 against a bound
      // of 100 scores 0.001 instead of 0.
      v = Float.compare(v, 1e-3f) < 0 ? 1e-1f : v;
      Number a = (v / ((Number) parse.apply(facetValue)).floatValue());
      // A ratio of 1 or more becomes 0.99, so a value equal to an inclusive bound scores 0.99.
      return Float.compare(a.floatValue(),1.0f) >= 0 ? 0.99f : a.floatValue();
    }
    return 1.0f;
  }
}
