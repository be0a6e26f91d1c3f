package com.ibm.smarts.content.recommender.internal.pipeline.explain;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.MissingFilterParametersException;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.content.IRExplanation;
import com.ibm.smarts.content.recommender.api.content.IRExplanationItem;
import com.ibm.smarts.content.recommender.internal.ContentQueryUtil;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ExplainContext;
import com.ibm.smarts.content.recommender.internal.util.CommonUtil;
import com.ibm.smarts.content.recommender.internal.util.Pair;
import com.ibm.smarts.model.value.DoubleValue;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.UsageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Step 1 in explain flow. Get the key differences item of interest versus a comparison target,
 * based on the degree of freedom.
 */
public class KeyDifferencesStep implements IExplainStep {

    /**
     * Set per call in accept and read by the helper methods, so one instance must not process two
     * contexts at the same time.
     */
    private ContentQueryUtil contentQueryUtil = null;
    private List<IRExplanation> explanationsByComparison = null;
    private String itemOfInterest = null;

    @Override
    public void accept(ExplainContext context) {
        //for comparison includes a inclusion filter on focal field and a range 
        InclusionExclusionFilter focalFieldfilter = 
            CommonUtil.getFocalFieldFilter(context.getExplainScope().getFilters());
        if(focalFieldfilter == null){
            throw new ContentException(SmartsStatus.INAPPOPRIATE_FILTER_FOR_COMPARISON_ANALYSIS);
        }

        // The item of interest is the first value of either the filter condition or the inclusion
        // list; the condition value is cast to String.
        itemOfInterest =  focalFieldfilter.getFilterCondition() != null ? 
                            focalFieldfilter.getFilterCondition().getValues().get(0) :
                            focalFieldfilter.getInclusionValues().get(0).getDisplayValue();
        String focalFieldId = focalFieldfilter.getColumnId();

        // Only a measure target compared across a non-measure focal field is supported; a column
        // with no semantic info fails both checks.
        if(isMeasure(context, context.getExplainScope().getTargetColumnId()) && 
           isCategorical(context, focalFieldId)) {
            contentQueryUtil = new ContentQueryUtil(context.getClientManager(), 
                                                        context.getExplainScope().getQueryableAssetId(),
                                                        context.getExplainScope().getSourceType());

            //get the quartile items in the focal field other than the focal field filter and use them to add "in" clause to generate drivers
            InclusionExclusionFilter topQuartileFilter = 
                getQuartileAsInclusionFilter(context, context.getExplainScope().getTargetColumnId(), focalFieldfilter, context.getExplainScope().getQualifier());
                
           //this creates the comparison IRExplanation set up
           analyzeKeyFactors(context, context.getKeyDrivers(), topQuartileFilter, focalFieldfilter);  
        }
        else {
            throw new ContentException(SmartsStatus.MEASURE_COMPARISON_ONLY);
        }      
    }

    /**
     * Iterate through all the key factors, and doing query on top quartile and member of interest to generate differences
     * @param context Current explain context
     * @param keyFactors Factors that are related to the target column
     * @param topQuartileFilter filter selecting the comparison group
     * @param memberOfInterest member of interest
     * 
     **/
    private void analyzeKeyFactors(ExplainContext context, List<String> keyFactors, InclusionExclusionFilter topQuartileFilter, InclusionExclusionFilter memberOfInterest) {
        // make list of columns for factors
        List<ColumnInfo> aggregatedMeasures = keyFactors.stream().map(k -> context.getIndexedSM().getColumnInfo(k))
                                                                    .collect(Collectors.toList());
        // aggregate every factor by average
        for (ColumnInfo ci : aggregatedMeasures) {
            // Changes the shared column info in the index, so later users of these columns also
            // see AVERAGE as their default.
            ci.getSemanticInfo().setDefaultAggregation(AggregationType.AVERAGE);
        }
        Map<String, String> keyFactorValueMap = contentQueryUtil.getMeasuresByInclusion(aggregatedMeasures, topQuartileFilter);
        Map<String, String> memberValueMap = contentQueryUtil.getMeasuresByInclusion(aggregatedMeasures, memberOfInterest);
        // Factors missing from either query result are dropped, so an explanation always has both
        // a member value and a comparison value.
        for(Map.Entry entry: keyFactorValueMap.entrySet()) {
            if(memberValueMap.containsKey(entry.getKey())) {
                addResultingComparison(context, memberValueMap.get(entry.getKey()), keyFactorValueMap.get(entry.getKey()), 
                                        (String) entry.getKey(), memberOfInterest, topQuartileFilter);
            }
        }
    }

   /**
    * Builds one comparison explanation with the member's average first and the quartile group's
    * average second, both parsed as doubles.
    */
   private void addResultingComparison(ExplainContext context, String memberValue, String comparisonValue, String columnId, BaseFilter memberFilter, BaseFilter quartileFilter ) {
        //ColumnInfo for pretty name
        ColumnInfo ci = context.getIndexedSM().getColumnInfo(columnId);
        //add member explanation item
        List<BaseFilter> myFilterList = new ArrayList<>();
        myFilterList.add(memberFilter);
        List<BaseFilter> quartileFilterList =  new ArrayList<>();
        quartileFilterList.add(quartileFilter);
        IRExplanationItem myValue = 
                new IRExplanationItem(ci.getPrettyName(), myFilterList, AggregationType.AVERAGE, new DoubleValue(Double.parseDouble(memberValue))); 
        // add quartile explanation item
        IRExplanationItem quartileValue = 
                new IRExplanationItem(ci.getPrettyName(), quartileFilterList, AggregationType.AVERAGE, new DoubleValue(Double.parseDouble(comparisonValue)));

        List<IRExplanationItem> items = new ArrayList<>();
        items.add(myValue);
        items.add(quartileValue);                            
        
        IRExplanation explanation = new IRExplanation(ci.getPrettyName(), ExplanationType.COMPARISON, items, 1.0);
        context.getComparisons().add(explanation);
    }

