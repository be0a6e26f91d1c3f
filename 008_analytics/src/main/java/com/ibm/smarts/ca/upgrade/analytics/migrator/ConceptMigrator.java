package com.ibm.smarts.ca.upgrade.analytics.migrator;

import com.ibm.bi.platform.moser.common.generated.analytics.FeatureProperty;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.SemanticInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Migrate the featureProperty Concept to the new schema appropriately.  The new featureProperty needs to compare with the current runtime content to
 * determine appropriate direct vs ancestor concept usage.
 */
public class ConceptMigrator implements FeaturePropertyMigrator<SemanticInfo> {

    /**
     * Assigned to the first surviving concept; every later concept gets LOW_CONFIDENCE.
     */
    public static final float HIGH_CONFIDENCE = 1.0F;
    public static final float LOW_CONFIDENCE = 0.5F;

    /**
     * Indexed with Math.min(1, i), so index 0 is the only high-confidence slot and all others
     * share the low value.
     */
    private static final float[] CONFIDENCE = {HIGH_CONFIDENCE, LOW_CONFIDENCE};

    /**
     * Maps concept display name to registry id; if two concepts share a name, the later one from
     * the iterator wins.
     */
    Map<String, String> byNameMap = null;
    Map<String, String> SmdConceptMap = null;

    /**
     * Constructor.
     * When built, this will build internal maps.
     */
    public ConceptMigrator () {
        byNameMap = populateNameMap();
        SmdConceptMap = populateSmdConceptMap();
    }

    /**
     * Translates names from the stored property into registry names before the id lookup, e.g.
     * "Metric" resolves through "Measure".
     */
    private Map<String, String> populateSmdConceptMap() {
        Map<String, String> map = new HashMap<>();
        map.put ("Attribute", "Entity");
        map.put ("Category", "Categorical");
        map.put ("Metric", "Measure");
        map.put ("Target", "Planned");
        map.put ("PeriodOfTime", "Period");
        map.put ("ChurnRate", "Measure");
        map.put ("PaymentTerm", "Term");
        map.put ("Person", "People");
        map.put ("SalesOrg", "Organization");
        map.put ("ProductGender", "Gender");
        map.put ("MergeQuestion", "Categorical");
        map.put ("RowCategory", "RowIdentifierType");
        map.put ("TemperatureUnit", "UnitOfMeasure");
        return map;
    }

