package com.ibm.smarts.combinations.generator.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Optional;

public class FilteringSpec{
	private int minCombinations = 0;
	private int maxCombinations = 4;
	private List<GroupSpec> allowedGroups;
	
	@JsonCreator
	public FilteringSpec(@JsonProperty("minComb") int minComb,
			@JsonProperty("maxComb") int maxComb,
			@JsonProperty("allowedGroups") List<GroupSpec> allowedGroups) {
		
		// Values from the JSON replace the field defaults of 0 and 4; a missing int property is
		// read as 0.
		this.minCombinations = minComb;
		this.maxCombinations = maxComb;
		this.allowedGroups = allowedGroups;
	}
	
	/**
	 * @return the min combination size specified in the configuration
	 * file
	 */
	public int getMin() {
		return minCombinations;
	}
	
	/**
	 * @return the max combination size specified in the configuration
	 * file
	 */
	public int getMax() {
		return maxCombinations;
	}
	
	/**
	 * @return the list of groups specified in the configuration 
	 * file
	 */
	public List<GroupSpec> getAllowedGroups() {
		return allowedGroups;
	}
	
	/**
	 * @param numberOfColumns size of combination group
	 * @return group specified by size or null if the allowedGroup does not contain a groupSpec
	 * with specified size
	 */
	public GroupSpec getAllowedGroup(int numberOfColumns) {
		// Returns the first group whose size matches; later groups of the same size are never
		// returned. Throws NullPointerException if allowedGroups is null.
		Optional<GroupSpec> spec = this.allowedGroups.stream()
				.filter(group -> {
							return group.getcombinationSize() == numberOfColumns;
		}).findFirst();
		if(spec.isPresent())
			return spec.get();
		return null;
	}
	
	@Override
	public String toString() {
		// Throws NullPointerException when allowedGroups is null.
		return "minCombinations:"+minCombinations 
				+"\nmaxCombinations:" + maxCombinations
				+"\n allowedGroups:" + this.allowedGroups.toString();
	}
}
