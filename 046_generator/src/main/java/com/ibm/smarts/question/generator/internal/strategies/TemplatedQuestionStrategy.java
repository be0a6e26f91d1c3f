package com.ibm.smarts.question.generator.internal.strategies;

import com.ibm.smarts.model.qg.Column;
import com.ibm.smarts.model.qg.ColumnType;
import com.ibm.smarts.model.qg.IQR;
import com.ibm.smarts.model.qg.Modifier;
import com.ibm.smarts.model.qg.Order;
import com.ibm.smarts.model.qg.QuestionIntent;
import com.ibm.smarts.model.qg.QuestionType;
import com.ibm.smarts.model.qg.ScoredIQR;
import com.ibm.smarts.question.generator.api.QuestionContext;
import com.ibm.smarts.question.generator.internal.containers.ScoredColumnInfo;
import com.ibm.smarts.question.generator.provider.IQuestionGeneratorProvider;
import com.ibm.smarts.question.generator.provider.QuestionGeneratorCaProvider;
import com.ibm.smarts.question.generator.util.QuestionGeneratorUtility;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.schema.util.SmartsUtil;

import java.security.ProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplatedQuestionStrategy implements QGStrategy {

    private Logger LOGGER = LoggerFactory.getLogger(TemplatedQuestionStrategy.class);

    // The maximum number of interesting fields to consider.
    private final static int MAX_INTERESTING_FIELDS = 10;

    // Columns with a score less than this will be ignored
    private final static float MIN_INTERESTING_FIELD_SCORE = 0.2f;

    // Constrains the number of questions generated per object column.
    // This is to prevent the questions from being repetitive.
    private final static int MAX_OBJECT_QUESTIONS = 1;

    private QuestionContext questionContext;

    public TemplatedQuestionStrategy(QuestionContext questionContext) {
        this.questionContext = questionContext;
    }

    @Override
    public List<ScoredIQR> generateScoredIQR() {
        QuestionGeneratorCaProvider provider = new QuestionGeneratorCaProvider(questionContext.getRequestContext());
        provider.setInterestingFieldsRecommender(questionContext.getInterestingFieldsRecommender());
        provider.setPersistenceProvider(questionContext.getPersistenceProvider());
        return generateScoredIQR(provider);
    }

    /**
     * This method generates questions based on a set of predefined question templates.
     * A question template lists a set of columns and the types of question to be formed for those columns.
     * Currently, there are four question templates that are applied to each SmartsModule:
     * 1) which - "WHICH <MEASURE> column with which <ENTITY>"
     * 2) compare - "COMPARE <MEASURE 1> to <MEASURE 2> by <ENTITY>"
     * 3) what - "WHAT is influencing <MEASURE>"
     * 4) do - "DO <PLANNED> and <ACTUAL> columns match"
     */
    public List<ScoredIQR> generateScoredIQR(IQuestionGeneratorProvider provider) {
        try {
            String moduleId = questionContext.getSmartsModuleId();
            SmartsModule smartsModule = provider.getSmartsModuleByModuleId(moduleId);
            // A module that cannot be found gives an empty list, not an error for the caller.
            if (smartsModule == null) {
                LOGGER.error("Smarts module could not be fetched for moduleId: {}", moduleId);
                return Collections.emptyList();
            }

            List<ScoredIQR> scoredIQRList = new ArrayList<>();

            // Step 1. Find focus columns (measures) - identified as interesting fields by recommender.
            List<ScoredColumnInfo> focusColumns = findFocusColumns(smartsModule, MAX_INTERESTING_FIELDS, provider);

            // Find entities in the smartsModule.
            List<ScoredColumnInfo> entities = findAllEntities(smartsModule);

            // Set of default Aggregate Modifiers on the question
            // Currently, these are set to "Top 10"
            Modifier modifier = new Modifier("top", Order.DESC, "10", false);

            // Removed excluded columns from the focusColumns and entities
            focusColumns = focusColumns.stream()
                    .filter(fc -> !questionContext.getExcludedColumnIds().contains(fc.getColumnInfo().getIdForExpression()))
                    .collect(Collectors.toList());
            entities = entities.stream()
                    .filter(e -> !questionContext.getExcludedColumnIds().contains(e.getColumnInfo().getIdForExpression()))
                    .collect(Collectors.toList());

            // Step 2.Generate WHICH questions - "WHICH <MEASURE> column with which <ENTITY>"
            scoredIQRList.addAll(generateWhichQuestionsWithModifier(focusColumns, modifier));

            // Step 3: Generate WHAT questions - "WHAT is influencing <MEASURE>"
            scoredIQRList.addAll(generateInfluencerQuestions(focusColumns));

            // Step 4. Generate "COMPARE" questions
            scoredIQRList.addAll(generateCompareQuestions(focusColumns, entities));

            // Step 5: Generate "DO" questions
            scoredIQRList.addAll(generateKPIQuestions(smartsModule));

            return scoredIQRList;
        }
        catch(ProviderException e) {
            LOGGER.error("Scored IQR generation Failed.", e);
            return Collections.emptyList();
        }
    }

    private List<ScoredIQR> generateWhichQuestionsWithModifier(List<ScoredColumnInfo> focusColumns, Modifier modifier) {

        List<ScoredIQR> scoredIQRList = new ArrayList<>();
        long startTime = System.currentTimeMillis();

        // For each focus col (measure), create questions with up to MAX_OBJECT_QUESTIONS
        // of its related entities that have not been used yet.
        Set<String> observed = new HashSet<>();
        Set<String> includedColumnIds = questionContext.getIncludedColumnIds();
        // Filtered By Excluded columns at the input level
        Set<String> excludedColumnIds = questionContext.getExcludedColumnIds();

        for (ScoredColumnInfo object : focusColumns) {
            // Find a measure
            String objColumnId = object.getColumnInfo().getIdForExpression();
            ColumnInfo objectColumnInfo = object.getColumnInfo();
            if (QuestionGeneratorUtility.isMeasure(objectColumnInfo)) {
                // An empty included set means there is no restriction.
                boolean measureIncluded = includedColumnIds.isEmpty() || includedColumnIds.contains(objColumnId);
                // generate the which question with the given measure (i.e. object) and one of its highly related entities (i.e. subject).
                Column objCol = new Column(objColumnId, object.getDatasetId(), questionContext.getSmartsModuleId(), true);
                objCol.setModifier(modifier);
                objCol.setType(ColumnType.MEASURE);
                objCol.setPrettyName(QuestionGeneratorUtility.getPrettyText(objectColumnInfo));

                List<ScoredColumnInfo> relatedEntities = object.getRelatedColumns();
                //Only look at unique entities that are not excluded
                List<ScoredColumnInfo> unobserved = relatedEntities.stream()
                        .filter(e -> !excludedColumnIds.contains(e.getColumnInfo().getIdForExpression())
                                && !observed.contains(e.getColumnInfo().getName()))
                        .collect(Collectors.toList());

                Iterator<ScoredColumnInfo> iter = unobserved.iterator();
                int count = 0;
                // Caps the WHICH list at the limit for WHICH. The map lookup unboxes the value, so
                // a missing WHICH entry throws NullPointerException. That is not a
                // ProviderException, so the caller does not catch it.
                while (iter.hasNext() && count < MAX_OBJECT_QUESTIONS && scoredIQRList.size() <
                        questionContext.getQuestionTypeLimitsMap().get(QuestionType.WHICH)) {
                    ScoredColumnInfo subj = iter.next();
                    ColumnInfo subjColumnInfo = subj.getColumnInfo();
                    boolean entityIncluded = includedColumnIds.isEmpty() || includedColumnIds.contains(subjColumnInfo.getIdForExpression());
                    // A pair is kept when either side is included. An included measure can pair
                    // with any entity, and an included entity can pair with any measure. An empty
                    // included set admits every pair.
                    if (measureIncluded || entityIncluded) {
                        // add measure to the list
                        List<Column> columns = new ArrayList<>();
                        columns.add(objCol);

                        // add the entity to the observed set (so that it's not included again in another question)
                        observed.add(subjColumnInfo.getName());

                        // add the entity to the list
                        Column subjCol = new Column(subjColumnInfo.getIdForExpression(), subj.getDatasetId(), questionContext.getSmartsModuleId(), true);
                        subjCol.setType(ColumnType.ENTITY);
                        subjCol.setPrettyName(QuestionGeneratorUtility.getPrettyText(subjColumnInfo));
                        columns.add(subjCol);

                        // create the IQR object
                        IQR iqr = new IQR(QuestionType.WHICH, QuestionIntent.SHOW, columns);
                        ScoredIQR scoredIQR = new ScoredIQR(iqr, 1.0f);
                        scoredIQRList.add(scoredIQR);
                        count++;
                    }
                }
            }
            // Stops looking at further measures once the WHICH limit is reached. It tests for
            // equality, which works because the loop condition never lets the size go past the
            // limit.
            if (scoredIQRList.size() == questionContext.getQuestionTypeLimitsMap().get(QuestionType.WHICH)){
                break;
            }
        }
        LOGGER.debug("Generated [{}] which questions in {}ms", scoredIQRList.size(),
                System.currentTimeMillis() - startTime);
        return scoredIQRList;
    }

    private List<ScoredIQR> generateCompareQuestions(List<ScoredColumnInfo> focusColumns,
                                                     List<ScoredColumnInfo> entities) {

        List<ScoredIQR> scoredIQRList = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        Set<String> includedColumnIds = questionContext.getIncludedColumnIds();

        for (ScoredColumnInfo entity : entities) {

            ColumnInfo entityColumnInfo = entity.getColumnInfo();
            boolean entityIncluded = includedColumnIds.isEmpty() || includedColumnIds.contains(entityColumnInfo.getIdForExpression());

            // Find measures that are related to the entity.
            List<ScoredColumnInfo> entityRelatedMeasures = findEntityRelatedMeasures(entity, focusColumns);
            List<ScoredColumnInfo> filteredMeasures = new ArrayList<>();
            for (ScoredColumnInfo measure : entityRelatedMeasures) {
                String columnId = measure.getColumnInfo().getIdForExpression();
                if (includedColumnIds.isEmpty() || includedColumnIds.contains(columnId)) {
                    // Keeps at most the first two included measures, in focus-column order.
                    if (filteredMeasures.size() < 2) {
                        filteredMeasures.add(measure);
                    }
                }
            }
            // Computed before the fill step below, so it is true only if the included columns
            // themselves supplied a measure.
            boolean measureIncluded = filteredMeasures.size() > 0;
            // when included columns contain less than 2 measures and we have more related measures, we pick from the related measure list
            int i = 0;
            // Tops up to two measures from the related list in its own order and skips ones
            // already chosen. If fewer than two related measures exist, no COMPARE question is
            // made for this entity.
            while (filteredMeasures.size() < 2 && i < entityRelatedMeasures.size()) {
                ScoredColumnInfo m = entityRelatedMeasures.get(i);
                if (filteredMeasures.contains(m)) {
                    i++;
                    continue;
                }
                filteredMeasures.add(m);
                i++;
            }

            // Needs exactly two measures, and either a measure or the entity has to come from the
            // included set.
            if ((filteredMeasures.size() == 2) && (measureIncluded || entityIncluded)) {

                // Create a question for the entity and the top related measures.
                List<Column> columns = new ArrayList<>();

                // Add the measures first.
                for (ScoredColumnInfo scoredInfo : filteredMeasures) {
                    ColumnInfo measureColumnInfo = scoredInfo.getColumnInfo();
                    Column m = new Column(measureColumnInfo.getIdForExpression(), scoredInfo.getDatasetId(), questionContext.getSmartsModuleId(), true);
                    m.setType(ColumnType.MEASURE);
                    m.setPrettyName(QuestionGeneratorUtility.getPrettyText(measureColumnInfo));
                    columns.add(m);
                }

                // Add the entity.
                Column e = new Column(entityColumnInfo.getIdForExpression(), entity.getDatasetId(), questionContext.getSmartsModuleId(), true);
                e.setType(ColumnType.ENTITY);
                e.setPrettyName(QuestionGeneratorUtility.getPrettyText(entityColumnInfo));
                columns.add(e);

                // Create the question.
                IQR iqr = new IQR(QuestionType.COMPARE, QuestionIntent.SHOW, columns);
                ScoredIQR scoredIQR = new ScoredIQR(iqr, 0.5f);
                //Add question
                if (scoredIQRList.size() >= questionContext.getQuestionTypeLimitsMap().get(QuestionType.COMPARE)) {
                    break;
                }
                scoredIQRList.add(scoredIQR);
            }
        }
        LOGGER.debug("Generated [{}] compare questions in {}ms", scoredIQRList.size(),
                System.currentTimeMillis() - startTime);
        return scoredIQRList;
    }


    /*
    We will include some "WHAT is influencing X" sentences, with the focus columns (very interesting measures).
    This will provide answers like "here is a list of features that influence the measure.", ranked by importance.
     */
    private List<ScoredIQR> generateInfluencerQuestions(List<ScoredColumnInfo> focusColumns) {
        List<ScoredIQR> scoredIQRList = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        Set<String> includedColumnIds = questionContext.getIncludedColumnIds();
        // With an included set, only included measures get WHAT questions. Nothing is filled in
        // from the other focus columns.
        if (!includedColumnIds.isEmpty()) {
            focusColumns = focusColumns.stream()
                    .filter(fc -> includedColumnIds.contains(fc.getColumnInfo().getIdForExpression())).collect(Collectors.toList());
        }
        for (ScoredColumnInfo object : focusColumns) {
            // Find a measure
            String objColumnId = object.getColumnInfo().getIdForExpression();
            ColumnInfo objectColumnInfo = object.getColumnInfo();
            if (QuestionGeneratorUtility.isMeasure(objectColumnInfo)) {
                // generate the influence question with the given measure (i.e. object)
                List<Column> columns = new ArrayList<>();
                // add measure to the list
                Column objCol = new Column(objColumnId, object.getDatasetId(), questionContext.getSmartsModuleId(), true);
                objCol.setType(ColumnType.MEASURE);
                objCol.setPrettyName(QuestionGeneratorUtility.getPrettyText(objectColumnInfo));
                columns.add(objCol);
                IQR iqr = new IQR(QuestionType.WHAT, QuestionIntent.SHOW_INFLUENCER, columns);
                ScoredIQR scoredIQR = new ScoredIQR(iqr, 0.25f);
                // Stops at the WHAT limit. Columns that are not measures never count toward it.
                if (scoredIQRList.size() >= questionContext.getQuestionTypeLimitsMap().get(QuestionType.WHAT)) {
                    break;
                }
                scoredIQRList.add(scoredIQR);
            }
        }
        LOGGER.debug("Generated [{}] influencer questions in {}ms", scoredIQRList.size(),
                System.currentTimeMillis() - startTime);
        return scoredIQRList;
    }

    // Generates planned vs. actual questions from KPI logical groups, keeping the highest scored ones.
    private List<ScoredIQR> generateKPIQuestions(SmartsModule smartsModule){
        List<ScoredIQR> scoredIQRList = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        //Generate planned vs. actual questions at the top level of SmartsModule
        scoredIQRList.addAll(scoredIQRsFromLogicalGroups(smartsModule, smartsModule.getLogicalGroups()));
        //Generate them for each dataset
        smartsModule.getDatasets()
                .forEach(ds -> scoredIQRList.addAll(scoredIQRsFromLogicalGroups(smartsModule, ds.getLogicalGroups())));
        LOGGER.debug("Generated [{}] KPI questions in {}ms", scoredIQRList.size(),
                System.currentTimeMillis() - startTime);
        // Top-level and per-dataset groups are pooled and sorted by score, highest first, before
        // the DO limit is applied. The cut therefore keeps the strongest pairs from any level.
        return scoredIQRList.stream().sorted(Comparator.comparing(ScoredIQR::getScore).reversed())
                .limit(questionContext.getQuestionTypeLimitsMap().get(QuestionType.DO))
                .collect(Collectors.toList());
    }
    private List<ScoredIQR> scoredIQRsFromLogicalGroups(SmartsModule smartsModule, List<LogicalGroup> logicalGroups) {
        List<ScoredIQR> scoredIQRList = new ArrayList<>();
        Set<String> includedColumnIds = questionContext.getIncludedColumnIds();
        // Filtered By Excluded columns
        Set<String> excludedColumnIds = questionContext.getExcludedColumnIds();

        // Only KPI logical groups are used. Excluded members are dropped before choosing, so they
        // can never be planned or actual.
        logicalGroups.stream()
                .filter(QuestionGeneratorUtility::isKPILogicalGroup)
                .forEach(lg -> {
                    // The first selected member is treated as planned and the second as actual
                    List<LogicalGroup.Member> members = lg.getMember().stream()
                            .filter(m -> !excludedColumnIds.contains(m.getIdForExpression()))
                            .collect(Collectors.toList());
                    // when included columns contain less than 2 members and we have more members, we pick from the member list
                    List<LogicalGroup.Member> filteredMembers = new ArrayList<>();
                    // Holds the index of the last included member that was kept. The fill step
                    // below uses it to decide whether an extra member goes before or after it.
                    int includedIndex = 0;
                    for (int i = 0; i < members.size(); i++) {
                        LogicalGroup.Member m = members.get(i);
                        String columnId = m.getIdForExpression();
                        if (includedColumnIds.isEmpty() || includedColumnIds.contains(columnId)) {
                            if (filteredMembers.size() < 2) {
                                includedIndex = i;
                                filteredMembers.add(m);
                            }
                        }
                    }
                    // A group with no included member yields no question, even if it has two
                    // members that are not excluded.
                    if (filteredMembers.size() > 0){
                        int i = 0;
                        // Fills a one-member selection up to two while keeping file order, so
                        // planned comes before actual. A member after the last included one is
                        // appended. A member before it goes in front, and the only included member
                        // becomes actual. Only the first member not yet chosen is used, and the
                        // loop always stops after it. Two chosen members are left as they are.
                        while (filteredMembers.size() < 2 && i < members.size()) {
                            LogicalGroup.Member m = members.get(i);
                            if (filteredMembers.contains(m)) {
                                i++;
                                continue;
                            }
                            if (i > includedIndex) {
                                filteredMembers.add(m);
                            }
                            else{
                                // Arrays.asList gives a fixed-size list. Nothing is added after
                                // this line because the loop breaks right away, and the size check
                                // reads it as is.
                                filteredMembers = Arrays.asList(m, filteredMembers.get(0));
                            }
                            break;
                        }
                        // A group left with fewer than two members after filling yields no
                        // question.
                        if (filteredMembers.size() == 2) {
                            //create Question
                            LogicalGroup.Member planned = filteredMembers.get(0);
                            LogicalGroup.Member actual = filteredMembers.get(1);
                            List<Column> columns = new ArrayList<>();
                            Column plannedCol = new Column(planned.getIdForExpression(), planned.getDatasetId(),
                                    questionContext.getSmartsModuleId(), true);
                            Column actualCol = new Column(actual.getIdForExpression(), actual.getDatasetId(),
                                    questionContext.getSmartsModuleId(), true);
                            plannedCol.setType(ColumnType.PLANNED);
                            actualCol.setType(ColumnType.ACTUAL);
                            plannedCol.setPrettyName(QuestionGeneratorUtility.getPrettyText(SmartsUtil.getColumnInfo(smartsModule,
                                    planned.getDatasetId(), planned.getColumnId())));
                            actualCol.setPrettyName(QuestionGeneratorUtility.getPrettyText(SmartsUtil.getColumnInfo(smartsModule,
                                    actual.getDatasetId(), actual.getColumnId())));
                            columns.add(plannedCol);
                            columns.add(actualCol);
                            IQR iqr = new IQR(QuestionType.DO, QuestionIntent.SHOW, columns);
                            // The score is the mean confidence of the two members. For example,
                            // confidences 0.8 and 0.6 give 0.7. Only these questions get a score
                            // taken from the data, and the sort in generateKPIQuestions ranks them
                            // by it.
                            float score = (float) ((planned.getAttribute().getConfidence() + actual.getAttribute().getConfidence()) / 2.0);
                            scoredIQRList.add(new ScoredIQR(iqr, score));
                        }
                    }
                });
        return scoredIQRList;
    }

    /**
     * This method finds all entities in the SmartsModule.
     */
    private List<ScoredColumnInfo> findAllEntities(SmartsModule smartsModule) {
        List<ScoredColumnInfo> entities = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        // Every entity column of each dataset is collected, including nested columns. Score 0.0 is
        // a placeholder: entities are kept in dataset order and never ranked.
        smartsModule.getDatasets().forEach(ds -> {
            List<ScoredColumnInfo> es = SmartsModuleUtil.getFlattenedColumns(ds).stream()
                    .filter(QuestionGeneratorUtility::isEntity)
                    .map(c -> new ScoredColumnInfo(c, ds.getId(), 0.0f))
                    .collect(Collectors.toList());
            entities.addAll(es);
        });
        LOGGER.debug("Found all entities in SmartsModule [{}] in {}ms", smartsModule.getId(),
                System.currentTimeMillis() - startTime);
        return entities;
    }

    // Finds measures that are related to a given entity and are contained within the given focus columns.
    private List<ScoredColumnInfo> findEntityRelatedMeasures(ScoredColumnInfo entity, List<ScoredColumnInfo> focusColumns) {
        List<ScoredColumnInfo> entityRelatedMeasures = new ArrayList<>();
        for (ScoredColumnInfo col : focusColumns) {
            // Check if the given entity is in the related columns of the focus column.
            Optional<ScoredColumnInfo> sameEntity = col.getRelatedColumns().stream()
                    .filter(f -> f.getColumnInfo().getIdForExpression().equals(entity.getColumnInfo().getIdForExpression()))
                    .findAny();
            if (sameEntity.isPresent()) {
                entityRelatedMeasures.add(col);
            }
        }
        return entityRelatedMeasures;
    }

    /**
     * This method finds interesting fields in the SmartsModule.
     */
    private List<ScoredColumnInfo> findFocusColumns(SmartsModule smartsModule, int maxInterestingFields,
                                                    IQuestionGeneratorProvider provider) {
        long startTime = System.currentTimeMillis();
        // Fields without column info are dropped first, then fields scoring under 0.2. The limit
        // of ten applies to what is left, in the order the provider returns it.
        List<ScoredColumnInfo> interestingFields = provider.getInterestingFields(smartsModule).stream()
                .filter(f -> f.getColumnInfo() != null)
                .filter(f -> f.getScore() >= MIN_INTERESTING_FIELD_SCORE)
                .limit(maxInterestingFields)
                .collect(Collectors.toList());

        LOGGER.debug("Obtained interesting fields for SmartsModule [{}] in {}ms", smartsModule.getId(),
                System.currentTimeMillis() - startTime);

        // For each interesting field, find all related fields
        for (ScoredColumnInfo field : interestingFields) {
            ColumnInfo fieldCol = field.getColumnInfo();
            startTime = System.currentTimeMillis();
            List<ScoredColumnInfo> influencers = provider
                    .getInfluencers(smartsModule, fieldCol.getIdForExpression());
            LOGGER.debug("Obtained influencers of column [{}] in {}ms", fieldCol.getIdForExpression(),
                    System.currentTimeMillis() - startTime);
            // Influencers are added to the field's own related-column list. Calling this twice on
            // the same fields would add them again.
            if (!influencers.isEmpty()) {
                List<ScoredColumnInfo> validInfluencers = influencers.stream()
                        .filter(r -> isValidRelatedColumn(fieldCol, r.getColumnInfo()))
                        .filter(r -> !isMoreIdentifierThanEntity(r.getColumnInfo())).collect(Collectors.toList());
                field.getRelatedColumns().addAll(validInfluencers);
            }
        }
        return interestingFields;
    }

    /**
     * This method returns true if the relatedColumn is a valid related column to the column:
     * they are not both facts and the related column has no undesired concept.
     * @param column
     * @param relatedColumn
     */
    private boolean isValidRelatedColumn(ColumnInfo column, ColumnInfo relatedColumn) {
        // Exclude fact columns related to fact columns
        return !(relatedColumn.getUsage() == UsageType.FACT && column.getUsage() == UsageType.FACT)
                && !QuestionGeneratorUtility.hasUndesiredConcept(relatedColumn);
    }

    /**
     * Returns true if the column is more identifier than entity.
     */
    private static boolean isMoreIdentifierThanEntity(ColumnInfo column) {
        // Columns that are not identifiers are kept. Identifiers are dropped only when their top
        // identifier concept scores strictly higher than their top entity concept, so a tie keeps
        // the column.
        if (!QuestionGeneratorUtility.isIdentifier(column)) {
            return false;
        }
        String topIdentifierConceptIRI = QuestionGeneratorUtility.getTopIdentifierConcept(column.getSemanticInfo().getConcepts()).getIRI();
        String topEntityConceptIRI = QuestionGeneratorUtility.getTopEntityConcept(column.getSemanticInfo().getConcepts()).getIRI();
        return QuestionGeneratorUtility.getConceptScore(column, topIdentifierConceptIRI) > QuestionGeneratorUtility.getConceptScore(column, topEntityConceptIRI);
    }

}
