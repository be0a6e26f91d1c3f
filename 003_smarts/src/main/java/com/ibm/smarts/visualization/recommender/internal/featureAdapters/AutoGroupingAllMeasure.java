package com.ibm.smarts.visualization.recommender.internal.featureAdapters;

import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.charts.Numeric;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.AutoGrouping;

import java.util.List;
import java.util.Optional;

/**
 * add a category copy with auto grouping of the primary measure when all columns are measure:
 * conditions:
 *  no column comes from a dimensional data set
 *  there are more than 1 column
 *  all columns are measure
 */
public class AutoGroupingAllMeasure implements FeatureAdapter {
    /**
     * Number of groups given to the AutoGrouping of the added category copy.
     */
    private final int AUTO_GROUPING_DEFAULT_SIZE = 10;
    @Override
    public List<List<ExtractedFeatureSet>> apply(List<List<ExtractedFeatureSet>> features) {
        //any dimensional column
        if (features.stream().anyMatch(fl -> fl.stream().anyMatch(f -> f.getColumn().getDataSet().isDimensional())))
            return features;

        // Checked after the dimensional test, so a single column from a dimensional data set also
        // returns unchanged.
        if (features.size()<=1) //at least two columns
            return features;

        //all measure
        if (!features.stream().allMatch(l -> l.stream().allMatch(f -> f.getFeatureType().equals(BasicType.MEASURE))))
            return features;

        //get primary
        Optional<List<ExtractedFeatureSet>> primary = features.stream().filter(l -> l.get(0).getColumn().isPrimary()).findFirst();
        // The first column list flagged primary wins; without one, the first column list is used.
        List<ExtractedFeatureSet> primaryFeatures;
        if (primary.isPresent())
            primaryFeatures = primary.get();
        else
            primaryFeatures = features.get(0);

        //get primary measure, add an auto grouping category copy of it
        Optional<ExtractedFeatureSet> feature = primaryFeatures.stream().filter(f -> f.getConcept().equals("NONE")).findFirst();
        // The copy is appended to the list it was taken from, so that column keeps its measure
        // features and gains a category feature.
        if (feature.isPresent())
            primaryFeatures.add(convert(feature.get()));
        else
            primaryFeatures.add(convert(primaryFeatures.get(0)));

        return features;
    }

    /**
     * Builds a new feature set from the measure so the original keeps its measure type; the copy
     * becomes a moderate, non numeric category grouped into AUTO_GROUPING_DEFAULT_SIZE groups.
     */
    private ExtractedFeatureSet convert(ExtractedFeatureSet measure) {
        ExtractedFeatureSet category = new ExtractedFeatureSet(measure);
        category.setType(BasicType.CATEGORY);
        category.setQuantity(Quantity.MODERATE); //assume auto grouping
        category.setNumeric(Numeric.NONE);
        category.setConcept("NONE");
        category.setGrouping(new AutoGrouping(AUTO_GROUPING_DEFAULT_SIZE));
        return category;
    }
}
