/*
 * Compares two ontology registries, each a map from ontology ID to an IRI-keyed map of concepts,
 * and builds a text report of every difference. compare drives doCompare, which checks the
 * ontology IDs, then each ontology's IRIs, then each concept's fields and the IRI sets of its
 * children and visible parents. KeyComparator splits two key sets into current-only, new-only and
 * common parts for each of these levels. Report lines collect in one static StringBuilder that
 * compare prints and then clears, so only one comparison should run at a time.
 */
package com.ibm.smarts.ontology.registry;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Performs a comparison in order to compare two versions of ontologies.
 */
public class ConceptsJsonObjectComparator {

    private static final String COMPARE_CURRENT_AND_NEW_MESSAGE = "  %s Current: %s%n  %s New: %s";

    private ConceptsJsonObjectComparator() {
    }

    /**
     * Shared report buffer written by log and emptied at the end of compare.
     */
    private static StringBuilder builder = new StringBuilder();

    /**
     * The Result is true only when no level found a difference; its report holds the same text
     * that is printed.
     */
    public static Result compare(Map<String, Map<String, Concept>> currentConcepts, Map<String, Map<String, Concept>> newConcepts) {

        log("COMPARISON RESULTS");
        log("=============================================================");
        boolean result = doCompare(currentConcepts, newConcepts);
        log("%n=============================================================");
        log(result ? "No diff found in two versions" : "There are differences in versions");

        Result res = new Result(result, builder.toString());
        System.out.println(builder.toString());
        // Clearing after the Result is built lets the next call start with an empty report.
        builder.delete(0, builder.length());
        return res;
    }

    private static boolean doCompare(Map<String, Map<String, Concept>> currentMultiDomainConcepts, Map<String, Map<String, Concept>> newMultiDomainConcepts) {

        KeyComparator keyComparator = new KeyComparator(currentMultiDomainConcepts.keySet(), newMultiDomainConcepts.keySet());

        // If the ontology IDs differ, no concepts are compared at all.
        if (keyComparator.isDiff()) {
            logKeyDiff(keyComparator, "mutli domain map");
            log("The current mutli domain map keys are different from the new multi domain map");
            return false;
        }

        boolean isSame = true;

        // The loop keeps going after a failing ontology so that the report lists every difference.
        for (String ontologyID : keyComparator.getInCommon()) {
            log("%n--------------------------------------------------------");
            log("Ontology: %s", ontologyID);
            log("--------------------------------------------------------");

            Map<String, Concept> currentFlattenConcepts = currentMultiDomainConcepts.get(ontologyID);
            Map<String, Concept> newFlattenConcepts = newMultiDomainConcepts.get(ontologyID);

            // An empty or null map counts as a difference even if both versions are empty.
            if(currentFlattenConcepts == null || currentFlattenConcepts.isEmpty()) {
                log("No concepts under ontology %s in current version", ontologyID);
                isSame = false;
                continue;
            }

            if(newFlattenConcepts == null || newFlattenConcepts.isEmpty()) {
                log("No concepts under ontology %s in new version", ontologyID);
                isSame = false;
                continue;
            }

            if (!compareFlattenConcepts(currentFlattenConcepts, newFlattenConcepts)) {
                isSame = false;
            }
        }

        return isSame;
    }

    private static boolean compareFlattenConcepts(Map<String, Concept> currentFlattenConcepts, Map<String, Concept> newFlattenConcepts) {

        KeyComparator keyComparator = new KeyComparator(currentFlattenConcepts.keySet(), newFlattenConcepts.keySet());

        if (keyComparator.isDiff()) {
            logKeyDiff(keyComparator, "ontology domain map");
            log("The current ontology domain map keys are different from the new ontology domain map");
            return false;
        }

        boolean isSame = true;
        newFlattenConcepts = new HashMap<>(newFlattenConcepts);
        for (String iri : keyComparator.getInCommon()) {
            Concept currentConcept = currentFlattenConcepts.get(iri);
            Concept newConcept = newFlattenConcepts.get(iri);

            // should never reach, but just want to avoid NPE
            if (newConcept == null) {
                log("Concept %s is not found in the new version%n", iri);
                isSame = false;
                continue;
            }

            if (currentConcept == null) {
                log("Concept %s is not found in the current version%n", iri);
                isSame = false;
                continue;
            }

            if (!compareConcept(currentConcept, newConcept)) {
                isSame = false;
            }
        }

        return isSame;
    }

