/*
 * Loads a bundled JSON resource into a map from ontology ID to an IRI-keyed map of concepts, then
 * serves lookups from it through a single instance. Each top-level JSON key names an ontology
 * whose value is one root concept. addConcept and processChildren walk that tree depth first,
 * registering each concept by IRI and linking children, and reuse a concept already registered so
 * that a concept met under several parents is one object with several parents. IRI lookups search
 * every ontology, and getConcept turns missing or hidden concepts into the shared unknown
 * sentinel.
 */
package com.ibm.smarts.ontology.registry;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Map of iri to ontology concepts, built based on the multi domain waca json file
 */
public class ConceptsRegistry {

    public static final String NAME_KEY = "name";
    public static final String IRI_KEY = "IRI";
    public static final String ONTOLOGY_ID_KEY = "ontologyID";
    public static final String IS_VISIBLE_KEY = "isVisible";
    public static final String CHILDREN_KEY = "children";
    public static final String PROPERTIES_KEY = "properties";

    private static final String CONCEPT_INFO_FILE = "/multi_domain_concepts.json";
    private static final Logger LOGGER = LoggerFactory.getLogger(ConceptsRegistry.class);
    /**
     * Creating the instance loads the JSON during class initialization; if loading fails with an
     * IOException, that is logged and the registry stays empty.
     */
    private static final ConceptsRegistry INSTANCE = new ConceptsRegistry();

    private final Map<String, Map<String, Concept>> multiDomainRegistry = new HashMap<>();
    /**
     * Built on the first getConceptFromName call and then kept.
     */
    private Map<String, Concept> reverseConceptLookUp= null;

    private ConceptsRegistry() {
        initialize();
    }

    private void initialize() {
        // Only IOException is caught here.
        try (InputStream inputStream = ConceptsRegistry.class.getResourceAsStream(CONCEPT_INFO_FILE)) {
            JSONObject root = (JSONObject) JSON.parse(inputStream);
            buildOntoMap(root, multiDomainRegistry);
        } catch (IOException e) {
            LOGGER.error("Could not load concepts JSON", e);
        }
    }

    /**
     * Each ontology ID replaces any entry already under the same key in the given map.
     */
    public void buildOntoMap(JSONObject json, Map<String, Map<String, Concept>> multiDomainMap) {
        Set ontoIDs = json.keySet();
        for (Object ontoID : ontoIDs) {
            Map<String, Concept> ontoMap = buildOntoMap((JSONObject) json.get(ontoID));
            multiDomainMap.put((String) ontoID, ontoMap);
        }
    }

    private Map<String, Concept> buildOntoMap(JSONObject jsonConcept) {
        Map<String, Concept> ontoMap = new HashMap<>();
        addConcept(jsonConcept, ontoMap);
        return ontoMap;
    }

    private Concept addConcept(JSONObject jsonConcept, Map<String, Concept> ontoMap) {
        String name = (String) jsonConcept.get(NAME_KEY);
        String iri = (String) jsonConcept.get(IRI_KEY);
        String ontologyID = (String) jsonConcept.get(ONTOLOGY_ID_KEY);
        // Unboxing means a concept without an isVisible value throws a NullPointerException.
        boolean isVisible = (Boolean) jsonConcept.get(IS_VISIBLE_KEY);
        Concept concept = new Concept(iri, name);
        concept.setVisible(isVisible);
        concept.setOntologyID(ontologyID);
        addProperties(jsonConcept, concept);
        // The concept is registered before its children are walked, so a child that refers back to
        // an IRI already seen is linked to it instead of being parsed again.
        ontoMap.put(iri, concept);

        processChildren(jsonConcept, ontoMap, concept);

        return concept;
    }

    private void processChildren(JSONObject jsonConcept, Map<String, Concept> ontoMap, Concept concept) {
        if (jsonConcept.containsKey(CHILDREN_KEY)) {
            JSONArray children = (JSONArray) jsonConcept.get(CHILDREN_KEY);

            // reuse an already registered child instead of creating a duplicate
            for (Object child : children) {
                JSONObject jsonChild = (JSONObject) child;
                // Example: if X appears under A and later under B, the second occurrence reuses
                // the first X and its nested JSON is not read again; X ends up with parents [A,
                // B].
                Concept childConcept = ontoMap.get(jsonChild.get(IRI_KEY))==null ? addConcept(jsonChild,ontoMap):ontoMap.get(jsonChild.get(IRI_KEY));
                concept.addChild(childConcept);
            }
        }
    }

