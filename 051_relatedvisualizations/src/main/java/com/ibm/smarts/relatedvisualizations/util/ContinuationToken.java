package com.ibm.smarts.relatedvisualizations.util;

import com.ibm.smarts.model.QuickAccessSmartsModule;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

/***
 *  This is entirely dependent on the Scopes generating the same set of columns with the same ids ALWAYS.
 * So think about it to memorize all the column analysis standard for many dashboards and use that to check
 * the continuation condition.
 *
 */

public class ContinuationToken {

/**
 * Maps each column's expression id to its position in the column list given to the constructor;
 * every stored solution string is built from these positions, so the same columns in the same
 * order are needed to read a token back.
 */
private Map<String, Integer> columnIdToIndex = new HashMap<String, Integer>();
boolean isContinuationPossible = false;
private Set<String> previousSolutions = new HashSet<String>();


    public ContinuationToken(){

    }

    /**
     * @param columns
     * @param tokenStr
     */
    public ContinuationToken(List<ColumnInfo> columns, String tokenStr) {


        // Indices start at 0 in list order, so for columns A, B, C the ids map to 0, 1, 2; a
        // repeated id keeps the later index.
        int counter = 0;
        //Fill the map from columnID to INdex identifier
        for (ColumnInfo ci : columns ) {
            // The map must be filled before restoreFromToken runs, since later lookups assume
            // every candidate column id is present here.
            columnIdToIndex.put(ci.getIdForExpression(), counter);
            counter++;
        }

        //Depending on what is encapsulated in the  continuation string we will fill this up.
        restoreFromToken(tokenStr);


    }


    /** We have a set of chart recommendations and we will maintain the set of indices that they are made from. These indices at any given point in time correspond to
     * the initial set of columns.
     * @param relatedCharts
     * @param columnIdentifierMap
     */
    public void addSolutions (List<VisRecommendation> relatedCharts, QuickAccessSmartsModule columnIdentifierMap) {
        
        for (VisRecommendation relChart : relatedCharts) {
            List<ColumnIdentifier> setOfColumns = new ArrayList<ColumnIdentifier>();
            for (VisColumn visCol : relChart.getColumns()) {
                for (String id: visCol.getId()) {
                    ColumnIdentifier  ci = columnIdentifierMap.getColumnIdentifier(id);
                    setOfColumns.add(ci);
                }
            }
            addSolution(setOfColumns);
        }
    }


    /**Convert the chart recommendation to list of indices
     * @param setOfColumns
     */
    public void addSolution(List<ColumnIdentifier> setOfColumns) {


        List<Integer> indexList = new ArrayList<Integer>();
        Set<Integer> uniqueList = new HashSet<Integer>();
        for (ColumnIdentifier col : setOfColumns) {
            // Unboxing the map result throws a NullPointerException if the column id was not among
            // the constructor's columns.
            int c = columnIdToIndex.get( col.columnIdForExpression);
            // Duplicate columns collapse to one index, so a chart using column 2 twice records the
            // same key as one using it once.
            if (! uniqueList.contains(c)) {
                indexList.add(c);
                uniqueList.add(c);
            }
            
        }
        //Order the indices in an ascending order.
        Collections.sort(indexList);

        //Convert it to a string.
        StringBuilder sb = new StringBuilder();
        for (  int index   : indexList) {
            if (!sb.toString().isEmpty())
                sb.append(",");
            sb.append(index);
        }
        addSolution(sb.toString());

    }



    /** We know the list of indices that correspond to this solution. Question is, is this the solution is to be processed or not?
     * @param visRec
     * @return
     */
    public boolean previouslyAttempted(VisRecommendation visRec) {

        List<String> ids = new ArrayList<String>();
        //extract out the set of columns involved in this solution.
        for (int ii=0; ii < visRec.getColumns().size(); ii++  ) {
            for (String id : visRec.getColumns().get(ii).getId()){
                ids.add(id);
            }
        }

        RelatedVisualizationCandidate candidate = new RelatedVisualizationCandidate(ids);

        return previouslyAttempted(candidate);


    }