    /**
     * Get quartiles of values on the provided column and convert the selected one to an inclusion exclusion filter
     * @param context context
     * @param targetMeasureColumnId measure colum id
     * @param focalFilter the category to compare of
     * @param qualifier for selecting top/bottom quartile
     * @return an IEF for the selected quartile values on the focal column
     */
    private InclusionExclusionFilter getQuartileAsInclusionFilter(ExplainContext context, String targetMeasureColumnId, InclusionExclusionFilter focalFilter, QualifierType qualifier){
               //get quartile
               List<Pair<String, String>> topQuartile = new ArrayList<>();
               List<Pair<String, String>> bottomQuartile = new ArrayList<>();
               List<Pair<String, String>> middle = new ArrayList<>();
               ColumnInfo aggregatedMeasure = context.getIndexedSM().getColumnInfo(targetMeasureColumnId);
               contentQueryUtil.getTopAndBottomQuartile(aggregatedMeasure, focalFilter.getColumnId(), topQuartile, bottomQuartile, middle);
               // Both quartiles must be non-empty whichever qualifier is used, otherwise the query
               // gave no comparison basis.
               if (topQuartile.isEmpty() || bottomQuartile.isEmpty()) {
                    throw new ContentException(SmartsStatus.QUARTILE_ERROR);
               }
               List<InclusionExclusionFilter.DataValue> quartileDataValues = new ArrayList<>();
               boolean firstIteration = true;
               // For LOW, top quartile items are taken in order until the item of interest is
               // reached; if it is the very first item nothing ranks above it and the call fails.
               if (qualifier.equals(QualifierType.LOW)){                    
                    for(Pair<String, String> item : topQuartile) {
                        // Matches by substring, so an item whose label contains the item of
                        // interest also stops the scan.
                        if (item.getLeft().contains(itemOfInterest)){
                            if (firstIteration) {
                                throw new ContentException(SmartsStatus.NO_COMPARISON_BASIS);
                            }
                            break;
                        }
                        firstIteration = false;
                        InclusionExclusionFilter.DataValue dv = new InclusionExclusionFilter.DataValue(item.getLeft(), item.getRight());
                        quartileDataValues.add(dv);
                    }
                }
                else if (qualifier.equals(QualifierType.HIGH)){
                    // For HIGH, the bottom quartile is walked from its end so the nearest items
                    // are taken first, stopping at the item of interest.
                    for(int bottomIdx =  bottomQuartile.size() - 1; bottomIdx >= 0; bottomIdx--) {                    
                        Pair<String, String> item = bottomQuartile.get(bottomIdx);
                        if (item.getLeft().contains(itemOfInterest)){
                            if (firstIteration) {
                                throw new ContentException(SmartsStatus.NO_COMPARISON_BASIS);
                            }
                            break;
                        }
                        firstIteration = false;
                        InclusionExclusionFilter.DataValue dv = new InclusionExclusionFilter.DataValue(item.getLeft(), item.getRight());
                        quartileDataValues.add(dv);
                    }
                }
                else {
                    // GOOD, BAD and the trend qualifiers are rejected here; only HIGH and LOW are
                    // handled.
                    throw new ContentException(SmartsStatus.UNSUPPORTED_QUALIFIER);
                }
                InclusionExclusionFilter inclusionfilter;
                    try {
                        inclusionfilter = new InclusionExclusionFilter(focalFilter.getColumnId(),  quartileDataValues, null, null);
                    } catch (MissingFilterParametersException e) {
                        throw new ContentException(SmartsStatus.INAPPOPRIATE_FILTER_FOR_COMPARISON_ANALYSIS);
                    } 
                return inclusionfilter;
    }

    /**
     * Wheter a column is considered a measure
     * @param context current explain context
     * @param columnId column to check
     * @return true if the column is a fact
     */
    private boolean isMeasure(ExplainContext context, String columnId) {
        ColumnInfo columnInfo = context.getIndexedSM().getColumnInfo(columnId);
        if(columnInfo != null && columnInfo.getSemanticInfo() != null) {
            return columnInfo.getSemanticInfo().getUsage().equals(UsageType.FACT);
        }
        else {
            return false;
        }
    }

    /**
     * Any usage other than FACT counts as categorical.
     */
    private boolean isCategorical(ExplainContext context, String columnId) {
        ColumnInfo columnInfo = context.getIndexedSM().getColumnInfo(columnId);
        if(columnInfo != null && columnInfo.getSemanticInfo() != null) {
            return !columnInfo.getSemanticInfo().getUsage().equals(UsageType.FACT);
        }
        else {
            return false;
        }
    }

}
