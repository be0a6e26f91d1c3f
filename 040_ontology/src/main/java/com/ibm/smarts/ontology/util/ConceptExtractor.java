/*
 * Builds a JSON tree of the common domain ontology's class hierarchy and writes it to
 * concepts.json. main runs extractConcepts on the shared instance. extractConcepts loads both
 * bundled ontologies into one OWL manager, gets a reasoner for the domain ontology and hands the
 * top class to handleSubClasses. That method recurses over direct subclasses. For each node it
 * records the name, IRI, trimmed namespace and the value of the inherited isVisibleClass. Through
 * handleProperties it also adds the first value of each of the three indicator properties. The
 * reasoner wrapper is closed once the file write ends.
 */
package com.ibm.smarts.ontology.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.internal.ontology.api.KnowledgeDiscoveryClient;
import com.ibm.smarts.ontology.classifier.ConceptClassificationCommon;
import com.ibm.smarts.ontology.reasoner.ReasonerWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.Node;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConceptExtractor extends ConceptClassificationCommon {

    private static final String COMMON_DOMAIN_ONTOLOGY_FILE = "/ontologies/domain/common_domain.owl";
    
    private static final String APPLICATION_ONTOLOGY_FILE = "/ontologies/application/application_ontology.owl";

    /**
     * Keys of every node object in the output; MultiDomainConceptExtractor writes the same key
     * strings as literals, so both outputs share a node shape.
     */
    private static final String NAME = "name";
    private static final String ID = "IRI";
    private static final String ONTOLOGY_ID = "ontologyID";
    private static final String IS_VISIBLE = "isVisible";
    private static final String CHILDREN = "children";

    /**
     * Property names looked up on every class; each name is both the JSON key it is written under
     * and, through the static block, the fragment after '#' of its IRI in the common namespace.
     */
    private static final String[] PROPERTIES = { "hasPositiveIndicator",
            "hasNeutralIndicator",
            "hasNegativeIndicator"
    };

    /**
     * Filled once by the static block below and only read afterwards, by handleProperties.
     */
    private static final Map<String, IRI> PROPERTIES_IRI = new HashMap<>();

    /**
     * Relative path, resolved against BASE_DIR when that system property is set and otherwise
     * against the working directory.
     */
    private static final String CONCEPT_INFO_FILE = "../ontology-registry/src/main/resources/concepts.json";

    private static final Logger LOGGER = LoggerFactory.getLogger(ConceptExtractor.class);

    public static ConceptExtractor getInstance() {
        return instance;
    }

    /**
     * Static initializers run in textual order, so this object is built before the static block
     * fills PROPERTIES_IRI; a constructor that read that map would see it empty.
     */
    private static ConceptExtractor instance = new ConceptExtractor();

    static {
        for (String property : PROPERTIES) {
            PROPERTIES_IRI.put(property, IRI.create(
                    "http://www.ibm.com/ontologies/waca/domain/common#" + property));
        }
    }

    public static void main(String[] args) throws Exception {
        LOGGER.info("Extracting concepts from Ontology...");
        getInstance().extractConcepts();
    }
    
    private void extractConcepts() throws Exception {
        JSONObject jRoot = new JSONObject();
        
        OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
        OWLOntology domainOntology = null;
        try {
            // Both paths start with '/', so they resolve from the classpath root, not from
            // KnowledgeDiscoveryClient's package; the application ontology's result is dropped but
            // it stays loaded in the same manager, and only the domain ontology goes to the
            // reasoner.
            manager.loadOntologyFromOntologyDocument(
                    KnowledgeDiscoveryClient.class.getResourceAsStream(APPLICATION_ONTOLOGY_FILE));
            domainOntology = manager.loadOntologyFromOntologyDocument(
                    KnowledgeDiscoveryClient.class.getResourceAsStream(COMMON_DOMAIN_ONTOLOGY_FILE));
        } catch (OWLOntologyCreationException e) {
            LOGGER.error("Could not load ontology", e);
        }
        
        // A load failure is only logged, so the run ends here without writing any file.
        if (domainOntology == null) {
            return;
        }

        ReasonerWrapper reasonerWrapper = new ReasonerWrapper(domainOntology);

        OWLReasoner reasoner = reasonerWrapper.getReasoner();

        Node<OWLClass> topClass = reasoner.getTopClassNode();
        OWLClass root = topClass.getRepresentativeElement();
        jRoot.put(NAME, root.toString());
        jRoot.put(ID, root.getIRI().toString());
        // Drops the last character of the namespace, e.g. namespace "a#" gives ontologyID "a";
        // children use the same rule.
        jRoot.put(ONTOLOGY_ID, root.getIRI().getNamespace().substring(0, root.getIRI().getNamespace().length() - 1));
        jRoot.put(IS_VISIBLE, isVisibleClass(root.getIRI(), false, domainOntology));

        handleSubClasses(jRoot, root, reasoner, domainOntology);
        
        // With BASE_DIR "/work" the final path is
        // "/work/../ontology-registry/src/main/resources/concepts.json"; without it the relative
        // path is used as is.
        String path = System.getProperty("BASE_DIR") == null ? ""
                : System.getProperty("BASE_DIR").concat(File.separator);

        path = path.concat(CONCEPT_INFO_FILE);

        try (OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(path),
                StandardCharsets.UTF_8)) {
            
            // The whole tree is serialized in one string; FileOutputStream opened this way
            // truncates any existing file.
            writer.write(jRoot.serialize());
            writer.flush();

            LOGGER.info("Extracted concepts into: " + path);

        } catch (IOException e) {
            LOGGER.error("Error in creating JSON", e);
        }finally {
            // Runs whether or not the write succeeded, so the reasoner is released after output.
            reasonerWrapper.close();
        }
    }
    
    private void handleProperties(JSONObject obj, OWLClass c, OWLOntology domainOntology) {
        for (String property : PROPERTIES) {
            IRI iri = PROPERTIES_IRI.get(property);
            Set<OWLNamedIndividual> ind = getPropertyValues(c, domainOntology, iri);

            if (!ind.isEmpty()) {
                // Only one individual is kept; when a class has several, the set's iteration order
                // decides which short form is written.
                String value = ind.iterator().next().getIRI().getShortForm();
                obj.put(property, value);
            }
        }
    }

    private void handleSubClasses(JSONObject jParent, OWLClass c, OWLReasoner reasoner, OWLOntology owlOntology) {
        handleProperties(jParent, c, owlOntology);

        // direct=true limits this to immediate subclasses, and getFlattened merges the classes of
        // each equivalence node into one set.
        Set<OWLClass> classes = reasoner.getSubClasses(c, true).getFlattened();

        // The reasoner reports owl:Nothing as the only direct subclass of a leaf, so such a class
        // gets no "children" key.
        if (isEmpty(classes)) {
            return;
        }

        JSONArray children = new JSONArray();
        // The array is attached before filtering, so a parent whose subclasses all sit in other
        // namespaces ends up with an empty "children" array.
        jParent.put(CHILDREN, children);

        for (OWLClass clazz : classes) {
            // Directly under owl:Thing every class is kept; deeper down, a subclass is kept only
            // if its namespace equals its parent's, e.g. a class in "b#" under a class in "a#" is
            // skipped along with its whole subtree.
            if (!c.isOWLThing() &&  !c.getIRI().getNamespace().equals(clazz.getIRI().getNamespace())) {
                continue;
            }

            JSONObject child = new JSONObject();
            String name = clazz.getIRI().getShortForm();
            child.put(NAME, name);
            child.put(ID, clazz.getIRI().toString());
            child.put(ONTOLOGY_ID, clazz.getIRI().getNamespace().substring(0, clazz.getIRI().getNamespace().length() - 1));
            child.put(IS_VISIBLE, isVisibleClass(clazz.getIRI(), true, owlOntology));
            children.add(child);

            // Depth first; a class with several parents in the same namespace is emitted again
            // under each parent.
            handleSubClasses(child, clazz, reasoner, owlOntology);
        }
    }

    /**
     * Treats an empty set and a set holding only owl:Nothing alike, since both mean the class has
     * no real subclasses.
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
