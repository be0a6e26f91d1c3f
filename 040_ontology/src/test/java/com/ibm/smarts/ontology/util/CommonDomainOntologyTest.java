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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

/**
 * The ontologies that the knowledge discovery loads at start, as the classification steps read them.
 */
class CommonDomainOntologyTest {

    private static final String COMMON = "http://www.ibm.com/ontologies/waca/domain/common";

    private static OntologyResourceManager resourceManager;

    @BeforeAll
    static void load() {
        resourceManager = new OntologyResourceManager(KnowledgeDiscoveryProps.getDefaultConfig(), null);
        RequestContext rc = new RequestContext(Locale.ENGLISH, Locale.ENGLISH, false);
        rc.setAttribute("serviceInitOwner", Boolean.FALSE);
        resourceManager.initialize(rc);
    }

    @Test
    void conceptsRegistryFileIsWhatTheExtractorMakesOfTheOntologies() throws Exception {
        JSONObject extracted = new MultiDomainConceptExtractor().extractConcepts(resourceManager.getDomainOntologyManager());
        try (InputStream in = getClass().getResourceAsStream("/multi_domain_concepts.json")) {
            assertEquals(edges((JSONObject) JSON.parse(in)), edges(extracted));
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
            assertTrue(reasoner.getSuperClasses(factory.getOWLClass(IRI.create(COMMON + "#" + pair[0])), true)
                    .containsEntity(factory.getOWLClass(IRI.create(COMMON + "#" + pair[1]))), pair[0]);
        }
        for (String measure : new String[] { "Revenue", "Cost", "Profit", "Quantity" }) {
            assertTrue(reasoner.getSuperClasses(factory.getOWLClass(IRI.create(COMMON + "#" + measure)), false)
                    .containsEntity(factory.getOWLClass(IRI.create(COMMON + "#Measure"))), measure);
        }
    }

    private static Set<String> edges(JSONObject root) {
        Set<String> edges = new TreeSet<>();
        for (Object domain : root.values()) {
            collect((JSONObject) domain, edges);
        }
        return edges;
    }

    @SuppressWarnings("unchecked")
    private static void collect(JSONObject concept, Set<String> edges) {
        Object children = concept.get("children");
        Object properties = concept.get("properties");
        edges.add(concept.get("IRI") + " " + concept.get("ontologyID") + " " + concept.get("isVisible")
                + (properties == null ? "" : " " + new TreeSet<>(((Map<String, Object>) properties).entrySet().stream()
                        .map(Object::toString).collect(java.util.stream.Collectors.toSet()))));
        if (children != null) {
            for (Object child : (JSONArray) children) {
                edges.add(concept.get("IRI") + " > " + ((JSONObject) child).get("IRI"));
                collect((JSONObject) child, edges);
            }
        }
    }
}
