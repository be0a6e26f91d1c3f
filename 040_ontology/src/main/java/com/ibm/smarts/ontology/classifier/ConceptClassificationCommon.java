/*
 * Shared helpers for reading classification hints from OWL ontologies. One is a boolean annotation
 * lookup that falls back to a caller default. The other two run an ExistentialRestrictionCollector
 * over a class and keep results of one kind. Callers supply the ontology to query.
 */
package com.ibm.smarts.ontology.classifier;

import com.ibm.smarts.ontology.reasoner.ExistentialRestrictionCollector;
import com.ibm.smarts.schema.util.OntologyCommon;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotationAssertionAxiom;
import org.semanticweb.owlapi.model.OWLAnnotationSubject;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.parameters.Imports;
import org.semanticweb.owlapi.model.parameters.Navigation;

public class ConceptClassificationCommon extends OntologyCommon
{
    public static final IRI VISIBLE_APP_CLASS_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#visibleAppClass");
    public static final IRI VISIBLE_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#visibleProperty");

    /**
     * Visibility is the boolean value of the visibleAppClass annotation on the concept, or
     * bDefault when there is none.
     */
    protected boolean isVisibleClass(IRI conceptID, boolean bDefault, OWLOntology owlOntology)
    {
        return getBooleanAnnotationValue(bDefault, owlOntology, VISIBLE_APP_CLASS_PROPERTY_IRI, conceptID);
    }

    public boolean getBooleanAnnotationValue(boolean bDefault, OWLOntology owlOntology, IRI property, OWLAnnotationSubject entity)
    {
        // Collects annotation assertions whose subject is the entity, searching the ontology and
        // its imports closure.
        Set<OWLAnnotationAssertionAxiom> axiom = owlOntology.getAxioms(OWLAnnotationAssertionAxiom.class, OWLAnnotationSubject.class, entity, Imports.INCLUDED, Navigation.IN_SUB_POSITION);
        // Only assertions of the requested property whose literal is typed boolean count; others
        // are skipped. The axioms come from a Set, so when several assertions match, this code
        // does not fix which one wins.
        Optional<OWLAnnotationAssertionAxiom> visible = axiom.stream().filter(a -> a.getProperty().getIRI().equals(property) && a.getValue().asLiteral().get().isBoolean()).findFirst();
        if (visible.isPresent() == false)
            return bDefault;

        OWLAnnotationAssertionAxiom visibleValue = visible.get();
        return visibleValue.getValue().asLiteral().get().parseBoolean();
    }

    protected Set<OWLClass> getChildrenLevelConcepts(OWLClass cClass, OWLOntology ontology, IRI propertyIRI)
    {
        // Same collector setup as getPropertyValues except that the final flag is false. Results
        // that are not named classes are dropped, giving an empty set when none remain.
        ExistentialRestrictionCollector restrictionVisitor = new ExistentialRestrictionCollector(Collections.singleton(ontology), Collections.singletonList(propertyIRI), false);
        cClass.accept(restrictionVisitor);

        return restrictionVisitor.getRestrictedProperties().stream().filter(c -> c instanceof OWLClass).map(c -> (OWLClass)c).collect(Collectors.toSet());
    }

    /**
     * Returns the named individuals the class restricts the given property to.
     */
    protected Set<OWLNamedIndividual> getPropertyValues(OWLClass cClass, OWLOntology ontology, IRI propertyIRI)
    {
        ExistentialRestrictionCollector restrictionVisitor = new ExistentialRestrictionCollector(Collections.singleton(ontology), Collections.singletonList(propertyIRI), true);
        cClass.accept(restrictionVisitor);

        // Anything other than a named individual, such as a class, is filtered out; with no
        // restriction the set is empty.
        return restrictionVisitor.getRestrictedProperties().stream().filter(c -> c instanceof OWLNamedIndividual).map(c -> (OWLNamedIndividual)c).collect(Collectors.toSet());
    }
}
