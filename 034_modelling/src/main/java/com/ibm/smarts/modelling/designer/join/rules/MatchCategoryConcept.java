/*
 * Scores how well the category concepts of two columns agree by running a fixed sequence of
 * checks, where the first one that fails decides the result. Differing usage gives -0.5, and a
 * missing or unregistered category gives -0.2. A generic category gives -0.2 on one side and 0.0
 * on both, unrelated categories give 0.0, and related ones give 0.1. No path returns -1.0 or less,
 * so ScoringDriver never stops on this rule.
 */
package com.ibm.smarts.modelling.designer.join.rules;

import com.ibm.smarts.modelling.util.TempUtil;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class MatchCategoryConcept
implements ScoringRule {
    /**
     * Concept id treated as the generic category, compared by exact string equality with each
     * column's category id.
     */
    private static String ENTITY = "http://www.ibm.com/ontologies/waca/domain/common#Entity";

    @Override
    public String getDescription() {
        return "Data item category concept are matching.";
    }

    @Override
    public double getScore() {
        return 0.1;
    }

    @Override
    public double score(ColumnInfo qi1, ColumnInfo qi2, List<Pair<String, Double>> scoringLog) {
        // qi1's usage must not be null, since equals is called on it; this check runs before any
        // concept lookup.
        if (!qi1.getUsage().equals((Object)qi2.getUsage())) {
            return ScoringRule.logScore(-0.5, this.getDescription(), scoringLog);
        }
        Optional<ConceptInfo> qi1CategoryConceptInfo = TempUtil.getCategoryConcept(qi1);
        Optional<ConceptInfo> qi2CategoryConceptInfo = TempUtil.getCategoryConcept(qi2);
        if (!qi1CategoryConceptInfo.isPresent() || !qi2CategoryConceptInfo.isPresent()) {
            return ScoringRule.logScore(-0.2, "One of the query items has no category concept.", scoringLog);
        }
        Concept qi1CategoryConcept = ConceptsRegistry.instance().getConcept(qi1CategoryConceptInfo.get().getConceptID());
        Concept qi2CategoryConcept = ConceptsRegistry.instance().getConcept(qi2CategoryConceptInfo.get().getConceptID());
        if (qi1CategoryConcept == null || qi2CategoryConcept == null) {
            return ScoringRule.logScore(-0.2, "The category concept for one of the query items is not in the ConceptsRegistry.", scoringLog);
        }
        // The generic checks come before the ancestry test, so a pair involving the generic
        // category never reaches the 0.1 score.
        if (qi1CategoryConceptInfo.get().getConceptID().equals(ENTITY) && qi2CategoryConceptInfo.get().getConceptID().equals(ENTITY)) {
            return ScoringRule.logScore(0.0, "Both query items have generic concept.", scoringLog);
        }
        if (qi1CategoryConceptInfo.get().getConceptID().equals(ENTITY) || qi2CategoryConceptInfo.get().getConceptID().equals(ENTITY)) {
            return ScoringRule.logScore(-0.2, "One of the query items has generic concept.", scoringLog);
        }
        Set<String> q1IDs = qi1CategoryConcept.getParents().stream().map(Concept::getIRI).collect(Collectors.toSet());
        q1IDs.add(qi1CategoryConceptInfo.get().getConceptID());
        Set<String> q2IDs = qi2CategoryConcept.getParents().stream().map(Concept::getIRI).collect(Collectors.toSet());
        q2IDs.add(qi2CategoryConceptInfo.get().getConceptID());
        // Same test as for attribute concepts: the ids are equal, or either id is listed among the
        // other's parents.
        if (!(q2IDs.contains(qi1CategoryConceptInfo.get().getConceptID()) || q1IDs.contains(qi2CategoryConceptInfo.get().getConceptID()))) {
            return ScoringRule.logScore(0.0, "Query items have different category concept.", scoringLog);
        }
        return ScoringRule.logScore(this.getScore(), this.getDescription(), scoringLog);
    }
}
