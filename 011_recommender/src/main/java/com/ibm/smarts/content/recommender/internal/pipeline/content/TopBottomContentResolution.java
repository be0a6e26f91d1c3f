package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.MissingFilterParametersException;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilteringMethod;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.internal.ContentQueryUtil;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.content.recommender.internal.util.Pair;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Step 1 in content generation when doing topic analysis. It queries the data source to obtain the top items from filtering etc. and
 * stores it for latter scope generation.
 */
public class TopBottomContentResolution implements IContentStep{

    /** Arbitrary cap on the number of items requested. */
    private static final int MAXIMUM_DOMAIN_SIZE = 3;
    private final TopicScope primary;

    public TopBottomContentResolution(TopicScope topBottomFilteredTopic) {
        this.primary = topBottomFilteredTopic;
    }

    @Override
    public void accept(ContentsContext context) {
        // The asset id is required to build the query utility, so all three checks must pass
        // before any query is made.
        if (context == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT);
        }
        if (context.getScope() == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
        }
        if (context.getScope().getQueryableAssetId() == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
        }

        List<InclusionExclusionFilter> queriedValues = getQueriedValues(context);
        // Appends rather than replaces, so running this step twice on one context duplicates the
        // filters.
        context.getTopBottomInclusionFilters().addAll(queriedValues);
    }

    /**
     * List all queried values from this topic.
     * @param context {@link ContentsContext}
     * @return A list of IEF, each holding exactly one data value.
     */
    private List<InclusionExclusionFilter> getQueriedValues(ContentsContext context) {
        ContentQueryUtil util = new ContentQueryUtil(context.getClientManager(), context.getScope().getQueryableAssetId(), context.getScope().getSourceType());
        TopBottomFilter topBottomfilter = this.primary.getFilter();
        // May be null when the by-column matches no topic and is not in the index; the query
        // utility then receives a null measure.
        Pair<String,AggregationType> aggregatedMeasure = getAggregatedMeasure(context, topBottomfilter.getByColumn());       
        // Used without a null check below for the pretty name, so the primary topic id must exist
        // in the index.
        ColumnInfo categorical = context.getIndexedSM().getColumnInfo(this.primary.getId());
        Value distinctCountValue = StatisticsUtil.getStatisticValue(categorical, StatisticType.DISTINCT_COUNT);

        // implement domain size heuristics so we request at just very least that for this value (and for modeling as well later on)
        int domainSize = Math.min(topBottomfilter.getDomainSize(), MAXIMUM_DOMAIN_SIZE);
        // if filter method is by percentage, we can use the distinct count
        // if the derived number is positive but below the arbitrary maximum, then use the filter's domain size instead
        if(distinctCountValue != null && topBottomfilter.getMethod() == TopBottomFilteringMethod.PERCENTAGE){
            // Integer division truncates toward zero, so a 10 percent filter over 25 distinct
            // values gives 250 / 100 = 2 items, and anything under 10 values gives 0.
            int percentageDomainSize = (topBottomfilter.getDomainSize() * distinctCountValue.intValue() / 100);

            // A result of 0 or less keeps the capped domain size, so a small column still requests
            // at least min(domainSize, 3) items.
            if(percentageDomainSize > 0) {
                // override domain size with percentage value
                if(percentageDomainSize < MAXIMUM_DOMAIN_SIZE) {
                    // This replaces the cap with the filter's own domain size, which can be larger
                    // than MAXIMUM_DOMAIN_SIZE; for example domainSize 10 over 25 distinct values
                    // gives 2 (below 3), so 10 is requested.
                    domainSize = topBottomfilter.getDomainSize();
                }
            }
        }

        List<Pair<String, String>> dataValuePairs = util.getQueriedValuesFromFilters(context.getScope().getFilters(), aggregatedMeasure, this.primary.getId(), topBottomfilter, domainSize);
        List<InclusionExclusionFilter.DataValue> dataValues = makeDataValueFromPairs(dataValuePairs);
        List<InclusionExclusionFilter> iefs = new ArrayList<>();
        
        // One filter per value, so each queried item can later form its own scope rather than one
        // combined inclusion filter.
        for ( InclusionExclusionFilter.DataValue dataValue : dataValues){
            List<InclusionExclusionFilter.DataValue> values = new ArrayList<>();
            values.add(dataValue);
            try {
                InclusionExclusionFilter inclusionExclusionFilter = new InclusionExclusionFilter(
                                                                            this.primary.getId(), 
                                                                            null, 
                                                                            categorical.getPrettyName(), 
                                                                            values, 
                                                                            null, null, false);
                iefs.add(inclusionExclusionFilter);
            } catch (MissingFilterParametersException mfpe) {
                throw new ContentException(SmartsStatus.UNABLE_TO_GET_TOP_BOTTOM);
            }

        }

        return iefs;
    }

    /**
     * Obtain the proper measure, from the primary topic, a secondary topic or the index for top/bottom filtering.
     * @param context session context
     * @param byColumn column derived from the filter's by column
     * @return A pair, left - measure is the ID and right - the aggregation type.
     */
    private Pair<String,AggregationType> getAggregatedMeasure(ContentsContext context, String byColumn) {
        Pair<String,AggregationType> measureAggregation = null;
        
        // Precedence is primary topic, then secondary topics, then the index default aggregation;
        // a later source is used only when an earlier one found nothing.
        if(context.getScope().getPrimaryTopic().isPresent()){
            TopicScope primaryTopic = context.getScope().getPrimaryTopic().get();
            //check if primary topic is the measure we are looking for
            if (primaryTopic.getId().equals(byColumn))
                measureAggregation = new Pair<>(byColumn, primaryTopic.getAggregationType());
        }

        // if no measure yet, look up secondary topics
        if(measureAggregation == null && !context.getScope().getSecondaryTopics().isEmpty()){
            List<TopicScope> secondaryTopics = context.getScope().getSecondaryTopics();

            // No break, so if several secondary topics share the id the last one's aggregation
            // wins.
            for(TopicScope secondaryTopic : secondaryTopics){
                if (secondaryTopic.getId().equals(byColumn)){
                    measureAggregation = new Pair<>(byColumn, secondaryTopic.getAggregationType());
                }
            }
        }

        // if still no measure, look up index
        ColumnInfo aggregatedMeasure = context.getIndexedSM().getColumnInfo(byColumn);
        // The index is always looked up, even when a topic already supplied the aggregation.
        if(measureAggregation == null && aggregatedMeasure != null){
            measureAggregation = new Pair<>(byColumn, aggregatedMeasure.getDefaultAggregation());
        }

        return measureAggregation;
    }

    /**
     * Just converts pair to DataValue. This allows to completely abstract away the 
     * data object. ContentQueryUTil will just return a pair instead.
     * @param dataValuePairs a list of {@link Pair}
     * @return A list of {@link com.ibm.smarts.common.modifiers.InclusionExclusionFilter.DataValue}
     */
    private List<InclusionExclusionFilter.DataValue> makeDataValueFromPairs(List<Pair<String, String>> dataValuePairs) {
        List<InclusionExclusionFilter.DataValue> dataValueList = new ArrayList<>();
        for(Pair<String,String> dvp : dataValuePairs){
            dataValueList.add(new InclusionExclusionFilter.DataValue(dvp.getLeft(),dvp.getRight()));
        }
        return dataValueList;
    }

}
