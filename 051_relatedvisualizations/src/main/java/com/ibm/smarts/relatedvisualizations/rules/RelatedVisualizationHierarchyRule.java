package com.ibm.smarts.relatedvisualizations.rules;

import com.ibm.smarts.model.QuickAccessSmartsModule;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.relatedvisualizations.util.RelatedVisualizationCandidate;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Hierarchy;
import com.ibm.smarts.schema.LogicalGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Rules covering the hierarchies included in the SemanticExpressiveness model.
 */
public class RelatedVisualizationHierarchyRule {

	private List<DatasetInfo> dataSets = null;
	private Map<String, List<Integer>> fieldToHierarchyLevel = null; // a map from field id to the hierarchies it is involved in
	private Map<String, List<Integer>> observedFieldToHierarchyLevel = null; // as above, except for observed columns only
	private Map<String, List<String>> unsplittableLogicalGroupings = null; // maps logical groups to columns so that every column is in the full set on screen or no column
	private Map<String, String> unsplittableLogicalGroupingsReversed = null; // reverse mapping to the above groupings
	private Map<String, ColumnInfo> columnInfoMap = null; // SemanticExpressiveness ColumnInfo 
	private QuickAccessSmartsModule columnIdentifierMap = null; // The QuickAccessSmartsModule for this AUDP
	
	private static final String DOMAIN_CONCEPT_PREFIX = "/domain"; // prefix of domain 
	
	/**
	 * Constructor for the hierarchy rule
	 * @param columnInfoMap column info keyed by column expression id
	 * @param columnIdentifierMap module whose datasets supply the hierarchies and which resolves column identifiers
	 */
	public RelatedVisualizationHierarchyRule(Map<String,ColumnInfo> columnInfoMap, QuickAccessSmartsModule columnIdentifierMap) {
		dataSets = columnIdentifierMap.getSmartsModule().getDatasets();
		this.columnInfoMap = columnInfoMap;
		this.columnIdentifierMap = columnIdentifierMap;
	}



