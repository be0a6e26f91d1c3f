package com.ibm.smarts.common.util;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.util.ColumnInfoUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Helper class for dealing with samples
 *
 */
public class SampleDataHelper {

    //check every 10 samples if there is an overlap between left and right
    private static final int PERIODIC_CHECK_OVERLAP = 10;
    //we require at least 2 different elements in the pairing to conclude on detecting an item grouping
    private static final int ITEM_GROUPING_MIN_VALUE = 2;

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private SampleDataHelper() {

    }


    /**
     * Checks for a one (from columnOne) to one (from columnTwo) association
     * this node like two columns that uniquely identify a fact: an identifier and its description
     *
     * @param columnOne
     * @param columnTwo
     * @param biDirectional whether values of columnTwo must also map to a single value of columnOne
     * @return
     */
    public static boolean haveOneOneAssociation(ColumnInfo columnOne, ColumnInfo columnTwo, boolean biDirectional) {

        if (!preCheck(columnOne, columnTwo)) {
            return false;
        }

        HashMap<String, String> correlatedVals = new HashMap<String, String>();

        Iterator<String> colOneItr = columnOne.getSamples().iterator();
        Iterator<String> colTwoItr = columnTwo.getSamples().iterator();
        while (colOneItr.hasNext() && colTwoItr.hasNext()) {
            String colOneVal = colOneItr.next();
            String colTwoVal = colTwoItr.next();
            //ignore pairs where both are null, but consider empty strings as normal data
            if (colOneVal == null && colTwoVal == null) {
                continue;
            }

            String corrValue = correlatedVals.get(colOneVal);
            if (corrValue == null) {
                //there is no value recorded yet; check if the colTwo val has not been recorded before (in that case it is not unique and we cannot have 1-1)
                if (correlatedVals.values().contains(colTwoVal) && biDirectional) {
                    return false;
                } else {
                    correlatedVals.put(colOneVal, colTwoVal);
                }
            } else {
                //there is a value, validate it is the same
                if (!corrValue.equals(colTwoVal)) {
                    return false;
                }
            }
        }

        //require at least 2 distinct values
        return correlatedVals.keySet().size() >= ITEM_GROUPING_MIN_VALUE;
    }


    /**
     * Checks whether there is a one (columnOne) to many (from columnTwo) relation
     *
     * @param columnOne
     * @param columnTwo
     * @return
     */
    public static boolean haveOneManyAssociation(ColumnInfo columnOne, ColumnInfo columnTwo) {

        if (!preCheck(columnOne, columnTwo)) {
            return false;
        }


        HashMap<String, Set<String>> correlatedValues = new HashMap<String, Set<String>>();

        // Returns true only if an early periodic check already found an overlap.
        boolean overlap = collect(columnOne, columnTwo, correlatedValues);

        //if we are not detecting an overlap in the middle of the dataset, walk over all samples to determine no overlap at the end
        if (!overlap) {
            // The last fewer-than-ten pairs are not covered by a periodic check, so the full map
            // is checked once more here.
            overlap = overlap(correlatedValues);
        }

        //an overlap between 2 instances of key ColumnOne, disqualifies that there is a 1:many connection (there is clearly a many:many)
        return !overlap;
    }

    private static boolean collect(ColumnInfo colOne, ColumnInfo colTwo, Map<String, Set<String>> correlatedValues) {
        //start building up pairs; we need a full dataset i.e. not empty to do this everything needs at least one sample
        List<String> colOneSamples = colOne.getSamples();
        Long colOneDistinct = ColumnInfoUtil.getDistinctCount(colOne);
        if (colOneDistinct == null || colOneDistinct == 0) {
            return false;
        }

        //guess on the number of elements per one... optimization for the set
        int reserverSize = colOneSamples.size() / colOneDistinct.intValue();
        reserverSize = (reserverSize > 5) ? 5 : reserverSize;
        int counter = 0;

        Iterator<String> colOneItr = colOneSamples.iterator();
        Iterator<String> colTwoItr = colTwo.getSamples().iterator();
        while (colOneItr.hasNext() && colTwoItr.hasNext()) {
            String colOneVal = colOneItr.next();
            String colTwoVal = colTwoItr.next();
            //ignore nulls, but consider empty strings as actual data
            if (colOneVal == null || colTwoVal == null) {
                continue;
            }

            Set<String> colOneCorrVals = correlatedValues.get(colOneVal);
            if (colOneCorrVals == null) {
                colOneCorrVals = new HashSet<String>(reserverSize);
                correlatedValues.put(colOneVal, colOneCorrVals);
            }
            colOneCorrVals.add(colTwoVal);

            //periodically check for overlap so we can stop early
            counter++;
            // Checks every 10 accepted pairs, since each check walks the whole map.
            if (counter == PERIODIC_CHECK_OVERLAP) {
                counter = 0;
                if (overlap(correlatedValues)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An overlap means one columnTwo value is linked to two different columnOne values, which
     * makes the relation many-to-many.
     */
    private static boolean overlap(Map<String, Set<String>> correlatedValues) {
        //for doing this the other way. start from a set of union of all values: when adding an element and ti did not get added, then there is a dual occurrence
        Set<String> union = new HashSet<String>();

        for (Entry<String, Set<String>> entry : correlatedValues.entrySet()) {
            for (String val : entry.getValue()) {
                if (!union.add(val)) {
                    //cannot add, we found an overlap
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * General precondition to detect connections in the data
     *
     * @param colOne
     * @param colTwo
     * @return
     */
    private static boolean preCheck(ColumnInfo colOne, ColumnInfo colTwo) {

        //we are looking at item groupings here; these should have samples, otherwise we cannot conclude anything
        List<String> colOneSamples = colOne.getSamples();
        List<String> colTwoSamples = colTwo.getSamples();
        if (colOneSamples.isEmpty() || colTwoSamples.isEmpty()) {
            return false;
        }

        //also the samples should line up
        if (colOneSamples.size() != colTwoSamples.size()) {
            return false;
        }

        //we are looking at item groupings here; these should somehow have sampled the data
        Long colOneDistinct = ColumnInfoUtil.getDistinctCount(colOne);
        Long colTwoDistinct = ColumnInfoUtil.getDistinctCount(colTwo);
        if (colOneDistinct == null || colOneDistinct == 0 || colTwoDistinct == null || colTwoDistinct == 0) {
            return false;
        }

        return true;
    }

}
