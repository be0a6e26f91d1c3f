/*
 * Scores how closely a column-name resolution's matched schema key fits the question's entity
 * text, storing a lexical distance that CostEvaluatorProcessor later scales. For partial name or
 * lemma matches it derives edit distance from the longest common subsequence, normalized by the
 * summed lengths. When a dataset candidate with the same dataset id exists, the dataset name
 * joined to the column name is tried as the target. If that joined text covers the entity text,
 * the partial rules are replaced with PART_LEXICAL_DATASET_FIELD_MATCH. Other non-full reasons get
 * distance 1, and full matches keep theirs.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.schema.StringUtil;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Process each lexical-based entity resolution to validate their match quality
 * Uses a cost model derived from the edit distance based algorithms
 */
public class LexicalMatchProcessor implements IProcessor {
    /**
     * Dynamic-programming LCS where dp[i][j] holds the LCS length of the first i and j characters.
     * Row and column 0 stay 0 as the empty-prefix base case; time and memory are O(n*m).
     */
    private static int findLCS(String str1, String str2) {
        int[][] dp = new int[str1.length() + 1][str2.length() + 1];

        for (int i = 1; i <= str1.length(); i++) {
            for (int j = 1; j <= str2.length(); j++) {
                if (str1.charAt(i - 1) == str2.charAt(j - 1)) {
                    dp[i][j] = dp[i - 1][j - 1] + 1;
                }
                else {
                    dp[i][j] = Math.max(dp[i - 1][j], dp[i][j - 1]);
                }
            }
        }

        return dp[str1.length()][str2.length()];
    }

    /**
     * Edit distance with inserts and deletes only, since characters outside the common subsequence
     * must be removed from one side or added from the other. Example: "sales" and "salary" share
     * "sal", so 5 + 6 - 2*3 = 5.
     */
    private static int findEditDistance(String str1, String str2){
        int lcs = findLCS(str1, str2);
        return str1.length() + str2.length() - 2 * lcs;
    }

    /**
     * Returns the first DATASET_NAME candidate of the same entity with the same dataset id, or
     * empty if there is none.
     */
    private Optional<EntityResolution> getMatchingDataset(ResolutionContext context,
                                                       EntityResolution entityResolution){
        List<EntityResolution> candidates = context.getEntityCandidateMap().get(entityResolution.getNluEntity());
        Optional<EntityResolution> dataset = candidates.stream().filter(r -> r.getType().equals(FeatureType.DATASET_NAME))
                .filter(r -> r.getDatasetId().equals(entityResolution.getDatasetId())).findFirst();
        return dataset;
    }

    /**
     * True only when every whitespace-separated token of the lowercased entity text appears
     * somewhere in matchText, in any order.
     */
    private boolean isEntityPartiallyContained(ResolutionContext context, EntityResolution entityResolution, String matchText){
        String[] tokens = entityResolution.getNluEntity().getText().toLowerCase(context.getLocale()).split("\\s+");
        boolean entityPartiallyContained = true;

        for (String token:tokens) {
            if (!matchText.contains(token)) {
                entityPartiallyContained = false;
                break;
            }
        }
        return entityPartiallyContained;
    }

    @Override public Pair<ResolutionContext, EntityResolution> apply(
        Pair<ResolutionContext, EntityResolution> pair) {

        EntityResolution entityResolution = pair.getRight();

        // Only column-name resolutions are scored; others keep whatever lexical distance they
        // already had.
        if (!entityResolution.getType().equals(FeatureType.COLUMN_NAME)) {
            return pair;
        }

        if (entityResolution.getMatchReason().equals(MatchReason.PARTIAL_NAME) ||
            entityResolution.getMatchReason().equals(MatchReason.PARTIAL_LEMMA)) {

            boolean isDatasetFieldNameMatch;
            double cost;

            Locale locale = pair.getLeft().getLocale();
            String col_from_question1 = StringUtil.stripText(entityResolution.getNluEntity().getText(), locale);

            String col_from_schema1 = StringUtil.stripText(entityResolution.getMatchedFeature().getFeature().getFeatureKeyLC(), locale);

            Optional<EntityResolution> datasetMatch = getMatchingDataset(pair.getLeft(), entityResolution);


            String combinedText;
            // Add to processing rule about partial column name match with dataset name
            String correct_col = col_from_schema1;
            isDatasetFieldNameMatch = false;
            combinedText = col_from_schema1;
            if (datasetMatch.isPresent()) {
                String col_from_schema2 =
                        StringUtil.stripText(datasetMatch.get().getMatchedFeature().getFeature()
                                .getFeatureKeyLC(), locale);
                // The joined text is tried only when the dataset name alone does not already
                // contain the question text.
                if (!col_from_schema2.contains(col_from_question1)) {
                    // Dataset name and column name are joined with no separator, so the
                    // containment checks can span the boundary between them.
                    combinedText = StringUtil.stripText(datasetMatch.get().getMatchedFeature().getFeature()
                            .getFeatureKeyLC(), locale) + col_from_schema1;
                    isDatasetFieldNameMatch = combinedText.contains(StringUtil.stripText(col_from_question1, locale)) ||
                            isEntityPartiallyContained(pair.getLeft(), entityResolution, combinedText) ;
                }
            }

            if (isDatasetFieldNameMatch) {
                correct_col = combinedText;
            }

            // The result lies between 0 and 1: the example above gives 5 / 11 ≈ 0.45, and
            // identical strings give 0. If both stripped strings are empty, this is 0.0/0 and
            // yields NaN.
            cost = (double) findEditDistance(col_from_question1, correct_col) / (col_from_question1.length() + correct_col.length());

            // Swapping the rules makes CostEvaluatorProcessor scale this distance by the
            // dataset-field cost 1.0 instead of the partial-match cost.
            if (isDatasetFieldNameMatch) {
                entityResolution.removeRules(Arrays.asList(ProcessingRules.PART_LEXICAL_MATCH,
                    ProcessingRules.PART_LEMMA_MATCH));
                entityResolution.addRule(ProcessingRules.PART_LEXICAL_DATASET_FIELD_MATCH);
                entityResolution.setLexicalDistance(cost);
            } else {
                entityResolution.setLexicalDistance(cost);
            }
        } else if (!entityResolution.getMatchReason().equals(MatchReason.FULL)) {
            // Non-full reasons other than the two partial ones, such as concept matches, get the
            // maximum distance of 1.
            entityResolution.setLexicalDistance(1);
        }

        return pair;
    }
}