	/**
	 * Function receives a visualization and "observes" it, i.e. updates maps of columns and hierarchies
	 * @param pairing the candidate being observed
	 */
	public void observe(RelatedVisualizationCandidate pairing) {
		// The hierarchy map is built lazily on first use; observing before any check triggers the
		// same initialisation as wouldBeViolated.
		if (fieldToHierarchyLevel == null) {initFieldToHierarchLevelMap();}
		
		// Each field is recorded against the hierarchies of the other field, so a later candidate
		// pairing this field with another column of those hierarchies is rejected.
		if (fieldToHierarchyLevel.containsKey(pairing.getField1())) {
			updateObserved(pairing.getField2(), fieldToHierarchyLevel.get(pairing.getField1()));
		}
		if (fieldToHierarchyLevel.containsKey(pairing.getField2())) {
			updateObserved(pairing.getField1(), fieldToHierarchyLevel.get(pairing.getField2()));
		}
	}
	
	
	/**
	 * Function tests a pairing to determine if the given rule would be violated if implemented.
	 * @param pairing the pairing to be checked, as a RelatedVisualizationCandidate object
	 *
	 * @returns true if the pairing violates the rule
	 */
	public boolean wouldBeViolated(RelatedVisualizationCandidate pairing) {
		
		if (fieldToHierarchyLevel == null) { // if not initialised
			initFieldToHierarchLevelMap();
		}
		
		//check if candidate combines columns from the same hierarchy
		if (referencesSameHierarchy(pairing)) {
			return true;
		}
		
		//check if pairing splits a logical group or not
		if (splitsLogicalGroup(pairing)) {
			return true;
		}
		
		//check if already viewed a column from this hierarchy
		if (observedFieldToHierarchyLevel == null) {
			return false;
		}
		// The observed list of one field is compared with the hierarchies of the other field in
		// the candidate, in both directions.
		if (observedFieldToHierarchyLevel.containsKey(pairing.getField1())){
			List<Integer> observed = observedFieldToHierarchyLevel.get(pairing.getField1());
			List<Integer> potential = fieldToHierarchyLevel.get(pairing.getField2());
			if (potential != null && overlap(observed, potential)) {
				return true;
			}
		}
		if (observedFieldToHierarchyLevel.containsKey(pairing.getField2())){
			List<Integer> observed = observedFieldToHierarchyLevel.get(pairing.getField2());
			List<Integer> potential = fieldToHierarchyLevel.get(pairing.getField1());
			if (potential != null && overlap(observed, potential)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Check if a logical grouping is split by this column pairing.
	 * @param pairing the column pairing to check
	 * @returns boolean of true of false
	 * */
	public boolean splitsLogicalGroup(RelatedVisualizationCandidate pairing) {
		
		Set<String> groupsSatisified = new HashSet<String>();
		
		String logicalGroupId = getLogicalGroup(pairing.getField1());
		if (logicalGroupId != null) {
			if (logicalGroupSplit(logicalGroupId,pairing)){
				return true;
			}
		}
		// A null group id is also added to the set; this is harmless because the null checks below
		// skip null ids before the set is consulted.
		groupsSatisified.add(logicalGroupId);
		
		logicalGroupId = getLogicalGroup(pairing.getField2());
		// A group already tested for an earlier field is skipped, so a group shared by several
		// fields is checked only once.
		if (logicalGroupId != null && !groupsSatisified.contains(logicalGroupId)) {
			if (logicalGroupSplit(logicalGroupId,pairing)){
				return true;
			}
		}
		groupsSatisified.add(logicalGroupId);
		
		logicalGroupId = getLogicalGroup(pairing.getField3());
		if (logicalGroupId != null && !groupsSatisified.contains(logicalGroupId)) {
			if (logicalGroupSplit(logicalGroupId,pairing)){
				return true;
			}
		}
		groupsSatisified.add(logicalGroupId);
		
		
		logicalGroupId = getLogicalGroup(pairing.getField4());
		if (logicalGroupId != null && !groupsSatisified.contains(logicalGroupId)) {
			// The fourth field is the last check, so its result is returned directly.
			return logicalGroupSplit(logicalGroupId,pairing);
		}
		
		return false;
	}
	
	
	/**
	 * Get logical group associated with this column	
	 * @param columnIdForExpression {DatasetId}[ColumnGroup:ColumnId]
	 * @returns group id or null
	 * */
	private String getLogicalGroup(String columnIdForExpression) {

		if (columnIdForExpression != null && unsplittableLogicalGroupingsReversed != null) {
			return unsplittableLogicalGroupingsReversed.get(columnIdForExpression);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Check if a logical grouping is split by this column pairing
	 * @param logicalGroupId the logicalGroupId to check
	 * @param candidate the column pairing to check
	 * @returns boolean of true of false
	 * */
	private boolean logicalGroupSplit(String logicalGroupId, RelatedVisualizationCandidate candidate) {
		List<String> members = unsplittableLogicalGroupings.get(logicalGroupId); //column ids of the entries in the logical group
		if (members != null) {
			Set<String> chartColumns = candidate.fieldsAsSet();
			for (String member : members) {
				if (!chartColumns.contains(member)) {
					// A group is split when any one of its members is missing from the candidate's
					// fields; every member must be on screen together.
					return true;
				}
			}
		}
		return false;
	}
	

	/**
	 * Function to check if a pairing references two columns from the same hierarchy
	 * @param pairing the RelatedVisualizationCandidate to be checked.
	 *
	 * @returns true if the pairing references the same hierarchy
	 */
	private boolean referencesSameHierarchy(RelatedVisualizationCandidate pairing) {
		
		List<Integer> potential1 = fieldToHierarchyLevel.get(pairing.getField1());
		List<Integer> potential2 = fieldToHierarchyLevel.get(pairing.getField2());
		// An absent third field maps to an empty list, which never overlaps; fields one and two
		// may still be null lookups, which overlap treats as no match.
		List<Integer> potential3 = pairing.getField3() != null ? fieldToHierarchyLevel.get(pairing.getField3()) : new ArrayList<Integer>();
		
		return (overlap(potential1, potential2) || overlap(potential2, potential3) || overlap (potential1, potential3));
		
	}
	
	/**
	 * Function which checks if there is a non-empty intersection between two lists. Used as a test that two columns are referencing the same hierarchy.
	 * @param list1 the first List of integers
	 * @param list2 the second List of integers
	 *
	 * @returns true if there is an intersection between the two lists
	 */
	private boolean overlap(List<Integer> list1, List<Integer> list2) {
		// A column absent from the hierarchy map has a null list; null on either side counts as no
		// shared hierarchy.
		if (list1 == null || list2 == null) {
			return false;
		}
		List<Integer> intersect = list1.stream().filter(list2::contains).collect(Collectors.toList());
		
		return !(intersect.isEmpty());
	}
	
	/**
	 * Function to update the record of the hierarchies a particular column has been present in as part of observation.
	 * @param id the id of the column being updated. An entry is created if it is not yet in the observed map.
	 * @param hierarchiesById the Integer ids of the hierarchies from which the column is being viewed (appended to the list of associated hierarchies)
	 */
	private void updateObserved(String id, List<Integer> hierarchiesById) {
		if (observedFieldToHierarchyLevel == null) {
			observedFieldToHierarchyLevel = new HashMap<String, List<Integer>>();
		}
		
		if (!observedFieldToHierarchyLevel.containsKey(id)) {
			observedFieldToHierarchyLevel.put(id, new ArrayList<Integer>());
		}
		
		// Hierarchy ids are appended without removing duplicates, so a list can repeat an id;
		// overlap only needs one common element.
		observedFieldToHierarchyLevel.get(id).addAll(hierarchiesById);
	}
	
	/**
	 * Initialise the fieldToHierarchyLevel map using the Dataset objects
	 * 
	 *  checking for logical groups which might be unsplittable
	 */
	public void initFieldToHierarchLevelMap() {
		
		// Calling this again discards all previous hierarchy and grouping state and rebuilds it
		// from the datasets.
		fieldToHierarchyLevel = new HashMap<String, List<Integer>>(); // id of column mapping to the hierarchy indexes it appears in
		unsplittableLogicalGroupings = new HashMap<String, List<String>>(); // map of logical grouping id to list of column ids
		unsplittableLogicalGroupingsReversed = new HashMap<String, String>(); // as above, except map column ids to logical groupings
		// Hierarchy ids are global across datasets: each dataset's hierarchy indexes are offset by
		// the total count of earlier datasets, so with datasets of 3 and 2 hierarchies the second
		// dataset's hierarchies get ids 3 and 4.
		int hierarchyId = 0;
		
		for (DatasetInfo dataSet : dataSets ) {
			// get a list of the hierarchy,logicalGroup, and member objects from the dataset
			List<Hierarchy> hierarchies = dataSet.getHierarchies();
			List<LogicalGroup> logicalGroups = dataSet.getLogicalGroups();
			// Processing logical groups also fills the unsplittable grouping maps as a side
			// effect, so those maps are complete once every dataset has been visited.
			Map<String, List<String>> logicalGroupId2Members = processLogicalGroups(logicalGroups,dataSet.getId()); //process logical groups, maps id to column ids and set globals associated with unsplittable logical groups
			
			
			for (int currentHierarchyIndex = 0; currentHierarchyIndex < hierarchies.size(); currentHierarchyIndex++){
				Hierarchy hierarchy = hierarchies.get(currentHierarchyIndex);
				for (Hierarchy.Level level : hierarchy.getLevel()) {
					// Only levels whose group id names a logical group in this dataset contribute
					// columns; other levels are ignored.
					if(logicalGroupId2Members.containsKey(level.getGroupId())){ // check for logical grouping
						List<String> columnIds = logicalGroupId2Members.get(level.getGroupId());
						for (String columnId : columnIds) {
							// add new columnIds to map to reference columns
							String idForExpression = this.columnIdentifierMap.getColumnIdentifier(dataSet.getId(), columnId).columnIdForExpression;
							if (!fieldToHierarchyLevel.containsKey(idForExpression)) {
								fieldToHierarchyLevel.put(idForExpression, new ArrayList<Integer>());
							}
							// A column in several hierarchies, or several levels of one, collects
							// one entry per occurrence.
							fieldToHierarchyLevel.get(idForExpression).add(currentHierarchyIndex + hierarchyId);
						}
					}
				}
			}
			hierarchyId += hierarchies.size();  // starting id for next dataset
		}
		
	}
	
	
	/**
	 * Process a list of logical grouping objects from a datasetInfo to get all the column ids for each of the discrete grouping ids
	 * @param groups the list of logical groups to be processed
	 *
	 * @returns a map of grouping ids to column id list
	 */
	private Map<String,List<String>> processLogicalGroups(List<LogicalGroup> groups, String datasetId){
		Map<String, List<String>> groupIdToMembersMap = new HashMap<String, List<String>>();
		
		for(LogicalGroup group : groups) {
			String currentId = group.getId();
			// Only the first logical group with a given id is used; later groups with the same id
			// are ignored.
			if (!groupIdToMembersMap.containsKey(currentId)) { // if the grouping hasn't been seen yet
				
				List<String> columnIds = new ArrayList<String>();
                for(LogicalGroup.Member column : group.getMember()) {
                	columnIds.add(column.getColumnId());
                }
                
                groupIdToMembersMap.put(currentId,columnIds);
                
                searchForUnsplittableGroups(currentId,columnIds, datasetId);
                
			} 
		}
		return groupIdToMembersMap;
		
	}
	
	
	/**
	 * Adds the name of the column's domain concept to the set; columns without column info or
	 * without a non trivial domain concept add nothing.
	 */
	private void addDomainConcept(String columnId, Set<String> parentDomainsInGroup, String datasetId) {
		// look up the column info for the relevant field
		String idForExpression = this.columnIdentifierMap.getColumnIdentifier(datasetId, columnId).columnIdForExpression;
		if (columnInfoMap.containsKey(idForExpression)) {
			ColumnInfo columnInfo = columnInfoMap.get(idForExpression);
			Concept parentDomain = getDomainConcept(ConceptsRegistry.instance().getConcepts(columnInfo.getSemanticInfo().getConcepts().stream().map(ConceptInfo::getConceptID).collect(Collectors.toList())));
			if (parentDomain != null) {
				parentDomainsInGroup.add(parentDomain.getName());
			}
		}
	}
	
	/**
	 * A group becomes unsplittable only when it has at least two columns and all columns that
	 * resolve to a domain share exactly one domain; columns with no domain do not count against
	 * it.
	 */
	private void searchForUnsplittableGroups(String groupId, List<String> columnIds, String datasetId) {
		if(columnIds.size() > 1) { // only process this logic if there is more than one column in the group
            // retrieve the domain concepts of the columns in the group
            Set<String> parentDomainsInGroup = new HashSet<String>();
            for (String columnId : columnIds) {
            	addDomainConcept(columnId,parentDomainsInGroup, datasetId);
            	// Stops as soon as a second distinct domain appears, since the group can then no
            	// longer qualify.
            	if(parentDomainsInGroup.size() > 1) { // shortcut to return early
            		//not a candidate for unsplittable grouping with multiple domains present
                	return;
            	}
            }
            
            if (parentDomainsInGroup.size() == 1) { // if only one domain is present and multiple columns, it is a candidate
            	for (String columnId : columnIds) { // add entry for all columns in group
            		String idForExpression = this.columnIdentifierMap.getColumnIdentifier(datasetId, columnId).columnIdForExpression;
            		if (!unsplittableLogicalGroupings.containsKey(groupId)) {
            			unsplittableLogicalGroupings.put(groupId, new ArrayList<String>());
            		}
    				unsplittableLogicalGroupings.get(groupId).add(idForExpression);
    		
    				// A column belonging to several unsplittable groups keeps only the last group
    				// id in the reverse map.
    				unsplittableLogicalGroupingsReversed.put(idForExpression, groupId); // add reveresed mapping
            	}
            }
		}
	}
	

	/** Check if a concept is a non trivial domain concept
	 * @param concept the concept to be checked
	 * */
	private static boolean isNonTrivialDomainConcept(Concept concept) {
		// The check is a substring match on the IRI, so the prefix can occur anywhere in it, not
		// only at the start.
		return concept.getIRI().contains(DOMAIN_CONCEPT_PREFIX) && // check it is under domain
			   !concept.getName().equals("Measure") && // check it isn't the general "Measure" parent
			   !concept.getName().equals("Immutable") && // check it isn't the general "Immutable" parent
			   !concept.getName().equals("Entity"); // check it isn't the general "Entity" parent
	}
    
    /**
     * Retrieve the domain specific concept from a list of concepts
     * */
    private Concept getDomainConcept(List<Concept> concepts){
    	Concept domainNotParent = null;
        for(Concept concept : concepts) {
        	// A non trivial domain parent of any concept wins immediately; a concept that is
        	// itself a domain is kept only as a fallback, and only the first such concept.
        	Optional<Concept> parentDomain = concept.getParents().stream().filter(c -> isNonTrivialDomainConcept(c)).findFirst();
        	if (parentDomain.isPresent()) {
        		return parentDomain.get();
        	}
        	else if (isNonTrivialDomainConcept(concept) && domainNotParent == null) {
        		domainNotParent = concept;
        	}
        }
        return domainNotParent;
    }
    
    
    /**
     * Returns the live map, not a copy; it stays null until the hierarchy map has been
     * initialised.
     */
    public Map<String, List<String>> getUnsplittableGroups(){
    	return this.unsplittableLogicalGroupings;
    }
	
	
}
