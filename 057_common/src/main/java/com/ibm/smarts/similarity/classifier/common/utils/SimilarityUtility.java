package com.ibm.smarts.similarity.classifier.common.utils;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.UsageType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SimilarityUtility {
    private static final Set<String> searchableConceptIds = new HashSet<>(Arrays.asList(
            "http://www.ibm.com/ontologies/waca/domain/common#City",
            "http://www.ibm.com/ontologies/waca/domain/common#Country",
            "http://www.ibm.com/ontologies/waca/domain/common#StateProvince",
            "http://www.ibm.com/ontologies/waca/domain/common#Continent",
            "http://www.ibm.com/ontologies/waca/domain/common#County",
            "http://www.ibm.com/ontologies/waca/domain/common#SubContinent",
            "http://www.ibm.com/ontologies/waca/domain/common#DayOfWeek",
            "http://www.ibm.com/ontologies/waca/domain/common#Month",
            "http://www.ibm.com/ontologies/waca/domain/common#Season"));
    /**
     * The comparison is strict, so a confidence of exactly 0.85 does not make a column searchable.
     */
    private static final float SEARCHABLE_CONCEPS_THRESHOLD = 0.85f;

    /**
     * Use semantic profile to determine if column is searchable
     *
     * @param semanticInfo semantic profile of the column
     * @return true, if column is searchable
     */
    public static boolean isSearchable(SemanticInfo semanticInfo) {
        // A concept counts only if its confidence is strictly above 0.85 and its id is in the set
        // of searchable concepts; one match is enough.
        long count = semanticInfo.getConcepts().stream()
                .filter(c -> c.getConfidence() > SEARCHABLE_CONCEPS_THRESHOLD)
                .filter(c -> searchableConceptIds.contains(c.getConceptID()))
                .count();
        return count > 0;
    }

    /**
     * Use column usage to determine if the column can be used to calculate embeddings
     *
     * @param columnInfo column info to check
     * @return whether column can be text encoded
     */
    public static boolean isEncodable(ColumnInfo columnInfo) {
        // Every usage other than FACT, including a null usage, is treated as encodable.
        return columnInfo.getUsage() != UsageType.FACT;
    }
}
