package com.ibm.smarts.combinations.generator.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.combinations.generator.util.api.ICombinationSpec;

import java.util.ArrayList;
import java.util.List;

public class GroupSpec {
	private int combinationSize;
	private List<ICombinationSpec> validCombinations;
	
	/*
	 * Used by Jackson to deserialize a group.
	 */
	@JsonCreator
	public GroupSpec(@JsonProperty("combinationSize") int combinationSize,
			@JsonProperty("validCombinations") List<List<ElementSpec>> validCombinations) {
		
		this.combinationSize = combinationSize;
		this.validCombinations = new ArrayList<>();
		// A missing validCombinations property leaves the list null and this loop throws
		// NullPointerException.
		for(List<ElementSpec> l: validCombinations) {
			// Each inner list becomes a CombinationSpec; its elements are not filtered for zero
			// columns, since the list constructor skips addElement.
			this.validCombinations.add(new CombinationSpec(l));
		}
	}
	
	/**
	 * Returns the combinationSize specified in the configuration
	 * file
	 */
	public int getcombinationSize() {
		return combinationSize;
	}
	
	/**
	 * Returns a list of all the valid combinations in the provided group.
	 */
	public List<ICombinationSpec> getValidCombinations() {	
		return validCombinations;
	}
	
	@Override
	public String toString() {
		return "combinationSize:" + this.combinationSize + ", combinations:" + this.validCombinations.toString();
	}
}
