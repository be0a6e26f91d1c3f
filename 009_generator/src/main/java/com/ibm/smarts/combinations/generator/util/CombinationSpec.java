package com.ibm.smarts.combinations.generator.util;

import com.ibm.smarts.combinations.generator.util.api.ICombinationSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This class represents a single combination of datacolumns
 * 
 */
public class CombinationSpec implements ICombinationSpec {
	private List<ElementSpec> elements;

	public CombinationSpec(List<ElementSpec> list) {
		// Copies the list, so later changes to the caller's list do not alter this combination.
		elements = new ArrayList<>(list);
	}

	public CombinationSpec() {
		elements = new ArrayList<>();
	}

	/**
	 * @return the List of elements in the combination
	 */
	@Override
	public List<ElementSpec> getElements() {
		return elements;
	}

	/**
	 * Add an element to the combination, ignoring elements without columns
	 * 
	 * @param element to add
	 */
	@Override
	public void addElement(ElementSpec element) {
		// Elements with zero columns are dropped, so they never count toward size or equality.
		if (element.getNumberOfColumns() != 0) {
			elements.add(element);
		}
	}

	/**
	 * Check if the combination contains a particular element
	 * 
	 * @param element to check
	 * @return true if list of elements contains that element, false otherwise
	 */
	@Override
	public boolean contains(ElementSpec element) {
		return elements.contains(element);
	}

	/*
	 * Return a string representation of this combination.
	 */
	@Override
	public String toString() {
		return elements.toString();
	}

	/*
	 * Check if two CombinationSpecs are equal. We check that the sets are equal.
	 */
	@Override
	public boolean equals(Object spec) {
		// Order is ignored: [a, b] equals [b, a], but duplicates are not counted, so [a, a] equals
		// [a, b] if both contain a and b.
		if (!(spec instanceof CombinationSpec))
			return false;

		CombinationSpec temp = (CombinationSpec) spec;

		// Sizes must match first; the loop below only checks that every element of the other spec
		// is in this one.
		if (temp.elements.size() != this.elements.size())
			return false;

		// Check if all elements are included in both elementSpec lists.
		for (ElementSpec element : temp.elements) {
			if (!this.elements.contains(element)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get the concepts of all elements in this combination
	 * 
	 * @return the concepts of this combination, in element order
	 */
	@Override
	public List<String> getConcepts() {
		List<String> concepts = new ArrayList<>();
		for (ElementSpec element : elements) {
			concepts.add(element.getConcept());
		}

		return concepts;
	}

	@Override
	public int hashCode() {
		// The hash ignores list order, so two specs with the same elements in a different order
		// hash the same.
		return new HashSet<>(elements).hashCode();
	}

}
