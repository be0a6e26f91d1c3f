package com.ibm.smarts.combinations.generator.internal;

import com.ibm.smarts.combinations.generator.api.IDataGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of combinations. The one-argument constructor owns a fresh modifiable list.
 */
public class DataGroup<T> implements IDataGroup<T> {
	
	private final String id;
	private final List<List<T>> combinations;
	private boolean isHierarchical = false;
	
	/**
	 * The constructor only takes a string representing the id for the group
	 * @param id the id for the group instance
	 */
	public DataGroup(String id) {
		this.id=id;
		this.combinations = new ArrayList<>();
	}
	
	/**
	 * Create a data group with a list of pre-calculated combinations
	 * @param id the id for the group
	 * @param combinations a list of combinations
	 */
	public DataGroup(String id, List<List<T>> combinations) {
		this.id=id;
		this.combinations = combinations;
	}
	
	/**
	 * Get the id of the group
	 * @return the group id
	 */
	@Override
	public String getId() {
		return this.id;
	}
	
	/**
	 * Retrieve the list of combinations in the data group
	 */
	@Override
	public List<List<T>> getCombintions() {
		return this.combinations;
	}
	
	/**
	 * add a combination to a data group
	 * @param list a list of elements
	 */
	@Override
	public void addCombination(List<T> list) {
		this.combinations.add(list);
		
	}
	
	/**
	 * Add a list of combinations to a data group
	 * @param set list of combinations
	 */
	@Override
	public void addCombinations(List<List<T>> set) {
		this.combinations.addAll(set);
		
	}
	
	public void setHierarchical(boolean flag){
		this.isHierarchical = flag;
	}
	
	@Override
	public boolean isHierarchicalGroup() {
		return this.isHierarchical;
	}
	

}
