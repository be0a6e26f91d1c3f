package com.ibm.bi.platform.moser.common.utils;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JoinGraph contains the information about the group and its parameters, relationships between them, and information about attached object.
 * This class provides functionality to return all related query items to input objects.
 */
public class JoinGraph {
	
	
	/**
	 * Group and query item lookups by ID. Groups can be declared in the "group" array or created
	 * implicitly by connectors.
	 */
	protected Map<String, Group> groupsMap;
	protected Map<String, QueryItem> queryItemsMap;

	/**
	 * Connection between two Group instances.
	 */
	protected static class Connector{
		protected String leftGroupID;	// left groupID
		protected String rightGroupID;	// right groupID
		protected Cardinality cardinality;
		
		protected Connector(String leftGroupID, String rightGroupID, Cardinality cardinality){
			this.leftGroupID = leftGroupID;
			this.rightGroupID = rightGroupID;
			this.cardinality = cardinality;
		}
		
		protected Cardinality getCardinality(){
			return this.cardinality;
		}
		// returns left group id
		protected String getLeftGroupID(){
			return this.leftGroupID;
		}
		
		// returns right group id
		protected String getRightGroupID(){
			return this.rightGroupID;
		}
	}
	
	/**
	 * Map of the Groups and and a list of Groups to preserve the order of the Groups added
	 *
	 */
	protected static class GroupSet {
		protected Map<String, Group> map;
		protected List<Group> keys;

		
		protected GroupSet(){
			this.map = new HashMap<String, Group>();
			this.keys = new ArrayList<Group>();
		}
		
		protected void add(Group item) {
			// Insertion is deduplicated by group ID, so the first Group object for an ID is kept
			// and iteration order follows insertion.
			if (!this.map.containsKey(item.getGroupID())) {
				this.map.put(item.getGroupID(), item);
				this.keys.add(item);
			}
		}
		protected void addAll(GroupSet items){
			for (Group item : items.getKeys()){
				add(item);
			}
		}
		protected boolean contains(Group item){
			return this.map.containsKey(item.getGroupID());
		}
		protected boolean containsAll(GroupSet groups){
			for (Group group : groups.getKeys()){
				if (!contains(group)){
					return false;
				}
			}
			return true;
		}
		protected Group get(int i) {
			return keys.get(i);
		}
		
		protected List<Group> getKeys(){
			return this.keys;
		}
		
		protected int size() {
			return keys.size();
		}
		protected boolean isEmpty(){
			return this.keys.isEmpty();
		}
	}
	
	
	/**
	 * Group information (attributes, connections).
	 *
	 */
	protected static class Group{
		protected String groupID;
		protected List<Connector> connectors;
		protected List<QueryItem> queryItems;

		protected Group(String groupID){
			this.groupID = groupID;
			this.queryItems = new ArrayList<QueryItem>();
			this.connectors = new ArrayList<Connector>();
		}
		
		protected List<String> getQueryItemsIDs(){
			List<String> queryItemIDs = new ArrayList<String> ();
			for (QueryItem queryItem : getQueryItems()){
				queryItemIDs.add(queryItem.getQueryItemID());
			}
			return queryItemIDs;
		}
		
		protected void addConnector(Connector connector){
			this.connectors.add(connector);
		}
		
		protected void addQueryItem(QueryItem queryItem){
			this.queryItems.add(queryItem);
		}
		// returns group ID
		protected String getGroupID(){
			return this.groupID;
		}
		// returns query items
		protected List<QueryItem> getQueryItems(){
			return this.queryItems;
		}
		// returns all group connections
		protected List<Connector> getConnectors(){
			return this.connectors;
		}
	}
	
	/**
	 * Information about the object
	 *
	 */
	protected static class QueryItem{
		protected String queryItemID;
		protected List<Group> groups;
		
		protected QueryItem(String queryItemID){
			this.queryItemID = queryItemID;
			this.groups = new ArrayList<Group>();
		}
		
		// returns query item ID
		protected String getQueryItemID(){
			return this.queryItemID;
		}
		
		// returns linked groups
		protected List<Group> getGroups(){
			return this.groups;
		}
		
		protected void addGroup(Group group){
			this.groups.add(group);
		}
	}
	
	/**
	 * Builds the graph from a JSON object holding the "connector", "queryitem" and "group" arrays.
	 */
    public JoinGraph(JSONObject joinGraph){
    	// If any of the three arrays is missing, the graph stays empty and every lookup of a
    	// non-empty ID list throws.
    	this.groupsMap = new HashMap<String, Group>();
    	this.queryItemsMap = new HashMap<String, QueryItem>();
		if (joinGraph.containsKey("connector") && 
				joinGraph.containsKey("queryitem") &&
				joinGraph.containsKey("group")) {
			
			JSONArray joinGraphConnectors = (JSONArray)joinGraph.get("connector");
			JSONArray joinGraphQueryItems = (JSONArray)joinGraph.get("queryitem");
			JSONArray joinGraphGroups = (JSONArray)joinGraph.get("group");
			
			// Groups come first so connectors and query items attach to the declared Group
			// objects. Connectors also come before query items, so a group created by a connector
			// is found in the map and keeps its query items.
			populateGroups(joinGraphGroups);
			
			populateConnectors(joinGraphConnectors);
			
			populateQueryItems(joinGraphQueryItems);
			
		}
	}
	
