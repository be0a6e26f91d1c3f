package com.ibm.smarts.relatedvisualizations.rules;

import com.ibm.smarts.model.QuickAccessSmartsModule;
import com.ibm.smarts.relatedvisualizations.util.RelatedVisualizationCandidate;
import com.ibm.smarts.relatedvisualizations.util.RelatedVisualizationScoring;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.util.ColumnIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rejects a candidate when a field pairing seen before was already combined with a column
 * correlated with the remaining field.
 */
public class RelatedVisualizationSimilarityRule {
	
	private Map<String, Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>>> bivariateMap = null;
	
	private RelatedVisualizationScoring scoringRules = null;
	
	private QuickAccessSmartsModule columnIdentifierMap = null;
	
    Map<String, List<String>> observedFieldToRelatedFields = null;
    
	public RelatedVisualizationSimilarityRule(Map<String, Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>>> statistics, RelatedVisualizationScoring scoring, QuickAccessSmartsModule cMap) {
		this.bivariateMap = statistics;
		this.scoringRules = scoring;
		this.columnIdentifierMap = cMap;
	}



	/**
	 * Function receives a visualization and "observes" it, i.e. updates the map of related columns
	 * @param pairing the candidate being observed
	 */
	public void observe(RelatedVisualizationCandidate pairing) {
		if (this.observedFieldToRelatedFields == null) {this.initFieldToRelatedFieldsMap();}
		
		this.updateObserved(pairing.getField1(), pairing.getField2(), pairing.getField3()); // update the map
	}
	
	/**
	 * Initialise the map for use in the rule
	 */
	private void initFieldToRelatedFieldsMap() {
		this.observedFieldToRelatedFields = new HashMap<String, List<String>>();
	}
	
	/**
	 * Update the fieldsToRelatedFields map
	 * @params column id's
	 */
	private void updateObserved(String field1, String field2, String field3) {
		// Three-field charts are stored under pair keys, while two-field charts are stored under
		// single field ids, so the two kinds of entry never match each other.
		if (field3 != null) { // if we have three columns, we need to track the combinations that are observed as emergent correlates rather than just the pairwise
			observeAllCombinations(field1,field2,field3);
		}
		else {
			// add first field key
			if (!this.observedFieldToRelatedFields.containsKey(field1)) {
				observedFieldToRelatedFields.put(field1, new ArrayList<String>());
			}
			// Related fields are appended without duplicate checks; the same field can appear many
			// times in a list.
			observedFieldToRelatedFields.get(field1).add(field2);
			// add second field key
			if (!this.observedFieldToRelatedFields.containsKey(field2)) {
				observedFieldToRelatedFields.put(field2, new ArrayList<String>());
			}
			observedFieldToRelatedFields.get(field2).add(field1);
		}
	}

	
	/**
	 * Function tests a pairing to determine if the given rule would be violated if implemented.
	 * @param pairing the pairing to be checked, as a RelatedVisualizationCandidate object
	 *
	 * @returns true if the pairing violates the rule
	 */
	public boolean wouldBeViolated(RelatedVisualizationCandidate pairing) {
		// Before the first observation nothing has been shown, so no candidate can repeat a
		// similar one.
		if (this.observedFieldToRelatedFields == null) {
			return false;
		}
		return checkIfHasSimilar(pairing.getField1(), pairing.getField2(), pairing.getField3());
	}
	
	/**
	 * Check if a correlated group already exists; if not then no violation will occur, else a violation thus pairing should not be shown
	 * @params field1, field2, field3 column ids
	 * @returns true if a previously observed field is correlated with the remaining field
	 * **/
	private boolean checkIfHasSimilar(String field1, String field2, String field3) {
		if (field3 != null) { // check each pairing 
			return checkAllCombinations(field1,field2,field3);//if this returns true then there is already a match
		}
		else {
			// With two fields, field1 is used directly as the key and only field2 is tested
			// against the fields observed with it.
			return checkIfHasSimilar(field1, field2);
		}
	}
	
