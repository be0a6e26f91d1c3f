/*
 * Scores how closely the labels of two columns match by scaling the rule's 0.4 with a word-overlap
 * ratio between 0 and 1. Each label's first phrase is reduced to the lemmas of tokens whose part
 * of speech is not "unknown".
 */
package com.ibm.smarts.modelling.designer.join.rules;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.TokenInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class MatchDataItemName
implements ScoringRule {
    private static final String UNKNOWN_POS = "unknown";

    @Override
    public String getDescription() {
        return "Data item names are matching.";
    }

    @Override
    public double getScore() {
        return 0.4;
    }

    @Override
    public double score(ColumnInfo q1, ColumnInfo q2, List<Pair<String, Double>> scoringLog) {
        double matchingScore = this.getNameMatchingScore(q1, q2);
        // A ratio of 0 logs "names are different" with 0.0; otherwise the score is 0.4 times the
        // ratio, e.g. 0.2 for 0.5.
        if (Double.compare(matchingScore, 0.0) > 0) {
            return ScoringRule.logScore(this.getScore() * matchingScore, this.getDescription(), scoringLog);
        }
        return ScoringRule.logScore(0.0, "Data item names are different.", scoringLog);
    }

    private double getNameMatchingScore(ColumnInfo column1, ColumnInfo column2) {
        // Each label needs at least one phrase, or get(0) throws; the "unknown" test ignores case.
        List<String> groupTokens = column1.getLabel().getPhrases().get(0).getTokens().stream().sequential().filter(t -> !t.getPOS().equalsIgnoreCase(UNKNOWN_POS)).map(TokenInfo::getLemma).collect(Collectors.toList());
        List<String> columnTokens = column2.getLabel().getPhrases().get(0).getTokens().stream().sequential().filter(t -> !t.getPOS().equalsIgnoreCase(UNKNOWN_POS)).map(TokenInfo::getLemma).collect(Collectors.toList());
        // Skip the common leading lemmas, then compare what is left
        int i = 0;
        while (i < Math.min(groupTokens.size(), columnTokens.size()) && groupTokens.get(i).equals(columnTokens.get(i))) {
            ++i;
        }
        List<String> groupLemmas = groupTokens.subList(i, groupTokens.size());
        List<String> columnLemmas = columnTokens.subList(i, columnTokens.size());
        double numWords = Math.max(groupLemmas.size(), columnLemmas.size());
        if (Double.compare(numWords, 0.0) == 0) {
            return 1.0;
        }
        List<String> commonLemmas;
        // retainAll runs on the longer remainder, so the common count never exceeds numWords. For
        // example, "order date key" against "order key" loses the prefix "order" and leaves [date,
        // key] and [key], so 1 of 2 lemmas is common, giving 0.5.
        if (groupLemmas.size() >= columnLemmas.size()) {
            groupLemmas.retainAll(columnLemmas);
            commonLemmas = groupLemmas;
        } else {
            columnLemmas.retainAll(groupLemmas);
            commonLemmas = columnLemmas;
        }
        return (double)commonLemmas.size() / numWords;
    }
}
