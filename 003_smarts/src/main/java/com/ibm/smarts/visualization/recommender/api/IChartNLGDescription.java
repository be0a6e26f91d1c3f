package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.visualization.recommender.internal.ChartDescription;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public interface IChartNLGDescription {

	/**
	 * @param locale { Locale } desired locale
	 * @return true of false if the NLG is implemented for this language
	 */
	public boolean hasNLG(Locale locale);

	/**
	 * 
	 * Process Natural Language for the input Binding
	 * @param features of the Visualisation
	 * @param mapColumnIdForExpresionToColumnName containing Id for expression and NL Name of a column
	 * @param columnBindings binding of the Chart
	 * @return an Optional with the description
	 */
	public Optional<ChartDescription> processNaturalLanguage(List<ExtractedFeatureSet> features,
			Map<String, String> mapColumnIdForExpresionToColumnName, List<Binding> columnBindings, Locale locale);

}
