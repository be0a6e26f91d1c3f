/*
 * Produces one comparison card per invertible filter of the input content, each card being the
 * input with just that one filter replaced by its negation. accept rejects a null context, then
 * process walks the global filters first and then the filters of each combination. invertFilter
 * picks the negate method that matches the filter's type and returns null for any other type, so
 * those filters yield no card. Each card is passed to the context's addToResult with a fixed score
 * and the INVERT_FILTER label.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.compare;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.CompositeFilter;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.NumericFilter;
import com.ibm.smarts.common.modifiers.NumericRangeFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.CompareCardLabel;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ComparisonContext;

import java.util.List;

/**
 * Given an input insight card, create a new insight card for each filter,
 * with that filter inverted.
 *
 */
public class InvertFilter implements ICompareStep {
    /**
     * Score set on every card from this step, so inverted-filter cards outrank the 0.8 cards from
     * RecommendFilter.
     */
    private static final double INVERT_FILTER_CONFIDANCE = 1.0;

    @Override
    public void accept(ComparisonContext context) {
        // A null context fails with MISSING_CONTEXT status instead of a NullPointerException
        // further down.
        if (context == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT);
        }
        process(context);
    }

    private void process(ComparisonContext context) {
        IRContent inputContent = context.getInputIRContent();
        // Each global filter is inverted on its own: two global filters give two cards, each with
        // one filter negated and the other left as it was.
        inputContent.getGlobalFilters()
            .forEach(srcFilter -> processGlobalFilter(context, inputContent, srcFilter));
        inputContent.getCombinations().forEach(combination ->
            combination.getFilters().forEach(f ->
                processFilterInCombination(context, inputContent, combination, f)));
    }

    private void processGlobalFilter(ComparisonContext context, IRContent inputContent, BaseFilter srcFilter) {
        BaseFilter invertedFilter = invertFilter(srcFilter);
        // Types not listed in invertFilter give null and are skipped without a card.
        if (invertedFilter == null) {
            return; // filter not handled
        }
        IRContent deltaContent = new IRContent(inputContent);
        // replaceFilter drops any filter with the same filter id and appends the inverted one, so
        // it ends up last in the list.
        List<BaseFilter> deltaFilters = ComparisonUtils.replaceFilter(deltaContent.getGlobalFilters(), invertedFilter);
        deltaContent.setGlobalFilters(deltaFilters);
        deltaContent.setScore(INVERT_FILTER_CONFIDANCE);
        deltaContent.setDetails(CompareCardLabel.INVERT_FILTER.name());
        context.addToResult(deltaContent);
    }

    private void processFilterInCombination(
        ComparisonContext context,
        IRContent inputContent,
        IRCombination combination,
        BaseFilter srcFilter) {
        BaseFilter invertedFilter = invertFilter(srcFilter);
        if (invertedFilter == null) {
            return; // filter not handled
        }
        // Only the combination that holds the filter is rebuilt; the other combinations of the new
        // content are left unchanged.
        IRCombination deltaCombination = new IRCombination(combination);
        List<BaseFilter> deltaFilters = ComparisonUtils.replaceFilter(deltaCombination.getFilters(), invertedFilter);
        deltaCombination.setFilters(deltaFilters);

        IRContent deltaContent = new IRContent(inputContent);
        // The old combination is taken out and the altered one appended, so in the new card the
        // changed combination sits at the end of the list.
        deltaContent.getCombinations().remove(combination);
        deltaContent.getCombinations().add(deltaCombination);
        deltaContent.setScore(INVERT_FILTER_CONFIDANCE);
        deltaContent.setDetails(CompareCardLabel.INVERT_FILTER.name());
        context.addToResult(deltaContent);
    }

    /**
     * Dispatches on the filter's type to that type's own negate method.
     */
    private static BaseFilter invertFilter(BaseFilter srcFilter) {
        switch (srcFilter.getType()) {
            case INCLUSION_EXCLUSION:
                return InclusionExclusionFilter.negate((InclusionExclusionFilter) srcFilter);
            case NUMERIC:
                return NumericFilter.negate((NumericFilter) srcFilter);
            case COMPOSITE:
                return CompositeFilter.negate((CompositeFilter) srcFilter);
            case TOP_BOTTOM:
                return TopBottomFilter.negate((TopBottomFilter) srcFilter);
            case NUMERICRANGE:
                return NumericRangeFilter.negate((NumericRangeFilter) srcFilter);
            default: return null;
        }
    }
}
