/*
 * Models one node of an ontology graph: an IRI, a name, an ontology ID, a visibility flag and
 * string properties, plus parent and child links that addChild keeps in step. Reading parents
 * skips hidden concepts by climbing through them to their nearest visible parents, and ancestor
 * lookup builds on that with a depth cap against cycles. Lists and maps are created only on first
 * add, and getters return empty collections when nothing was added.
 */
package com.ibm.smarts.ontology.registry;

import com.ibm.smarts.schema.ConceptInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Basic pojo for more human consumable version of the .json version of the ontology
 */
public class Concept {

    /**
     * Bounds the nesting depth of the recursive getAncestors calls, not the number of ancestors
     * returned.
     */
    private static final int MAX_NUM_ANCESTORS = 1000; //avoids stack overflow if concept json is bad and has cycles somehow
    private static final String UNKNOWN_IRI = "Unknown";
    /**
     * Shared sentinel for failed lookups; Concept does not override equals, so comparisons against
     * it are by identity.
     */
    public static final Concept UNKNOWN_CONCEPT = new Concept(UNKNOWN_IRI, "");

    private String name = "";
    private String iri = "";
    private String ontologyID = "";
    private boolean isVisible = true;

    private List<Concept> parents;
    private List<Concept> children;
    private Map<String, String> properties;

    public Concept(String iri, String name) {
        this.name = name;
        this.iri = iri;
    }

    public void addChild(Concept child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);

        // addParent is private, so this is the only way to add a parent link, and both sides stay
        // consistent; duplicates are not checked.
        child.addParent(this);
    }

    private void addParent(Concept parent) {
        if (parents == null) {
            parents = new ArrayList<>();
        }
        parents.add(parent);
    }

    public List<Concept> getParents() {
        if (parents == null) {
            return Collections.emptyList();
        }

        // A hidden parent is replaced by its own resolved parents, recursively: with A visible, B
        // hidden as A's child and C as B's child, C.getParents() returns [A]; the same concept can
        // appear twice through diamond paths.
        return parents.stream().flatMap(p -> p.isVisible() ? Stream.of(p) : p.getParents().stream()).collect(Collectors.toList());
    }


    /**
     * Find all ancestors without repetition (diamond paths)
     */
    public Set<Concept> getAncestors() {
        return getAncestors(0);
    }

    /**
     * Find all ancestors without repetition (diamond paths)
     * The depth parameter is used to stop the function from crashing with stack overflow due to
     * mis-generated json on cycles
     *
     * @param depth current depth, stops at MAX_NUM_ANCESTORS
     */
    private Set<Concept> getAncestors(int depth) {
        // Pre-increment makes the first level 1, so nesting past 1000 levels contributes no
        // further ancestors.
        if (++depth > MAX_NUM_ANCESTORS) {
            return Collections.emptySet();
        }

        // A set removes repeats from diamond paths; with no equals or hashCode override, repeats
        // are judged by identity.
        Set<Concept> ancestors = new HashSet<>();
        for (Concept parent : this.getParents()) {
            ancestors.add(parent);
            ancestors.addAll(parent.getAncestors(depth));
        }
        return ancestors;
    }

    public List<Concept> getChildren() {
        // Returns the internal list itself when children exist, including hidden ones.
        return children == null ? Collections.emptyList() : children;
    }

    public String getName() {
        if (name == null) {
            return "";
        }

        return name;
    }

    public String getIRI() {
        return iri;
    }

    public String getOntologyID() {
        if (ontologyID==null){
            return "";
        }

        return ontologyID;
    }

    public void setOntologyID(String ontologyID) {
        this.ontologyID = ontologyID;
    }
    
    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Only the IRI and the given confidence are carried over.
     */
    public ConceptInfo toConceptInfo(float confidence) {
        ConceptInfo c = new ConceptInfo();
        c.setConceptID(iri);
        c.setConfidence(confidence);
        return c;
    }

    public void addProperty(String name, String value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(name, value);
    }

    public Map<String, String> getProperties() {
        if (properties == null) {
            return Collections.emptyMap();
        }
        return properties;
    }

    @Override
    public String toString() {
        return name;
    }
}
