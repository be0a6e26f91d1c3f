/*
 * Scores an entity against the Year concept from the time values NLP attached to its phrase
 * entities. For each time value only the part before the first dash is used, and if the entity
 * text contains that part, one minus its edit distance from the entity text is stored under Year
 * in the highest-concept-score map.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TimeEntity;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles time information(i.e. 2000, 1993 etc..) NLU return values in start-end format, at this moment we grab start value and ignore end value
 */
public class TimeAnnotator implements IAnnotator {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeAnnotator.class);
    private SearchContext searchContext;
    private static final String DASH = "-";
    private static final String YEAR_CONCEPT = "Year";

    public TimeAnnotator(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    @Override
    public void accept(NLUEntityContext entityContext) {
        PhraseInfo phraseInfo = entityContext.getNluPhraseInfo();
        if (phraseInfo == null) {
            return;
        }

        //handles time
        phraseInfo.getEntities().stream().filter(Objects::nonNull).forEach(((mentionEntity) -> {
            TimeEntity te = mentionEntity.getTimeEntity();
            if (te != null && StringUtils.isNotBlank(mentionEntity.getTimeEntity().getValue())){
                // For a value 2000-2001 the split gives 2000; a value with no dash is used whole.
                String[] values = te.getValue().split(DASH);
                String yearValue = values[0];
                if (entityContext.getNluEntity().getText().contains(yearValue)) {
                    String entityText = entityContext.getNluEntity().getText();
                    Float normalizedScore = 1 - SemanticSearchHelper.findEditDistance(entityText, yearValue);
                    // put overwrites rather than keeping a maximum, so with several time entities
                    // the last matching one sets the Year score.
                    entityContext.getHighestConceptScoreMap().put(YEAR_CONCEPT, normalizedScore);
                }
            }
        }));
    }
}