    /**
     * This method returns list of related query items for the query items/groups. For example, for a list of query items such as product type, product category and product name,
     * getRelated will retrieve the related items for all of them at once.
     * @param inputIDs query item or group IDs
     * @return IDs of the related query items
     */
	public List<String> getRelated(List<String> inputIDs){
		return getRelatedQueryItems(inputIDs, null);
	}
	
	// This method returns list of related query items for the query item/group using only MANY_TO_ONE direction. See getRelated javadoc.
    public List<String> getRelatedNto1(List<String> inputIDs){
		return getRelatedQueryItems(inputIDs, Cardinality.MANY_TO_ONE);
	}

    /**
     * Returns list of related query items for the input query items/groups. See getRelated javadoc.
     * @param inputIDs query item or group IDs
     * @param cardinality direction to follow, or null for both directions
     * @return IDs of the related query items
     */
	protected List<String> getRelatedQueryItems (List<String> inputIDs, Cardinality cardinality){
		
		GroupSet inputGroups = new GroupSet();
		GroupSet relatedNto1;
		GroupSet related1toN;
		
		if (inputIDs == null || inputIDs.isEmpty()){
			return new ArrayList<String>();
		}
		
		// populate arrays of group and query items input
		for (String id : inputIDs){
			if (this.queryItemsMap.containsKey(id)){
				
				for (Group group : this.queryItemsMap.get(id).getGroups()){
					inputGroups.add(group);
				}
			} else if (this.groupsMap.containsKey(id)) {
				inputGroups.add(this.groupsMap.get(id));
			} else {
				// Unknown IDs are an error rather than being skipped.
				throw new IllegalArgumentException("ID is not found or accessible: " + id);
			}
		}
		// no groups found for these IDs
		if (inputGroups.isEmpty()){			
			return new ArrayList<String>();
		} else if (!isConnected(inputGroups)) {
			throw new IllegalArgumentException("Error while processing : graph is disconnected");
		}
		// retrieve related tables for both dimensions search
		relatedNto1 = new GroupSet();
		related1toN = new GroupSet();
		
		for (Group g : inputGroups.getKeys()){
			// Only a null cardinality or MANY_TO_ONE collects anything. Any other value yields an
			// empty result.
			if (cardinality == Cardinality.MANY_TO_ONE){
				getRelatedExplore(g, relatedNto1, Cardinality.MANY_TO_ONE);
			} else if (cardinality == null){
				// Each direction gets its own set, so a group already reached in one direction
				// does not stop exploration in the other.
				getRelatedExplore(g, relatedNto1, Cardinality.MANY_TO_ONE);
				getRelatedExplore(g, related1toN, Cardinality.ONE_TO_MANY);
			}
		}
		GroupSet allRelatedGroups = new GroupSet();
		allRelatedGroups.addAll(relatedNto1);
		allRelatedGroups.addAll(related1toN);
		
		return getAllQueryItemIDs(allRelatedGroups);
	}
	
	protected boolean isConnected(GroupSet groups){
		GroupSet connectedSet = getRelatedInitial(groups.get(0), null);
		return connectedSet.containsAll(groups);
	}
	
	// returns set of groups which are connected to the input group(s)
	protected List<Group> getConnections(Group group, Cardinality cardinality){
		
		List<Group> adjacentGroups = new ArrayList<Group>();

		for (Connector connector : group.getConnectors()){
			// a null cardinality follows every connector; one-to-one connectors are always followed
			if (cardinality == null || connector.getCardinality() == cardinality || connector.getCardinality() == Cardinality.ONE_TO_ONE){
				// A right ID that was never registered yields null here, which fails once the
				// traversal dereferences it.
				adjacentGroups.add(this.groupsMap.get(connector.getRightGroupID()));
			}
		}
		
		return adjacentGroups;
	}	
	
	protected GroupSet getRelatedInitial(Group initialGroup, Cardinality cardinality){
		GroupSet relatedGroups = new GroupSet();
		relatedGroups.add(initialGroup);

		for (Group adjacentGroup : getConnections(initialGroup, cardinality)){
			
			getRelatedExplore(adjacentGroup, relatedGroups, cardinality);
		}
		return relatedGroups;
	}
	
	protected void getRelatedExplore(Group current,  GroupSet relatedGroups, Cardinality cardinality){
		if (!relatedGroups.contains(current)){
			relatedGroups.add(current);
			List<Group> connectedGroups = getConnections(current, cardinality);
			// Iterates over a copy of the adjacency list.
			for (Object group : connectedGroups.toArray()){
				getRelatedExplore((Group)group, relatedGroups, cardinality);
			}			
		}
		
	}
	