	/**
	 * Store all the col pairings in the map associated with observing a combination
	 * @params field1,field2,field3 are column ids
	 */
	private void observeAllCombinations(String field1, String field2, String field3) {
		
		String key = makeTwoFieldKey(field1,field2); //generate field1,field2 key
		
		if (!this.observedFieldToRelatedFields.containsKey(key)) {
			observedFieldToRelatedFields.put(key, new ArrayList<String>());
		}
		observedFieldToRelatedFields.get(key).add(field3);
		
		key = makeTwoFieldKey(field2,field3); //generate field2,field3 key
		
		if (!this.observedFieldToRelatedFields.containsKey(key)) {
			observedFieldToRelatedFields.put(key, new ArrayList<String>());
		}
		observedFieldToRelatedFields.get(key).add(field1);
		
		key = makeTwoFieldKey(field1,field3); //field1, field3 key
		
		if (!this.observedFieldToRelatedFields.containsKey(key)) {
			observedFieldToRelatedFields.put(key, new ArrayList<String>());
		}
		observedFieldToRelatedFields.get(key).add(field2);
		
	}
	
	
	private boolean checkAllCombinations(String field1, String field2, String field3) {
		String key = makeTwoFieldKey(field1,field2);
		if(checkIfHasSimilar(key,field3)) {
			return true;
		}
		key = makeTwoFieldKey(field1,field3);
		if(checkIfHasSimilar(key,field2)) {
			return true;
		}
		key = makeTwoFieldKey(field2,field3);
		if(checkIfHasSimilar(key,field1)) {
			return true;
		}
		//if none of the pairs occur
		return false;
	}
	
	// order-independent key for a pair of fields
	private String makeTwoFieldKey(String field1, String field2) {
		// Sorting the pair makes the key independent of argument order, for example "b","a" and
		// "a","b" both give "a|b". Null fields are not allowed here.
		if (field1.compareTo(field2) < 0) {
			return field1 + "|" + field2;
		}
		else {
			return field2 + "|" + field1;
		}
	}
	
	private boolean checkIfHasSimilar(String fieldKey, String field3) {
		if (!this.observedFieldToRelatedFields.containsKey(fieldKey)) {
			return false; // haven't paired the fields before
		}
        List<String> previouslyPaired = observedFieldToRelatedFields.get(fieldKey);
        for (String prevId : previouslyPaired) {
        	if(isCorrelated(field3, prevId)) {
        		return true;
        	}
        }
        return false;
        
	}
	
	/**
	 * Check if two columns are correlated using their bivariate statistics
	 * @param separate column id's
	 * @returns true if correlated
	 */
	private boolean isCorrelated(String columnId, String prevId) {

    	// Statistics are looked up per dataset of the first column, so columns from different
    	// datasets never count as correlated.
    	Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>> datasetBivariates = bivariateMap.get(this.columnIdentifierMap.getColumnIdentifier(columnId).datasetId);
    	if (datasetBivariates != null && datasetBivariates.containsKey(this.columnIdentifierMap.getColumnIdentifier(columnId))) {
    		Map<ColumnIdentifier, BivariateStatistics> bivariates = bivariateMap.get(this.columnIdentifierMap.getColumnIdentifier(columnId).datasetId).get(this.columnIdentifierMap.getColumnIdentifier(columnId));
	        if (bivariates.containsKey(this.columnIdentifierMap.getColumnIdentifier(prevId))) {
				BivariateStatistics bivariate = bivariates.get(this.columnIdentifierMap.getColumnIdentifier(prevId));
				double d = scoringRules.extractStatistic(bivariate.getStatistics(), false, true);
				// Correlation means the extracted statistic is strictly above 0.5; exactly 0.5 is
				// not correlated.
				return d > 0.5;
	        }
	        return false;
    	}
    	return false;
	}
}
