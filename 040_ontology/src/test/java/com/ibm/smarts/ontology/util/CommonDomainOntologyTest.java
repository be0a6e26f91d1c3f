/*
 * Loads the knowledge discovery ontologies once with the default config, then checks them as the
 * classification steps read them. Two tests compare concept trees, from
 * MultiDomainConceptExtractor and from the command-line ConceptExtractor, with the bundled
 * multi_domain_concepts.json; a third asks the reasoner where sample column concepts sit. edges()
 * flattens each tree into a sorted set of strings, one per concept and one per parent-child link,
 * so trees of different JSON layout and child order compare equal when they hold the same concepts
 * and links.
 */
package com.ibm.smarts.ontology.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.internal.ontology.api.config.KnowledgeDiscoveryProps;
import com.ibm.smarts.ontology.ontologymanager.OntologyResourceManager;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

/**
 * The ontologies that the knowledge discovery loads at start, as the classification steps read them.
 */
class CommonDomainOntologyTest {

    /**
     * IRI of the common domain ontology; class IRIs are built by adding "#" and a name, and it
     * also keys the written tree.
     */
    private static final String COMMON = "http://www.ibm.com/ontologies/waca/domain/common";

    private static OntologyResourceManager resourceManager;

    @BeforeAll
    static void load() {
        resourceManager = new OntologyResourceManager(KnowledgeDiscoveryProps.getDefaultConfig(), null);
        RequestContext rc = new RequestContext(Locale.ENGLISH, Locale.ENGLISH, false);
        // The context is handed to initialize, which runs once before any test; every test reads
        // the manager it sets up.
        rc.setAttribute("serviceInitOwner", Boolean.FALSE);
        resourceManager.initialize(rc);
    }

    @Test
    void conceptsRegistryFileIsWhatTheExtractorMakesOfTheOntologies() throws Exception {
        JSONObject extracted = new MultiDomainConceptExtractor().extractConcepts(resourceManager.getDomainOntologyManager());
        try (InputStream in = getClass().getResourceAsStream("/multi_domain_concepts.json")) {
            // Comparing edge sets rather than JSON objects ignores child order and property
            // nesting.
            assertEquals(edges((JSONObject) JSON.parse(in)), edges(extracted));
        }
    }

    /**
     * The command-line extractor writes the common domain's tree beside the folder BASE_DIR names, with the
     * indicator properties on the concepts themselves: the same tree as the registry file's common domain.
     */
    @Test
    void conceptExtractorWritesTheCommonDomainTreeOfTheRegistryFile(@TempDir Path dir) throws Exception {
        // Path where the test expects the extractor's output; it must exist after main returns or
        // the read below fails.
        Path out = Files.createDirectories(dir.resolve("ontology-registry/src/main/resources")).resolve("concepts.json");
        System.setProperty("BASE_DIR", Files.createDirectories(dir.resolve("base")).toString());
        try {
            ConceptExtractor.main(new String[0]);
        } finally {
            // Cleared in finally so the property does not leak into later tests even when main
            // throws.
            System.clearProperty("BASE_DIR");
        }
        // Wrapped under the common IRI so that edges() sees it like the registry file, whose
        // top-level values are domain trees.
        JSONObject written = new JSONObject();
        try (InputStream in = Files.newInputStream(out)) {
            written.put(COMMON, JSON.parse(in));
        }
        try (InputStream in = getClass().getResourceAsStream("/multi_domain_concepts.json")) {
            assertEquals(edges((JSONObject) JSON.parse(in)), edges(written));
        }
    }

    /** Temporal and geography concepts count only as direct subclasses; measures at any depth. */
    @Test
    void sampleColumnConceptsSitWhereTheClassificationLooksForThem() {
        Ontology<OWLOntology> common = resourceManager.getDomainOntologyManager().getOntology(COMMON);
        OWLReasoner reasoner = resourceManager.getDomainOntologyManager().getReasoner(common);
        OWLDataFactory factory = common.getValue().getOWLOntologyManager().getOWLDataFactory();
        for (String[] pair : new String[][] { {"Date", "Temporal"}, {"Year", "Temporal"}, {"Month", "Temporal"},
                {"Region", "Geography"}, {"Country", "Geography"}, {"City", "Geography"} }) {
            // Passing true asks only for direct superclasses, so Date must sit immediately under
            // Temporal; pair[0] names the failing concept.
            assertTrue(reasoner.getSuperClasses(factory.getOWLClass(IRI.create(COMMON + "#" + pair[0])), true)
                    .containsEntity(factory.getOWLClass(IRI.create(COMMON + "#" + pair[1]))), pair[0]);
        }
        for (String measure : new String[] { "Revenue", "Cost", "Profit", "Quantity" }) {
            // Passing false takes all ancestors, so a measure may sit at any depth below Measure.
            assertTrue(reasoner.getSuperClasses(factory.getOWLClass(IRI.create(COMMON + "#" + measure)), false)
                    .containsEntity(factory.getOWLClass(IRI.create(COMMON + "#Measure"))), measure);
        }
    }

    private static Set<String> edges(JSONObject root) {
        Set<String> edges = new TreeSet<>();
        // Keys are ignored; only each domain's tree is walked.
        for (Object domain : root.values()) {
            collect((JSONObject) domain, edges);
        }
        return edges;
    }

    @SuppressWarnings("unchecked")
    private static void collect(JSONObject concept, Set<String> edges) {
        // Read before the properties copy so that the child list is not lost when "children" is
        // stripped below.
        Object children = concept.get("children");
        // nested under "properties" in the registry file, on the concept itself in the extractor's
        Map<String, Object> properties = new TreeMap<>(concept.containsKey("properties")
                ? (Map<String, Object>) concept.get("properties") : concept);
        // Leaves only the indicator properties; the TreeMap sorts them, so the printed map is the
        // same for either source.
        properties.keySet().removeAll(List.of("name", "IRI", "ontologyID", "isVisible", "children"));
        // For example, a concept with IRI X, ontologyID O, isVisible true and one property k=v
        // adds "X O true {k=v}"; a concept with no such properties adds just "X O true".
        edges.add(concept.get("IRI") + " " + concept.get("ontologyID") + " " + concept.get("isVisible")
                + (properties.isEmpty() ? "" : " " + properties));
        if (children != null) {
            for (Object child : (JSONArray) children) {
                // Each child gives a link line "X > Y" before its own subtree is collected, so a
                // child moved to another parent changes the set.
                edges.add(concept.get("IRI") + " > " + ((JSONObject) child).get("IRI"));
                collect((JSONObject) child, edges);
            }
        }
    }
}