    /**The candidate represeents the one recommendation candidate generated for related visualization. It has to have a 1 and a 2
     * It may contain or 3 and 4. The question is, and this is for the downstream process to decide what to do with this candidate
     * we have to make sure that, there is no repetition in ways. It is easy to do so
     * @param candidate
     * @return
     */
    public boolean previouslyAttempted( RelatedVisualizationCandidate candidate) {

        // Returning early here also skips the index lookups below, so no column-id lookup happens
        // until at least one solution is recorded.
        if (previousSolutions.isEmpty())
            return  false;

        // Field1 is always looked up, so a candidate whose first field is null or unknown fails on
        // unboxing.
        int index1 = columnIdToIndex.get(candidate.getField1());
        // Absent fields become -1; makeSolution drops -1 only for the third and fourth positions,
        // so a null second field stays in the key as "-1".
        int index2 = candidate.getField2() == null ? -1 :columnIdToIndex.get(candidate.getField2());
        int index3 = candidate.getField3() == null ? -1 :columnIdToIndex.get(candidate.getField3());
        int index4 = candidate.getField4() == null ? -1 :columnIdToIndex.get(candidate.getField4());

        String translated = makeSolution(index1,index2,index3, index4);  

        return previousSolutions.contains(translated) ;


    }

    /**
     * Builds the same sorted, comma-joined key as addSolution(List), e.g. indices 4, 1, -1, -1
     * give "1,4". Unlike that path, duplicates are not removed, so 1, 1 gives "1,1".
     */
    private String makeSolution(int index1, int index2, int index3, int index4) {

        StringBuilder sb = new StringBuilder();
        List<Integer> indexList = new ArrayList<Integer>();
        indexList.add(index1);
        indexList.add(index2);
        if (index3 >= 0)
            indexList.add(index3);
        if (index4 >= 0)
            indexList.add(index4);
        Collections.sort(indexList);  //Make sure it is in the ascending order.
        for (int ii : indexList) {
            if (!sb.toString().isEmpty())
                sb.append(",");
            sb.append(ii);
        }
        return  sb.toString();
    }

    /**Add this string to the set of solutions that has been attempted.
     * @param solutionAsStr
     */
    public void addSolution(String solutionAsStr) {
        // Keys are compared as exact strings, so a stored key only matches when built with the
        // same ordering and separator.
        previousSolutions.add(solutionAsStr);

    }


    /**Take all the solution objects and convert them to string.
     * @return
     */
    private String outputSolutionsAsString() {
        
        StringBuilder sb = new StringBuilder();
        for (String str : previousSolutions ) {
            // Every entry, including the last, is followed by "|", e.g. {"0,1", "2,3"} gives
            // "0,1|2,3|" in set iteration order.
            sb.append(str).append("|");
        }
        

        return sb.toString();
    }


    /**This encoded token is the one that we get from the user. Convert this into the internal objects.
     * @param decodedToken
     * @return
     */
    private Set<String> convertStringToSolutions(String decodedToken) {


        // Splits on "|" and adds straight into previousSolutions, so restored entries join any
        // already held; the returned set is that same field.
        StringBuilder listEntry = new StringBuilder();
        for ( int idx =0 ; idx < decodedToken.length(); idx++ ) {
            char ch = decodedToken.charAt(idx);
            if (ch  != '|') {
                listEntry.append(ch);
            } else {
                // Two adjacent separators add an empty-string entry here; only the trailing piece
                // is checked for emptiness.
                previousSolutions.add(listEntry.toString());
                listEntry = new StringBuilder();
            }
        }
        // Covers input that does not end in "|"; the output of outputSolutionsAsString always
        // does.
        if (!listEntry.toString().isEmpty())
            previousSolutions.add(listEntry.toString());
        return previousSolutions;
    }


    /**Take all recorded information about all the issued solutions and convert them to a string token.
     * @return
     */
    public String makeContinuationToken() {
        // With the flag false, recorded solutions are not emitted at all and the caller receives
        // an empty string rather than null.
        if (! isContinuationPossible)
            return "";
        String str = outputSolutionsAsString();

        // String.getBytes and new String use the platform default charset on both encode and
        // decode; the content is digits, commas and "|".
        byte[] encodedBytes = Base64.encodeBase64(str.getBytes());
        return new String( encodedBytes );
    }


    /**Take all the token and create a set of solution objects that we can remember for interpretation.
     * @param token
     * @return
     */
    public  Set<String> restoreFromToken (String token) {

        // A null token leaves previousSolutions untouched and returns a new empty set that is not
        // the field.
        if (token != null) {
            byte[] decodedBytes = Base64.decodeBase64(token.getBytes());

            return convertStringToSolutions(new String ( decodedBytes ));  
        } else
            return  new HashSet<String>();
    }

    public void setIsContinuationPossible(boolean isForSure) {
        isContinuationPossible = isForSure;
    }

    public boolean getIsContinuationPossible() {
        return isContinuationPossible;
    }
}
