/*
 * Gathers the fillers of object restrictions on a chosen set of properties, from a class and from
 * its asserted named superclasses. Visiting a class finds the subclass axioms for that class in
 * each given ontology and its imports. The anonymous superclass expressions are visited first so
 * their restrictions get collected, then the named superclasses are followed recursively. A
 * visited set stops cycles. In findFirst mode each property keeps only its first filler, and the
 * climb stops once every property has one.
 */
package com.ibm.smarts.ontology.reasoner;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLObject;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectHasValue;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLQuantifiedObjectRestriction;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.model.parameters.Imports;
import org.semanticweb.owlapi.model.parameters.Navigation;
import org.semanticweb.owlapi.util.OWLClassExpressionVisitorAdapter;

/**
 * One instance serves one search: visited classes and results build up across visit calls and are
 * never reset.
 */
public class ExistentialRestrictionCollector extends OWLClassExpressionVisitorAdapter {

    // Classes already visited
    private final Set<OWLClass> m_processedClasses;
    // A dictionary of values by property IRI
    private final Map<IRI, Set<OWLObject>> m_restrictedProperties;
    // Set of ontologies to check
    private final Set<OWLOntology> m_ontologies;
    // The list of properties to collect
    private final List<IRI> m_properties;

    /**
     * When true, each property keeps at most one filler, the first one met in visiting order, and
     * superclass climbing can stop early.
     */
    private boolean m_findFirst = false;

    public ExistentialRestrictionCollector(@Nonnull final Set<OWLOntology> ontologies, @Nonnull final List<IRI> properties, final boolean findFirst) {
        m_processedClasses = new HashSet<>();
        m_properties = properties;
        m_ontologies = ontologies;
        m_restrictedProperties = new HashMap<>();
        // One empty set per property
        m_properties.forEach(p -> m_restrictedProperties.computeIfAbsent(p, k -> new HashSet<>()));
        m_findFirst = findFirst;
    }

    @Nonnull
    public Set<OWLObject> getRestrictedProperties() {
        // Merges the fillers of all properties into one new set, losing which property each came
        // from.
        return m_restrictedProperties.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
    }

    @Nonnull
    public Set<OWLObject> getRestrictedProperties(final IRI property) {
        // Returns the internal set itself for a configured property, and null for an IRI not
        // passed to the constructor.
        return m_restrictedProperties.get(property);
    }


    @Override
    public void visit(final OWLClass desc) {
        // Marking the class before recursing stops cycles in the superclass graph and repeat
        // visits across ontologies.
        if(!m_processedClasses.contains(desc)) {
            m_processedClasses.add(desc);
            // Check all the ontologies
            m_ontologies.forEach(ont -> {
                // Keeps only the axioms whose subclass is exactly this class, dropping those where
                // it appears inside a complex subclass expression.
                final Stream<OWLSubClassOfAxiom> subClasses = ont.getAxioms(OWLSubClassOfAxiom.class, OWLClass.class, desc, Imports.INCLUDED, Navigation.IN_SUB_POSITION)
                                                           .stream()
                                                           .filter(a -> a.getSubClass().equals(desc));

                // Under true are the anonymous superclass expressions such as restrictions; under
                // false are the named classes.
                final Map<Boolean, List<OWLClassExpression>> classExprs = subClasses.map(OWLSubClassOfAxiom::getSuperClass)
                         .collect(Collectors.groupingBy(OWLClassExpression::isAnonymous, Collectors.toList()));

                // Collect all restrictions
                if(classExprs.containsKey(true))
                    classExprs.get(true).stream().forEach(a -> a.accept(this));

                // In findFirst mode superclasses are followed only while some property still lacks
                // a filler, so a class's own restrictions take precedence over inherited ones.
                if ( (! m_findFirst || m_restrictedProperties.values().stream().anyMatch(Set::isEmpty) ) && classExprs.containsKey(false))
                    // Follow named superclasses
                    classExprs.get(false).stream().forEach(a -> a.accept(this));
            });
        }
    }

    /**
     * Only some, all and hasValue restrictions are collected; other superclass expressions such as
     * cardinalities or intersections fall to the adapter and are not searched.
     */
    @Override
    public void visit(OWLObjectSomeValuesFrom desc) {
        collect(desc);
    }

    @Override
    public void visit(OWLObjectAllValuesFrom desc) {
        collect(desc);
    }

    @Override
    public void visit(OWLObjectHasValue ce) {
        collect(ce);
    }

    /**
     * Records the filler when the restriction's property is one of the requested IRIs; in
     * findFirst mode a later filler for a property that already has one is dropped.
     */
    private void collect(final OWLQuantifiedObjectRestriction desc) {
        m_properties.stream()
                    .filter(p -> p.equals(desc.getProperty().asOWLObjectProperty().getIRI()))
                    .findAny()
                    .ifPresent(p -> {
                        if(m_findFirst)
                        {
                            if (m_restrictedProperties.get(p).isEmpty())
                                m_restrictedProperties.get(p).add(desc.getFiller());
                        }
                        else
                            m_restrictedProperties.get(p).add(desc.getFiller());
                    });
    }
 
    /**
     * Same rule for hasValue, whose filler is an individual rather than a class expression.
     */
    private void collect(final OWLObjectHasValue desc) {
        m_properties.stream()
          .filter(p -> p.equals(desc.getProperty().asOWLObjectProperty().getIRI()))
          .findAny()
          .ifPresent(p -> {
        	  if(m_findFirst)
             {
                 if (m_restrictedProperties.get(p).isEmpty())
                     m_restrictedProperties.get(p).add(desc.getFiller());
             }
             else
                 m_restrictedProperties.get(p).add(desc.getFiller());
          });
    }
}
