/*
 * Builds one JSON document covering every domain ontology held by a DomainOWLOntologyManager. Each
 * entry is keyed by ontology ID and holds a class tree like the one ConceptExtractor writes. The
 * visible object properties are resolved once per ontology and passed down the recursion, and any
 * found are grouped under a "properties" object. Nothing is written to disk, and the reasoners
 * belong to the manager.
 */
package com.ibm.smarts.ontology.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.internal.ontology.api.DomainOWLOntologyManager;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.ConceptClassificationCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.parameters.Imports;
import org.semanticweb.owlapi.reasoner.Node;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiDomainConceptExtractor extends ConceptClassificationCommon {


    private static final Logger LOGGER = LoggerFactory.getLogger(MultiDomainConceptExtractor.class);


    public JSONObject extractConcepts(DomainOWLOntologyManager ontoManager) throws Exception {

        JSONObject root = new JSONObject();
        List<Ontology<OWLOntology>> domainOntologies = ontoManager.getOntologies();

        for (Ontology<OWLOntology> domainOntology : domainOntologies) {
           
            // Each ontology is paired with the reasoner the manager supplies for it; this class
            // does not close those reasoners.
            root.put(domainOntology.getOntologyID(), extractConcepts(domainOntology.getValue(), ontoManager.getReasoner(domainOntology)));

        }

        return root;
    }


   
    private JSONObject extractConcepts(OWLOntology domainOntology, OWLReasoner reasoner) throws Exception {

        JSONObject jRoot = new JSONObject();

        // A null ontology yields an empty object under its ID rather than an error.
        if (domainOntology == null) {
            return jRoot;
        }


        Node<OWLClass> topClass = reasoner.getTopClassNode();
        OWLClass root = topClass.getRepresentativeElement();
        jRoot.put("name", root.toString());
        jRoot.put("IRI", root.getIRI().toString());
        // Namespace minus its last character, e.g. "a#" becomes "a".
        jRoot.put("ontologyID", root.getIRI().getNamespace().substring(0, root.getIRI().getNamespace().length() - 1));
        jRoot.put("isVisible", isVisibleClass(root.getIRI(), false, domainOntology));

        // Computed once per ontology and shared by every node, so the property set does not vary
        // between classes.
        Map<String, IRI> propertyMap = resolveVisibleProperties(domainOntology);

        handleSubClasses(jRoot, root, reasoner, domainOntology, propertyMap);

        return jRoot;

    }
    
    Map<String, IRI> resolveVisibleProperties(OWLOntology ontology) {
        
        Map<String, IRI> propertyMap = new HashMap<String, IRI>();
        
        // Imports.INCLUDED also covers object properties declared only in imported ontologies.
        Iterator<OWLObjectProperty> iterator = ontology.getObjectPropertiesInSignature(Imports.INCLUDED).iterator();
        while (iterator.hasNext()) {
            
            OWLObjectProperty o = iterator.next();
            // Only properties for which the inherited getBooleanAnnotationValue returns true are
            // kept.
            boolean isVisible = getBooleanAnnotationValue(false, ontology, VISIBLE_PROPERTY_IRI, o.getIRI());
            if (isVisible) {
                // Keyed by short form, so two properties with the same fragment in different
                // namespaces share one key and the one met later replaces the other.
                propertyMap .put(o.getIRI().getShortForm(), o.getIRI());
            }
            
        }

        return propertyMap;
   }
    

 

    private void handleProperties(JSONObject obj, OWLClass c, OWLOntology domainOntology, Map<String, IRI> propertyMap) {

        Set<String> properties = propertyMap.keySet();

        // Values are nested in a "properties" object, unlike ConceptExtractor's flat keys, and the
        // object is left out when no property has a value.
        JSONObject props = new JSONObject();
        
        for (String property : properties) {
            IRI iri = propertyMap.get(property);
            Set<OWLNamedIndividual> ind = getPropertyValues(c, domainOntology, iri);

            if (!ind.isEmpty()) {
                // Only the first individual of the set is written when a class has several.
                String value = ind.iterator().next().getIRI().getShortForm();
                props.put(property, value);
            }
        }

        if (!props.isEmpty()) {
            obj.put("properties", props);               
        }
    }


    private void handleSubClasses(JSONObject jParent, OWLClass c, OWLReasoner reasoner, OWLOntology owlOntology, Map<String, IRI> propertyMap) {

        handleProperties(jParent, c, owlOntology, propertyMap);

        // Direct subclasses only, with equivalent classes merged into one flat set.
        Set<OWLClass> classes = reasoner.getSubClasses(c, true).getFlattened();

        if (isEmpty(classes)) {
            return;
        }

        JSONArray children = new JSONArray();
        // Attached before filtering, so this array can stay empty when every subclass is in
        // another namespace.
        jParent.put("children", children);

        for (OWLClass clazz : classes) {
            // Below owl:Thing only subclasses in the parent's namespace are kept; a skipped
            // class's subtree is skipped too.
            if (!c.isOWLThing() &&  !c.getIRI().getNamespace().equals(clazz.getIRI().getNamespace())) {
                continue;
            }

            JSONObject child = new JSONObject();
            String name = clazz.getIRI().getShortForm();
            child.put("name", name);
            child.put("IRI", clazz.getIRI().toString());
            child.put("ontologyID", clazz.getIRI().getNamespace().substring(0, clazz.getIRI().getNamespace().length() - 1));
            child.put("isVisible", isVisibleClass(clazz.getIRI(), true, owlOntology));
            children.add(child);

            handleSubClasses(child, clazz, reasoner, owlOntology, propertyMap);
        }
    }

    /**
     * An empty set or a lone owl:Nothing both mark a leaf.
     */
    private boolean isEmpty(Set<OWLClass> classes) {
        if (classes.isEmpty()) {
            return true;
        }

        if (classes.size() == 1) {
            OWLClass clazz = classes.iterator().next();
            if (clazz.isOWLNothing()) {
                return true;
            }
        }

        return false;
    }
}
