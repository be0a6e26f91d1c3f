/*
 * Read-side contract for one chart's binding result, giving its bindings, score, unbound columns,
 * flags and natural-language text; setNaturalLanguage is its only mutator.
 */
package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.List;
import java.util.Locale;

/**
 *
 * Convenient interface for a Result of Binding with various Getter and utils
 */
public interface IBindingResult {
	List<Binding> getBinding();
	double getBindingScore();

	List<String> getUnbindableColumns();

	int getNumberOfRemainingSlots();

	boolean isWarningsPresent();

	boolean isMandatorySlotsMissing();

	String getChart();

	boolean isLearnedBinding();

	String getNaturalLanguageLabel();
	String getNaturalLanguageTitle();
	String getNaturalLanguageDescription();

	/**
	 * Replaces the label, title, description and locale together.
	 */
	void setNaturalLanguage(String label, String title, String description, Locale locale);
	Locale getLocale();

	PreferenceLevel gePreferenceLevel();

}