	protected static List<String> getAllQueryItemIDs(GroupSet groups){

		Map<String, Integer> idsMap = new HashMap<String, Integer>();
		List<String> queryItemIDs = new ArrayList<String> ();

		for (Group group : groups.getKeys()){
			
			for (String id : group.getQueryItemsIDs()){
				if (!idsMap.containsKey(id)){
					idsMap.put(id, 1);
					queryItemIDs.add(id);
				}
			}		
		}
		
		return queryItemIDs;
	}
	
	/**
	 * Unrecognised strings return null, and populateConnectors then skips that connector.
	 */
	protected static Cardinality extractCardinality (String cardinality){
		if (cardinality.equals("N:1")) {
			return Cardinality.MANY_TO_ONE;
		}else if (cardinality.equals("1:N")) {
			return Cardinality.ONE_TO_MANY;
		}else if (cardinality.equals("1:1")) {
			return Cardinality.ONE_TO_ONE;
		}else if (cardinality.equals("N:N")) {
			return Cardinality.MANY_TO_MANY;
		} else{
			return null;
		}	
	}
	
	/**
	 * Maps each direction to its reverse, so a group B connected to A by A-B "N:1" stores B-A as
	 * ONE_TO_MANY. MANY_TO_MANY maps to itself.
	 */
	protected static Cardinality getOppositeCardinality (Cardinality cardinality){
		
		switch(cardinality) {
		case MANY_TO_ONE:
			return Cardinality.ONE_TO_MANY;
		case ONE_TO_MANY:
			return Cardinality.MANY_TO_ONE;
		case ONE_TO_ONE:
			return Cardinality.ONE_TO_ONE;
		default:
			return cardinality;
		}
	}
	
	protected void populateGroups(JSONArray joinGraphGroups){
		// creating list of groups
		for (Object groupObj : joinGraphGroups){

			String groupID = (String)groupObj;
			this.groupsMap.put(groupID, new Group(groupID));
		}		
	}
	
	protected void populateConnectors(JSONArray joinGraphConnectors){
		//creating list of group connections
		for (Object edge : joinGraphConnectors){
			JSONObject connectorObj = (JSONObject)edge;
			
			String leftGroupID = (String)connectorObj.get("leftId");
			String rightGroupID  = (String)connectorObj.get("rightId");
			String cardinality = (String)connectorObj.get("cardinality");
			Cardinality cardinalityEnum;
			
			cardinalityEnum = extractCardinality(cardinality);
			if (cardinalityEnum == null){
				continue;
			}

			Connector connector = new Connector(leftGroupID, rightGroupID, cardinalityEnum);
			// Each connector is stored on both groups, the reverse one holding the opposite
			// cardinality, so the graph can be walked from either side.
			Connector oppositeConnector = new Connector(rightGroupID, leftGroupID, getOppositeCardinality(cardinalityEnum));

			if (this.groupsMap.containsKey(leftGroupID)){
				this.groupsMap.get(leftGroupID).addConnector(connector);
			} else {
				Group leftGroup = new Group(leftGroupID);
				leftGroup.addConnector(connector);
				this.groupsMap.put(leftGroupID, leftGroup);
			}
			
			if (this.groupsMap.containsKey(rightGroupID)){
				this.groupsMap.get(rightGroupID).addConnector(oppositeConnector);
			} else {
				Group rightGroup = new Group(rightGroupID);
				rightGroup.addConnector(oppositeConnector);
				this.groupsMap.put(rightGroupID, rightGroup);
			}

		}	
	}
	
	protected void populateQueryItems(JSONArray joinGraphQueryItems){	
		//creating connections between query items
		for (Object queryItemObj : joinGraphQueryItems){
			JSONObject queryItemJSON = (JSONObject)queryItemObj;
			// Only the first key of each query item object is read, and an empty object fails
			// here. Each object is expected to look like {"itemId": ["groupId", ...]}.
			Object[] array = queryItemJSON.keySet().toArray();
			
			if (array[0] != null){
				String queryItemID = (String)(array)[0];
				JSONArray groups = (JSONArray)queryItemJSON.get(queryItemID);
				QueryItem queryItem = new QueryItem(queryItemID);
				
				for (Object groupObj : groups){
					String groupID = (String)groupObj;
					Group group;
					
					if (this.groupsMap.containsKey(groupID)){
						
						group = this.groupsMap.get(groupID);
					} else {
						
						// A group named only by a query item is never added to groupsMap, so it is
						// reachable only through this item and has no connectors.
						group = new Group(groupID);
					}
					group.addQueryItem(queryItem);					
					queryItem.addGroup(group);
				}
				this.queryItemsMap.put(queryItemID, queryItem);			
			}
		}	
	}
}