    private static boolean compareConcept(Concept currentConcept, Concept newConcept) {

        // Each check is evaluated before the && so that a failing earlier check does not skip
        // logging the later ones.
        boolean isSame = compareProperty(currentConcept.getName(), newConcept.getName(), "Name");

        isSame = compareProperty(currentConcept.getOntologyID(), newConcept.getOntologyID(), "OntologyID") && isSame;

        isSame = compareProperty(currentConcept.isVisible(), newConcept.isVisible(), "Visible") && isSame;

        isSame = compareProperty(currentConcept.getProperties(), newConcept.getProperties(), "Properties") && isSame;

        isSame = compareCollections(currentConcept.getChildren(), newConcept.getChildren(), "Children") && isSame;

        // getParents resolves hidden parents, so parents are compared after that resolution, while
        // children are compared as stored, hidden ones included.
        isSame = compareCollections(currentConcept.getParents(), newConcept.getParents(), "Parent") && isSame;

        if (!isSame) {
            log("Concept %s in the current version and the new version is different%n", currentConcept);
        }

        return isSame;
    }

    private static <T> boolean compareProperty(T currentProp, T newProp, String prop) {
        // For properties this is map equality by entries; booleans are boxed and compared by
        // value.
        if (currentProp.equals(newProp)) {
            return true;
        } else {
            log(COMPARE_CURRENT_AND_NEW_MESSAGE, prop, currentProp, prop, newProp);
            return false;
        }
    }

    private static boolean compareCollections(Collection<Concept> currentProp, Collection<Concept> newProp, String prop) {
        // getChildren and getParents never return null, so the else branch is not reached from
        // compareConcept.
        if (currentProp != null && newProp != null) {
            // Only IRIs are compared, as sets, so order and repeats are ignored: [a, b, a] and [b,
            // a] match.
            Set<String> currentIriSet = currentProp.stream().map(Concept::getIRI).collect(Collectors.toSet());
            Set<String> newIriSet = newProp.stream().map(Concept::getIRI).collect(Collectors.toSet());
            KeyComparator keyComparator = new KeyComparator(currentIriSet, newIriSet);
            if (keyComparator.isDiff()) {
                logKeyDiff(keyComparator, prop);
                return false;
            }
        } else {
            log(COMPARE_CURRENT_AND_NEW_MESSAGE, prop, currentProp, prop, newProp);
            return false;
        }

        return true;
    }

    /**
     * Each entry ends with a newline, and a %n in the format adds another, so "%n===" yields a
     * blank line first.
     */
    private static void log(String s, Object... params) {
        builder.append(String.format(s, params));
        builder.append("\n");
    }

    private static void logKeyDiff(KeyComparator keyComparator, String context) {
        Set<String> currentOnly = keyComparator.getCurrentOnly();
        Set<String> newOnly = keyComparator.getNewOnly();
        Set<String> inCommon = keyComparator.getInCommon();

        log("  Only in the current %s(%d): " +
                        " \n" +
                        "  %s\n" +
                        "  Only in the new %s(%d): " +
                        " \n" +
                        "  %s\n" +
                        "  Rest of (%d) are in both %s",
                context, currentOnly.size(), currentOnly, context, newOnly.size(), newOnly, inCommon.size(), context);
    }

    static class KeyComparator {
        private Set<String> currentOnly;
        private Set<String> newOnly;
        private Set<String> inCommon;

        KeyComparator(Set<String> currentKeys, Set<String> newKeys) {
            // Copies are needed because retainAll and removeAll on a map's keySet view would
            // remove entries from that map.
            split(new HashSet<>(currentKeys), new HashSet<>(newKeys));
        }

        /**
         * Example: current {a, b, c} and new {b, c, d} give inCommon {b, c}, currentOnly {a},
         * newOnly {d}.
         */
        private void split(Set<String> currentKeys, Set<String> newKeys) {
            Set<String> originalCurrent = new HashSet<>(currentKeys);
            currentKeys.retainAll(newKeys);
            this.inCommon = currentKeys;
            originalCurrent.removeAll(this.inCommon);
            newKeys.removeAll(this.inCommon);
            this.currentOnly = originalCurrent;
            this.newOnly = newKeys;
        }

        Set<String> getCurrentOnly() {
            return this.currentOnly;
        }

        Set<String> getNewOnly() {
            return this.newOnly;
        }

        Set<String> getInCommon() {
            return this.inCommon;
        }

        /**
         * True when either side has a key the other lacks; equal sets give false.
         */
        boolean isDiff() {
            return !(this.currentOnly.isEmpty() && this.newOnly.isEmpty());
        }
    }


    public static class Result {
        private boolean isSame;
        private String report;

        Result(boolean isSame, String report) {
            this.isSame = isSame;
            this.report = report;
        }

        public boolean isSame() {
            return isSame;
        }

        String getReport() {
            return report;
        }
    }
}