    private void addProperties(JSONObject jsonConcept, Concept concept) {
        JSONObject props = (JSONObject) jsonConcept.get(PROPERTIES_KEY);
        if (props == null || props.isEmpty()) {
            return;
        }
        Set keys = props.keySet();
        for (Object key : keys) {
            // Property values are cast to String, so a non-string value throws a
            // ClassCastException.
            concept.addProperty((String) key, (String) props.get(key));
        }
    }

    public static ConceptsRegistry instance() {
        return INSTANCE;
    }

    public Concept getConcept(String iri) {
        Concept concept = fetchConceptFromRegistry(iri);

        if (concept == null) {
            LOGGER.debug("Unable to find concept by IRI [{}]. This indicates that the " +
                    "SmartsModule" +
                    "was generated using an older version of the ontology " +
                    "and/or the clue files", iri);
            return Concept.UNKNOWN_CONCEPT;
        }

        // Hidden concepts stay in the registry but are reported as unknown to callers.
        if (!concept.isVisible()) {
            LOGGER.info("Concept [{}] is not available", iri);
            return Concept.UNKNOWN_CONCEPT;
        }

        return concept;
    }
    
     /**
      * Maps are searched in HashMap order, so if one IRI exists in several ontologies, which one
      * is returned is not fixed; null means no match.
      */
     private Concept fetchConceptFromRegistry(String iri) {
        Concept concept = null;
        Collection<Map<String, Concept>> ontoMaps = multiDomainRegistry.values();
        for(Map<String, Concept> ontoMap: ontoMaps) {
            concept = ontoMap.get(iri);
            if(concept != null)
                break;
        }
        return concept;
    }

    /**
     * Lazily builds a name-to-concept map of the common ontology only; duplicate names keep
     * the first concept met in iteration order, and the lazy build is unsynchronized.
     */
    public Concept getConceptFromName(String name) {
        if(reverseConceptLookUp == null)
            reverseConceptLookUp = multiDomainRegistry.get("http://www.ibm.com/ontologies/waca/domain/common").entrySet().stream().collect(
                    Collectors.toMap(
                            e -> e.getValue().getName(),
                            Map.Entry::getValue,
                            (first, second) -> first
                    ));
        // Returns null for an unknown name, unlike getConcept.
        return reverseConceptLookUp.get(name);
    }

    public List<Concept> getConcepts(List<String> iris) {
        // Unknown and hidden IRIs are dropped by identity comparison with the sentinel; the order
        // of the remaining IRIs is kept.
        return iris.stream().map(this::getConcept).filter(c -> !c.equals(Concept.UNKNOWN_CONCEPT)).collect(Collectors.toList());
    }

    /**
     * Retrieve children concepts. Filters children that are hidden
     *
     * @return children concepts
     */
    public List<Concept> getConceptChildren(String iri) {
        Concept concept = fetchConceptFromRegistry(iri);

        if (concept == null) {
            LOGGER.debug("Unable to find concept by IRI [{}]. This indicates that the " +
                    "SmartsModule" +
                    "was generated using an older version of the ontology " +
                    "and/or the clue files", iri);
            return Collections.emptyList();
        }

        // Hidden children are dropped, not replaced by their own children as getParents does with
        // hidden parents.
        return concept.getChildren().stream().filter(Concept::isVisible).collect(Collectors.toList());
    }

    public Iterator<Map.Entry<String, Concept>> getEntryIterator() {
        // Covers the common ontology only, and the wrapper makes the iterator's remove fail.
        return Collections.unmodifiableSet(this.multiDomainRegistry.get("http://www.ibm.com/ontologies/waca/domain/common").entrySet()).iterator();
    }

    public Map<String, Map<String, Concept>> getMultiDomainRegistry() {
        // The outer map is read-only, but the inner maps and concepts it holds are the live ones.
        return Collections.unmodifiableMap(this.multiDomainRegistry);
    }
}
