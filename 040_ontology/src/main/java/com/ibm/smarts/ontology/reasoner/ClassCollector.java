/*
 * Finds OWL classes in an ontology by walking axioms or class expressions.
 * collectClassesHasObjectPropertyWithFillerInSignature passes subclass-of axioms through
 * SubClassOfObjectPropertyWithFiller, keeping those whose superclass mentions the given object
 * property and either mentions the filler or restricts to a class the filler falls under. It then
 * either widens the result with all subclasses or narrows it to the most specific classes.
 * collectClassesFromSignature runs ClassOfDomain over one expression to gather the named classes
 * whose IRI namespace equals a given string.
 */
package com.ibm.smarts.ontology.reasoner;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLObject;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLQuantifiedObjectRestriction;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.model.parameters.Imports;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.search.Filters;
import org.semanticweb.owlapi.util.OWLObjectVisitorAdapter;

/**
 * Utility class to search and collect OWLClass entities from axioms 
 *
 */
public class ClassCollector {

  /**
   * AxiomFilter for Axioms
   * 
   */
  static class SubClassOfObjectPropertyWithFiller extends Filters.AxiomFilter<OWLSubClassOfAxiom> {

    private static final long serialVersionUID = 40000L;

    /**
     * The object property the superclass expression must mention; set once by the constructor.
     */
    private OWLObjectProperty m_objProperty = null;
    /**
     * Answers the indirect-subclass question when the filler does not appear literally in the
     * superclass.
     */
    private OWLReasoner m_reasoner;

    SubClassOfObjectPropertyWithFiller(AxiomType<?> type, OWLObjectProperty property, OWLReasoner reasoner) {
      super((AxiomType<OWLSubClassOfAxiom>) type);
      this.m_objProperty = property;
      this.m_reasoner = reasoner;
    }

    @Override
    public boolean pass(OWLAxiom axiom, @Nonnull Object key) {
      OWLClassExpression superClass = (OWLClassExpression) axiomValue((OWLSubClassOfAxiom) axiom);
      if (superClass.containsEntityInSignature(this.m_objProperty)) {
        if (superClass.containsEntityInSignature((OWLEntity) key))
          return true;
        else {
          // This cast requires a superclass that mentions the property to be a single quantified
          // object restriction.
          OWLQuantifiedObjectRestriction s = (OWLQuantifiedObjectRestriction) superClass;
          return m_reasoner.getSubClasses(s.getFiller(), false).getFlattened().contains(key);
        }
      }
      return false;
    }

    @Override
    @Nonnull
    protected Object axiomValue(@Nonnull OWLSubClassOfAxiom a) {
      // The superclass is the value pass inspects; the subclass is what the collector returns.
      return a.getSuperClass();
    }
  }

  // Class expression visitor to collect OWL classes
  static class ClassOfDomain extends OWLObjectVisitorAdapter {
    /**
     * Compared by exact string equality with each class IRI's namespace.
     */
    private String m_domain;
    private Set<OWLClass> m_collectedClasses;

    public Set<OWLClass> getCollectedClasses() {
      return m_collectedClasses;
    }

    ClassOfDomain(String domain) {
      m_domain = domain;
      m_collectedClasses = new HashSet<>();
    }

    @Override
    public void visit(OWLClass ce) {
      // Only named classes are collected; expression kinds without an override here are ignored by
      // the adapter.
      if (ce.getIRI().getNamespace().equals(m_domain))
        m_collectedClasses.add(ce);
    }

    @Override
    public void visit(OWLObjectIntersectionOf ce) {
      ce.getOperandsAsList().stream().forEach(p -> p.accept(this));
    }

    @Override
    public void visit(OWLObjectUnionOf ce) {
      ce.getOperandsAsList().stream().forEach(p -> p.accept(this));
    }

    @Override
    public void visit(OWLObjectComplementOf ce) {
      // Negated classes are collected as well, so the result ignores polarity.
      ce.getOperand().accept(this);
    }

    @Override
    public void visit(OWLObjectSomeValuesFrom ce) {
      ce.getFiller().accept(this);
    }

    @Override
    public void visit(OWLObjectAllValuesFrom ce) {
      ce.getFiller().accept(this);
    }

    @Override
    public void visit(OWLObjectMinCardinality ce) {
      ce.getFiller().accept(this);
    }
  }

  // Utilities
  public static Set<OWLClass> collectClassesHasObjectPropertyWithFillerInSignature(OWLObjectProperty property, OWLClass filler,
      OWLOntology ontology, OWLReasoner reasoner, boolean includeSubs) {

    // Each matching axiom yields its subclass, and asOWLClass requires it to be a named class.
    Set<OWLClass> entities = ontology.filterAxioms(
        new SubClassOfObjectPropertyWithFiller(AxiomType.SUBCLASS_OF, property, reasoner),
        filler,
        Imports.INCLUDED).stream()
        .map(a -> ((OWLSubClassOfAxiom) a).getSubClass().asOWLClass())
        .collect(Collectors.toSet());

    if (includeSubs) {
      Set<OWLClass> EntitiesAndSubs = new HashSet<>(entities);
      // The false flag asks for all descendants, not only direct subclasses.
      EntitiesAndSubs.addAll(entities.stream().flatMap(c -> reasoner.getSubClasses(c, false).getFlattened().stream())
          .collect(Collectors.toSet()));
      return EntitiesAndSubs;
    } else {
      // Drops each found class that is a superclass of another found class. If A and B both match
      // and B is under A, A lands in supers and only B is kept.
      Set<OWLClass> supers = entities.stream().flatMap(e -> reasoner.getSuperClasses(e, false).getFlattened().stream())
          .collect(Collectors.toSet());
      entities.removeAll(supers);
      return entities;
    }
  }

  // Collect classes in the domain
  public static Set<OWLClass> collectClassesFromSignature(OWLObject classSignature, String domain) {
    // A new visitor per call, so collected sets never carry over between calls.
    ClassOfDomain v = new ClassOfDomain(domain);
    classSignature.accept(v);
    return v.getCollectedClasses();
  }

}
