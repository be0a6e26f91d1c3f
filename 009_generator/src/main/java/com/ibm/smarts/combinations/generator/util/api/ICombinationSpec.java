package com.ibm.smarts.combinations.generator.util.api;

import com.ibm.smarts.combinations.generator.util.ElementSpec;

import java.util.List;

/**
 * This class represents a single combination of datacolumns
 * 
 */
public interface ICombinationSpec {
	/**
	 * @return the List of elements in the combination
	 */
	public List<ElementSpec> getElements();

	/**
	 * Add an element to the combination
	 * 
	 * @param element to add
	 */
	public void addElement(ElementSpec element);

	/**
	 * Check if the combination contains a particular element
	 * 
	 * @param element to check
	 * @return true if list of elements contains that element, false otherwise
	 */
	public boolean contains(ElementSpec element);

	/**
	 * Get the concepts of all elements in this combination
	 * 
	 * @return the concepts of this combination
	 */
	public List<String> getConcepts();
}
