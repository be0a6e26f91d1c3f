/*
 * Reworks high-domain columns, meaning any list with a non-measure feature of quantity MANY, when
 * the selection also holds a fact-usage measure or dual column. A first pass sorts lists into fact
 * measures, fact duals, high-domain lists and the primary column; nothing changes without a
 * high-domain list and a fact measure or dual. A candidate measure column is then chosen. Each
 * remaining high-domain list either keeps only its measures, if it is a fact dual, or has its
 * category features given a top filter by the candidate's column. All lists are mutated in place.
 */
package com.ibm.smarts.visualization.recommender.internal.featureAdapters;

import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilterType;
import com.ibm.smarts.common.modifiers.TopBottomFilteringMethod;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * handle high domain category columns when fact measure or dual columns are present in the selection
 * a candidate measure is selected: the primary measure column if present, otherwise a measure column,
 *      or if there are no measure columns, a non primary dual column which keeps only its measures
 *
 * other high domain dual columns keep only their measures;
 * pure high domain category columns get a top filter by the candidate measure and a moderate quantity
 *
 */

public class TopBottomFilterCategoryHighDomain implements FeatureAdapter {
    private final int defaultDomainSize;
    public TopBottomFilterCategoryHighDomain(int defaultDomainSize) {
        this.defaultDomainSize = defaultDomainSize;
    }

    @Override
    public List<List<ExtractedFeatureSet>> apply(List<List<ExtractedFeatureSet>> features) {

        Set<List<ExtractedFeatureSet>> measures = new HashSet<>();
        Set<List<ExtractedFeatureSet>> duals = new HashSet<>();

        List<ExtractedFeatureSet> primary = Collections.emptyList();
        List<List<ExtractedFeatureSet>> hiDomainFeatures = new ArrayList<>();

        for (List<ExtractedFeatureSet> featureList : features) {
            // determine if a column pattern is dual, its usage is fact and the category quantity is High
            boolean isMeasure = false;
            boolean isCategory = false;
            boolean isHiDomain = false;
            // Starts true and is cleared by any feature whose column lacks semantic info or FACT
            // usage, so a list counts as fact only if every feature does.
            boolean isUsageFact = true;

            for (ExtractedFeatureSet feature : featureList) {
                if (feature.getColumn().getSemanticInfo() == null || feature.getColumn().getSemanticInfo().getUsage() == null || !feature.getColumn().getSemanticInfo().getUsage().equals(UsageType.FACT)) {
                    isUsageFact = false;
                }

                if (feature.getFeatureType().equals(BasicType.MEASURE)) {
                    isMeasure = true;
                } else {
                    isCategory = true;
                    if (feature.getQuantity().equals(Quantity.MANY)) {
                        isHiDomain = true;
                    }
                }
            }
            if (isHiDomain) {
                hiDomainFeatures.add(featureList);
            }

            // Non-fact columns enter neither set, so a non-fact dual high-domain list is treated
            // as a pure category below.
            if (isMeasure && isCategory && isUsageFact) {
                duals.add(featureList);
            }
            else if (isMeasure && isUsageFact){
                measures.add(featureList);
            }

            // If several lists report a primary column the last one wins; with none, primary stays
            // the empty list.
            if (featureList.get(0).getColumn().isPrimary())
                primary = featureList;
        }

        if (hiDomainFeatures.isEmpty())
            return features;

        if (measures.isEmpty() && duals.isEmpty()){
            return features;
        }

        List<ExtractedFeatureSet> primaryCopy = primary;
        List<ExtractedFeatureSet> candidateMeasure;

        if (measures.isEmpty()) {
            // Only duals exist here, so a non-primary dual with the smallest id is preferred, else
            // the remaining dual is the primary. It leaves the high-domain and dual sets and is
            // stripped to its measures, so it is not filtered against itself.
            Optional<List<ExtractedFeatureSet>> nonPrimaryDual = selectCandidate(duals, false, primaryCopy);
            if (nonPrimaryDual.isPresent()) {
                candidateMeasure = nonPrimaryDual.get();
            } else {
                candidateMeasure = duals.iterator().next();
            }
            hiDomainFeatures.remove(candidateMeasure);
            duals.remove(candidateMeasure);
            candidateMeasure.removeIf(f -> !f.getFeatureType().equals(BasicType.MEASURE));
        }
        else {
            // The primary measure column wins if present, otherwise the measure column whose first
            // column id sorts lowest.
            Optional<List<ExtractedFeatureSet>> primaryMeasure = selectCandidate(measures, true, primaryCopy);
            if (primaryMeasure.isPresent()) {
                candidateMeasure = primaryMeasure.get();
            } else {
                candidateMeasure = measures.iterator().next();
            }
        }

        for (List<ExtractedFeatureSet> hiDomainFeature : hiDomainFeatures) {
            // Fact duals other than the candidate keep only their measure features; every other
            // high-domain list keeps its features but has its non-measure ones converted.
            boolean isPureCategory = !duals.contains(hiDomainFeature);
            if (!isPureCategory) {
                hiDomainFeature.removeIf(f -> !f.getFeatureType().equals(BasicType.MEASURE));
            } else {
                List<ExtractedFeatureSet> hiDomainfeatures = hiDomainFeature.stream().filter(f -> !f.getFeatureType().equals(BasicType.MEASURE)).collect(Collectors.toList());
                for (ExtractedFeatureSet feature : hiDomainfeatures) {
                    // The candidate always holds at least one measure, so get(0) finds a feature
                    // whose column expression id becomes the by column.
                    convert(feature, isPureCategory, candidateMeasure.get(0).getColumn().getIdForExpression());
                }
            }
        }

        return features;
    }

    // returns the primary when preferred, otherwise the non primary candidate with the smallest column id
    private Optional<List<ExtractedFeatureSet>> selectCandidate(Set<List<ExtractedFeatureSet>> candidates, boolean preferPrimary, List<ExtractedFeatureSet> primary){
        Optional<List<ExtractedFeatureSet>> candidate = Optional.empty();

        // Non-primary lists compete by the string order of their first column id: ids "sales" then
        // "cost" leave "cost", since "sales".compareTo("cost") > 0.
        for (List<ExtractedFeatureSet> features : candidates) {
            // Equality is by list content, and with preferPrimary false the primary is skipped.
            if (features.equals(primary)) {
                if (preferPrimary)
                    return Optional.of(features);
            } else if (!candidate.isPresent() || (candidate.get().get(0).getColumnId().compareTo(features.get(0).getColumnId())>0))
                candidate = Optional.of(features);
        }
        return candidate;
    }

    private void convert(ExtractedFeatureSet hiDomain, boolean isPureCategory, String byColumn) {
        hiDomain.setQuantity(Quantity.MODERATE);
        // convert is only called with isPureCategory true, so each filter is a TOP, COUNT-method
        // filter on the feature's own column, sized defaultDomainSize and ranked by the candidate
        // column.
        hiDomain.getFilters().add(new TopBottomFilter(hiDomain.getColumnId(), "", "", TopBottomFilterType.TOP, TopBottomFilteringMethod.COUNT, isPureCategory? byColumn : null, defaultDomainSize ));
    }
}