    /**
     * Populate name to id map since the featureProperty is stored by concept name.
     * @return map between Name and ID.
     */
    Map<String, String> populateNameMap() {
        Map<String, String> map = new HashMap<>();
        // Built once per migrator from the registry's contents at construction time; concepts
        // registered later are not seen.
        Iterator<Map.Entry<String, Concept>> entryIterator = ConceptsRegistry.instance().getEntryIterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, Concept> entry = entryIterator.next();
            map.put(entry.getValue().getName(), entry.getKey());
        }
        return map;
    }

    @Override
    public void migrate(FeatureProperty property, SemanticInfo target) {
        if (!CONCEPT.equals(property.getName())) {
            throw new IllegalArgumentException("unexpected property " + property.getName());
        }

        String[] curConcepts = null;
        if (null != property.getValue()) {
            // Values are split on commas with no trimming, so "A, B" yields " B", which will not
            // match a registry name.
            curConcepts = property.getValue().split(",");
        }
        if (null != curConcepts) {
            // This is the target's live list; it is cleared below and then refilled, so the
            // runtime concepts must be read into the name list first.
            List<ConceptInfo> concepts = target.getConcepts();
            List<String> curConceptNameList = new ArrayList<>(Arrays.asList(curConcepts));

            // concepts may have come from runtime, add them in.
            for (ConceptInfo conceptInfo : concepts) {
                // Runtime concepts are appended after the stored ones, so on a tie the stored
                // names come first and keep priority.
                curConceptNameList.add(ConceptsUtil.getConceptName(conceptInfo));
            }

            target.getConcepts().clear();

            // Duplicates and directly related concepts are collapsed here, and the result is ids
            // rather than names.
            List<String> newConceptIds = removeDirectRelations(curConceptNameList);

            for (int i = 0; i < newConceptIds.size(); i++) {
                // The first id gets HIGH_CONFIDENCE and the rest get LOW_CONFIDENCE, e.g. three
                // ids yield 1.0, 0.5, 0.5.
                ConceptInfo conceptInfo = getConceptInfo(CONFIDENCE[Math.min(1, i)], newConceptIds.get(i));
                // The list was cleared, so it has exactly i entries each time and the else branch
                // always runs; add(i, x) then appends.
                if (concepts.size() < i) {
                    concepts.add(conceptInfo);
                } else {
                    concepts.add(i, conceptInfo);
                }
            }
       }
    }
    /**
     * Get the id for the given name.  If the concept name is in the SMD map, use the mapped entry.
     *
     * @param conceptName Name of entry
     * @return id of concept.
     */
    String getConceptId(String conceptName) {
        // SMD aliases are applied before the name-to-id lookup; names with no alias are looked up
        // as they are.
        if (SmdConceptMap.containsKey(conceptName)) {
            conceptName = SmdConceptMap.get(conceptName);
        }
        return byNameMap.get(conceptName);
    }

    /**
     * Look up the concept in the registry and build its ConceptInfo.
     * @param confidence of the conceptid
     * @param conceptId ID of concept
     * @return ConceptInfo with the given confidence
     */
    ConceptInfo getConceptInfo(float confidence, String conceptId) {
        // Expects an id that is present in the registry; getConcept's result is used without a
        // null check.
        Concept concept =  ConceptsRegistry.instance().getConcept(conceptId);
        return concept.toConceptInfo(confidence);
    }

    /**
     * returns true if the candidate concept is an ancestor of the given concept.
     * @param candidateAncestralConceptId possible ancestor concept id
     * @param conceptId concept id whose ancestors are checked
     * @return true if the candidate is an ancestor, else false
     */
    static boolean isAncestor(String candidateAncestralConceptId, String conceptId) {
        Concept curConcept = ConceptsRegistry.instance().getConcept(conceptId);
        Concept candidateAncestralConcept = ConceptsRegistry.instance().getConcept(candidateAncestralConceptId);
        // Membership is checked with the Concept objects' equality over the set of all ancestors,
        // not just the direct parent.
        Set<Concept> ancestors = curConcept.getAncestors();
        return ancestors.contains(candidateAncestralConcept);
    }


    /**
     * returns true if the candidate concept is a descendant of the given concept.
     * @param candidateDescendantConceptId possible descendant concept id
     * @param conceptId concept id whose descendants are checked
     * @return true if the candidate is a descendant, else false
     */
    static boolean isDescendant(String candidateDescendantConceptId, String conceptId) {
        // Arguments are swapped: c is a descendant of x exactly when x is an ancestor of c.
        return isAncestor(conceptId, candidateDescendantConceptId);
    }

    /**
     * Remove duplicates and concepts that are directly related (ancestor or descendant) to another concept in the list.
     *
     * @param concepts current list of concept names
     * @return ids of the remaining concepts
     */
    List<String> removeDirectRelations(List<String> concepts) {
        // distinct() keeps the first occurrence, so earlier names take precedence over later ones.
        List<String> distinctConcepts = concepts.stream().distinct().collect(Collectors.toList());
        List<String> workingCopy = new ArrayList<>(distinctConcepts);

        List<String> retList = new ArrayList<>();

        for (int i = 0; i < distinctConcepts.size(); i++) {
            String curConceptName = distinctConcepts.get(i);
            // Names already removed by an earlier comparison are skipped.
            if (workingCopy.contains(curConceptName)) {
                String conceptId = getConceptId(curConceptName);
                // An unresolvable name is dropped and the scan moves on to the next name.
                if (null == conceptId) {
                    // Added for protection against NPE.  Skip this name.
                    // Remove current from working copy.
                    workingCopy.remove(curConceptName);
                    continue;
                }
                for (int j = i+1; j < distinctConcepts.size(); j++) {
                    String curCompareConceptName = distinctConcepts.get(j);
                    if (workingCopy.contains(curCompareConceptName)) {
                        String compareConceptId = getConceptId(curCompareConceptName);
                        // A later name that does not resolve, is an ancestor of the current one,
                        // or maps to the same id is dropped, so the more specific or earlier
                        // concept survives.
                        if (null == compareConceptId || isDescendant(conceptId, compareConceptId) || conceptId.equals(compareConceptId)) {
                            workingCopy.remove(curCompareConceptName);
                        } else if (isAncestor(conceptId, compareConceptId)) {
                            // A later name that is more specific than the current one replaces it;
                            // the later name stays and is handled on its own iteration.
                            workingCopy.remove(curConceptName);
                            break;
                        }
                    }
                }
                // The current concept is kept only if nothing later was more specific than it.
                if (workingCopy.contains(curConceptName)) {
                    // Was not compared to anything else that was lower
                    retList.add(conceptId);
                }
            }
        }
        return retList;
    }
}
