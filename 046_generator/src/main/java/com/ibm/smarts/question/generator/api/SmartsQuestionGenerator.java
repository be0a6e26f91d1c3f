/*
 * Entry point that turns a question context into realized text questions and prepares per-column
 * sample values for encoding. generateQuestions first fills and caps the per-type limits in the
 * context's own map, then runs the strategy-based generator and expands every scored
 * representation into one question per realized text. encodeSamples separately walks a dataset's
 * flattened columns and keeps up to three non-blank sample values for each column that is not a
 * fact column. All members are static and the class cannot be instantiated.
 */
package com.ibm.smarts.question.generator.api;

import com.ibm.smarts.model.builder.QGEncodedSamples;
import com.ibm.smarts.model.qg.Question;
import com.ibm.smarts.model.qg.QuestionType;
import com.ibm.smarts.model.qg.ScoredIQR;
import com.ibm.smarts.question.generator.internal.realizers.QuestionRealizer;
import com.ibm.smarts.question.generator.internal.realizers.TemplateRealizer;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsQuestionGenerator {
    /*
     * Creates Questions and Question Types related objects Collect encoded
     * samples per column
     */

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartsQuestionGenerator.class);

    // This is max number of sample distinct values used for each column
    private static final int MAX_NO_OF_SAMPLES = 3;

    /**
     * Upper cap applied to any client-supplied per-type count.
     */
    private static final int TYPE_QUESTIONS_MAX = 10;

    private static final int TYPE_QUESTIONS_COUNT_DEFAULT = 2;

    private static final int WHICH_QUESTIONS_COUNT_DEFAULT = 2;

    private static final int WHAT_QUESTIONS_COUNT_DEFAULT = 1;

    private static final int COMPARE_QUESTIONS_COUNT_DEFAULT = 2;

    private static final int KPI_QUESTIONS_COUNT_DEFAULT = 2;

    private SmartsQuestionGenerator() {
    }

    /*
     * API to get questions using this class
     */
    public static List<Question> generateQuestions(QuestionContext questionContext) {
        
        // Runs before the generator is built, so the context's limits map is complete before any
        // strategy is created from it.
        updateQuestionTypeLimits(questionContext.getQuestionTypeLimitsMap());
        
        QuestionGenerator questionGenerator = new QuestionGenerator(questionContext);
        QuestionRealizer qr = new TemplateRealizer();
        List<Question> questions = new ArrayList<Question>();
        List<ScoredIQR> scoredIQRList = questionGenerator.generate();
        
        for (ScoredIQR scoredIQR : scoredIQRList) {
            // One representation may realize to several texts or none; each text becomes its own
            // Question sharing the same representation and score.
            List<String> text = qr.realize(scoredIQR.getIqr());
            List<Question> qs = text.stream().map(t -> new Question(scoredIQR.getIqr(), t, scoredIQR.getScore()))
                    .collect(Collectors.toList());
            questions.addAll(qs);
        }
        return questions;
    }
    
    
    /**
     * Updates the user-passed counts per question type in place: a question type
     * without a count gets its default, and a count above the maximum is reduced
     * to the maximum.
     * 
     * @param limitsMap
     *            Any values set by the endUser as an override.
     */
    public static void updateQuestionTypeLimits(Map<QuestionType, Integer> limitsMap) {
        // Works on every enum value, so after this call the map has an entry for each type.
        // Example: an empty map gets WHAT=1 and WHICH=2; {WHICH=25} becomes WHICH=10. Counts of
        // zero or below are left as given, and a key mapped to null fails when unboxed.
        for (QuestionType questionType : QuestionType.values()) {
            if (!limitsMap.containsKey(questionType)) {
            	limitsMap.put(questionType, getQuestionTypeDefaultLimit(questionType));
            } else {
                int questionCount = limitsMap.get(questionType);
                if (questionCount > TYPE_QUESTIONS_MAX) {
                	limitsMap.replace(questionType, TYPE_QUESTIONS_MAX);
                    LOGGER.debug("Client requested [{}] questions of type [{}], which is too large. Reducing to [{}]",
                            questionCount, questionType.value(), TYPE_QUESTIONS_MAX);
                }
            }
        }
    }

    /**
     * DO takes the KPI default; any type not listed falls back to the general default of 2.
     */
    private static int getQuestionTypeDefaultLimit(QuestionType questionType) {
        switch (questionType) {
            case WHAT:
                return WHAT_QUESTIONS_COUNT_DEFAULT;
            case WHICH:
                return WHICH_QUESTIONS_COUNT_DEFAULT;
            case COMPARE:
                return COMPARE_QUESTIONS_COUNT_DEFAULT;
            case DO:
                return KPI_QUESTIONS_COUNT_DEFAULT;
            default:
                return TYPE_QUESTIONS_COUNT_DEFAULT;

        }
    }

    public static List<QGEncodedSamples> encodeSamples(DatasetInfo dataSetInfo) {
        long startTime = System.currentTimeMillis();
        List<QGEncodedSamples> results = new ArrayList<>(); 
        // Columns are visited in the order the flattening utility returns them, and the result
        // keeps that order.
        SmartsModuleUtil.getFlattenedColumns(dataSetInfo).forEach(col -> {
            if (isEncodable(col)) {
                List<String> samples = getCleanDistinctSamples(col, MAX_NO_OF_SAMPLES);
                // columns without usable samples are skipped
                if (!samples.isEmpty()) {
                	QGEncodedSamples qgEncodedSamples = new QGEncodedSamples(col.getIdForExpression(), dataSetInfo.getId(), samples);
                    results.add(qgEncodedSamples);
                }
            }
        });
        // Elapsed time is measured with wall-clock milliseconds from method entry.
        LOGGER.debug("Encoded QGSamples for the DataSet [{}] in {}ms. Number of encoded columns={}", dataSetInfo.getId(),
                System.currentTimeMillis() - startTime, results.size());
        return results;
    }

    /**
     * Keeps the first maxSamples values that are neither null nor blank, in source order. Example
     * with a limit of 3: [null, " ", "a", "b", "", "c", "d"] gives ["a", "b", "c"]. Values are not
     * deduplicated here.
     */
    private static List<String> getCleanDistinctSamples(ColumnInfo columnInfo, int maxSamples) {
        return columnInfo.getSampleDistinctValues().stream().filter(Objects::nonNull)
                .filter(s -> !StringUtils.isBlank(s)).limit(maxSamples).collect(Collectors.toList());
    }

    /**
     * A column whose usage is null also counts as encodable, since only an exact FACT match is
     * rejected.
     */
    public static boolean isEncodable(ColumnInfo columnInfo) {
    	// FACT columns are not encoded
    	return columnInfo.getUsage() != UsageType.FACT;
    }
}
