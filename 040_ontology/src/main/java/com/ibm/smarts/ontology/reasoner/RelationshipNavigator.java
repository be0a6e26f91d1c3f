/*
 * Walks the asserted superclass axioms of an OWL class depth-first. It records each named class
 * that fills a restriction on one chosen object property, and each reasoner-inferred subclass of
 * such a filler, at the smallest hop count where it was met. A caller builds the navigator, passes
 * it to a class through accept, reads getDistanceMap and then calls dispose. The map and the
 * visited set persist across accepts until dispose clears them. The hop counter rises by one while
 * a class's superclass expressions are visited and drops back afterwards.
 */
package com.ibm.smarts.ontology.reasoner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLQuantifiedObjectRestriction;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.model.parameters.Imports;
import org.semanticweb.owlapi.model.parameters.Navigation;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.util.OWLClassExpressionVisitorAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.CommentSize")
public class RelationshipNavigator extends OWLClassExpressionVisitorAdapter {

  private static final Logger LOGGER = LoggerFactory.getLogger(RelationshipNavigator.class);

  /**
   * Guards against cycles: each named class's axioms are expanded at most once per navigator.
   */
  private final Set<OWLClass> visitedClasses;
  private final Map<OWLClassExpression, Integer> classDistanceMap;
  private final OWLOntology ontology;
  private final IRI objectProperty;
  private final OWLReasoner reasoner;

  /**
   * Current recursion depth: 0 at the starting class and 1 while its direct superclass expressions
   * are visited.
   */
  private int hop = 0;

  public RelationshipNavigator(@Nonnull OWLOntology onto, @Nonnull OWLReasoner areasoner, @Nonnull IRI property) {
    visitedClasses = new HashSet<>();
    this.objectProperty = property;
    this.ontology = onto;
    this.reasoner = areasoner;
    classDistanceMap = new HashMap<>();
  }

  @Nonnull
  public Map<OWLClassExpression, Integer> getDistanceMap() {
    return this.classDistanceMap;
  }

  @Nonnull
  public Integer getDistance(OWLClass aClass) {
    // Plain map lookup; a class that was never reached has no entry.
    return this.classDistanceMap.get(aClass);
  }

  @Override
  public void visit(OWLClass desc) {
    if (!visitedClasses.contains(desc)) {
      visitedClasses.add(desc);
      // Only axioms whose subclass is exactly this class are kept; axioms that mention it in
      // another position are skipped.
      Stream<OWLSubClassOfAxiom> subClassAxioms =
          this.ontology.getAxioms(OWLSubClassOfAxiom.class, OWLClass.class, desc, Imports.INCLUDED,
              Navigation.IN_SUB_POSITION)
              .stream()
              .filter(a -> a.getSubClass().equals(desc));

      // Splits the superclasses into anonymous (key true) and named (key false). A key is absent
      // when there is no superclass of that kind, and the list visit treats that as null.
      Map<Boolean, List<OWLClassExpression>> classExprs = subClassAxioms.map(OWLSubClassOfAxiom::getSuperClass)
          .collect(Collectors.groupingBy(OWLClassExpression::isAnonymous, Collectors.toList()));
      LOGGER.info("Super classes of {}:",desc.getIRI().toString());
      classExprs.values().stream()
          .map(s -> s.toString())
          .forEach(LOGGER::info);
      // Restrictions are expanded before named superclasses, and both are visited one hop deeper
      // than this class.
      visit(classExprs.get(true));
      visit(classExprs.get(false));
    }
  }

  private void visit(List<OWLClassExpression> classExprs) {
    // A null list means there is no superclass of that kind, so the hop counter is left as it is.
    Optional.ofNullable(classExprs)
        .ifPresent(c -> {
          hop++;
          classExprs.stream().forEach(a -> a.accept(this));
          hop--;
        });
  }

  @Override
  public void visit(OWLObjectSomeValuesFrom desc) {
    collect(desc);
  }

  @Override
  public void visit(OWLObjectAllValuesFrom desc) {
    collect(desc);
  }

  private void collect(OWLQuantifiedObjectRestriction desc) {
    // Restrictions on any other property are ignored, fillers included.
    if (this.objectProperty.equals(desc.getProperty().asOWLObjectProperty().getIRI())) {
      collect(desc.getFiller());
      // Records all inferred subclasses, not only the direct ones, at the filler's hop.
      // owl:Nothing and application-namespace classes are excluded.
      this.reasoner.getSubClasses(desc.getFiller(), false).getFlattened().stream()
          .filter(sub -> !sub.isBottomEntity())
          .filter(sub -> !isApplicationConcept(sub))
          .forEach(sub -> classDistanceMap.compute(sub, (k, v) -> v == null ||
              Integer.compare(v, hop) > 0 ? hop : v));
    }
  }

  // records the smallest hop count at which a named filler was reached, then keeps navigating from it
  private void collect(OWLClassExpression filler) {
    // The anonymity check must come first because asOWLClass inside isApplicationConcept applies
    // only to a named class. Example: a filler met at hop 2 and later at hop 1 ends with the value
    // 1.
    if (!filler.isAnonymous() && !isApplicationConcept(filler)) {
      this.classDistanceMap.compute(filler, (k, v) -> v == null ||
          Integer.compare(v, hop) > 0 ? hop : v);
    }
    // Navigation goes on through application-namespace fillers too; they are only left out of the
    // results.
    filler.accept(this);
  }

  private boolean isApplicationConcept(OWLClassExpression owlClass) {
    // Matches by namespace prefix, which is the same base as the property IRIs used by
    // InfluencerReasonerImpl.
    return owlClass.asOWLClass().getIRI().getNamespace()
        .startsWith("http://www.ibm.com/ontologies/waca/application");
  }

  public void dispose() {
    // Clearing both collections lets the same navigator start a fresh walk; anything still holding
    // the map from getDistanceMap sees it empty.
    this.classDistanceMap.clear();
    this.visitedClasses.clear();
  }

}
