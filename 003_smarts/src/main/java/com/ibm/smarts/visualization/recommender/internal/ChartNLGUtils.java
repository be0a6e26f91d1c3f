/*
 * Turns extracted column features and chart patterns into English label, title and description
 * strings using the shared realiser and the "strings.nlgRecommender" resource bundle.
 * generateChartDescription is the main entry: it puts the localized chart type into the caller's
 * parameter map, resolves the pattern's label and title, then calls generateDescription.
 * generateDescription sorts field names into sets by feature and realises one bundle sentence per
 * non-empty set. getFeaturesForDescription supplies its feature list, and NLGSupported checks the
 * locale first.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.nlg.api.ISmartsNLGRealiser;
import com.ibm.smarts.nlg.api.SmartsNLGFactory;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnInfoException;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartNLGProp;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.internal.modeling.FeatureExtracter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartNLGUtils {

	/**
	 * Created once and used by every static method here, so every description goes through this
	 * one realiser.
	 */
	static final ISmartsNLGRealiser realiser = SmartsNLGFactory.createRealiser();

	private static final Logger LOGGER = LoggerFactory.getLogger(ChartNLGUtils.class);
	static final String NLG_CODE_STRINGS = "strings.nlgRecommender";
	static final String IDS_DES_SHOW = "IDS_DES_SHOW";
	static final String IDS_DES_MEASURES = "IDS_DES_MEASURES";
	static final String IDS_DES_CATEGORIES = "IDS_DES_CATEGORIES";
	static final String IDS_DES_LOCATIONS = "IDS_DES_LOCATIONS";
	static final String IDS_DES_DATES = "IDS_DES_DATES";
	static final String IDS_DES_NULLS = "IDS_DES_NULLS";
	static final String IDS_DES_HIGHVARIANCE = "IDS_DES_HIGHVARIANCE";
	static final String IDS_DES_POSITIVE = "IDS_DES_POSITIVE";
	static final String IDS_CHART_TYPE = "CHART_TYPE";
	static final String CHART_TYPE_PREFIX = "IDS_CHART_TYPE_";
	static final String LANG_EN = "en";

	private ChartNLGUtils() {

	}

	/**
	 * The realiser gets a single argument: the list of parameter lists that the property builds
	 * from the value map.
	 */
	private static String resolveLabelOrTitle(ChartNLGProp nlgProp, Map<String, List<String>> values)
			throws ParseException {
		List<List<String>> parameters = nlgProp.getParameters(values);
		return realiser.realise(nlgProp.getText(), new Object[] { parameters });
	}

	/**
	 * Builds one sentence listing every field, then one more sentence for each non-empty category,
	 * in a fixed order. Sentences are joined by single spaces. Field order within a sentence
	 * follows HashSet iteration, so it is not defined.
	 */
	public static String generateDescription(List<ExtractedFeatureSet> features, Map<String, String> idToName,
											 ResourceBundle bundle) throws ParseException {
		StringBuilder description = new StringBuilder();
		Set<String> allFields = new HashSet<String>();
		Set<String> nullFields = new HashSet<String>();
		Set<String> measureFields = new HashSet<String>();
		Set<String> categoryFields = new HashSet<String>();
		Set<String> dateFields = new HashSet<String>();
		Set<String> locationFields = new HashSet<String>();
		Set<String> highVarianceFields = new HashSet<String>();
		Set<String> positiveFields = new HashSet<String>();

		// Build up a set of the various sets of fields
		features.forEach(f -> {
			// A feature can land in several sets (for example nullable, positive and a measure),
			// but at most one of the four type sets, since the type checks are exclusive.
			// Duplicate names collapse within each set.
			allFields.add(idToName.get(f.getColumnId()));
			if (f.isNullable()) {
				nullFields.add(idToName.get(f.getColumnId()));
			}
			if (f.getFeatureType() == BasicType.MEASURE) {
				measureFields.add(idToName.get(f.getColumnId()));
			}
			if (f.getFeatureType() == BasicType.CATEGORY) {
				categoryFields.add(idToName.get(f.getColumnId()));
			}
			if (f.getFeatureType() == BasicType.DATE) {
				dateFields.add(idToName.get(f.getColumnId()));
			}
			if (f.getFeatureType() == BasicType.LOCATION) {
				locationFields.add(idToName.get(f.getColumnId()));
			}
			if (f.isHighVariance()) {
				highVarianceFields.add(idToName.get(f.getColumnId()));
			}
			if (f.isPositive()) {
				positiveFields.add(idToName.get(f.getColumnId()));
			}
		});

		// Build descriptions out based on the sets of field names
		description.append(ChartNLGUtils
				.realiseNLG(bundle.getString(IDS_DES_SHOW), getDescriptionArgs(allFields)));

		// Only non-empty groups add a sentence, so a field set with no measures, categories, dates
		// or locations yields just the opening "show" sentence plus any null, positive or
		// high-variance ones.
		if (!measureFields.isEmpty()) {
			description.append(" ");
			description.append(realiser.realise(bundle.getString(IDS_DES_MEASURES),
					getDescriptionArgs(measureFields)));
		}

		if (!categoryFields.isEmpty()) {
			description.append(" ");
			description.append(realiser.realise(bundle.getString(IDS_DES_CATEGORIES),
					getDescriptionArgs(categoryFields)));
		}

		if (!dateFields.isEmpty()) {
			description.append(" ");
			description.append(
					realiser.realise(bundle.getString(IDS_DES_DATES), getDescriptionArgs(dateFields)));
		}

		if (!locationFields.isEmpty()) {
			description.append(" ");
			description.append(realiser.realise(bundle.getString(IDS_DES_LOCATIONS),
					getDescriptionArgs(locationFields)));
		}

		if (!nullFields.isEmpty()) {
			description.append(" ");
			description.append(
					realiser.realise(bundle.getString(IDS_DES_NULLS), getDescriptionArgs(nullFields)));
		}

		if (!positiveFields.isEmpty()) {
			description.append(" ");
			description.append(realiser.realise(bundle.getString(IDS_DES_POSITIVE),
					getDescriptionArgs(positiveFields)));
		}

		if (!highVarianceFields.isEmpty()) {
			description.append(" ");
			description.append(realiser.realise(bundle.getString(IDS_DES_HIGHVARIANCE),
					getDescriptionArgs(highVarianceFields)));
		}

		return description.toString();
	}

	/**
	 * On a ParseException this logs the code and returns null rather than throwing, so callers
	 * must expect null.
	 */
	public static String realiseNLG(String code, List<Object> params) {
		String s = null;
		try {
			s = realiser.realise(code, params);
		} catch (ParseException e) {
			LOGGER.error("ParsingException realising string: " + code, e);
		}
		return s;
	}

	/**
	 * Returns empty when the chart has no pattern or when any step inside the try fails; that
	 * failure is logged. The bundle lookup happens before the try, so a missing bundle reaches the
	 * caller. The caller's parameter map is changed: it gains a CHART_TYPE entry.
	 */
	public static Optional<ChartDescription> generateChartDescription(ChartNLGParameters nlgParams,
			List<ExtractedFeatureSet> features, Map<String, List<String>> parameters, Map<String, String> idToName,
			Locale locale) {
		String chartName = nlgParams.getChartName();
		ChartNLGCodeElement pattern = nlgParams.getPattern();
		// Only build a description if the viz has natural language patterns defined
		if (pattern != null) {
			// Get required items to build chart description
			ResourceBundle bundle = ResourceBundle.getBundle(NLG_CODE_STRINGS, locale);
			try {
				List<String> s = new ArrayList<String>();
				// The bundle key is the prefix plus the chart name, so a chart named "bar" reads
				// "IDS_CHART_TYPE_bar". A missing key throws here and ends in an empty result.
				s.add(bundle.getString(CHART_TYPE_PREFIX + chartName));
				// Must come before resolving the label and title so their patterns can refer to
				// the chart type.
				parameters.put(IDS_CHART_TYPE, s);
				String label = ChartNLGUtils.resolveLabelOrTitle(pattern.getLabel(), parameters);
				String title = ChartNLGUtils.resolveLabelOrTitle(pattern.getTitle(), parameters);
				String description = ChartNLGUtils.generateDescription(features, idToName, bundle);
				return Optional.of(new ChartDescription(label, title, description, locale));
			} catch (Exception e) {
				LOGGER.error(
						"Error encountered while processes NLG visualization strings for chart: " + chartName, e);
			}
		}
		return Optional.empty();
	}

	/**
	 * Only the language code counts, so both "en" and "en_US" pass; a null locale gives false.
	 */
	public static boolean NLGSupported(Locale locale) {
		return (null != locale && locale.getLanguage().equals(LANG_EN));
	}

	/**
	 * Runs the extracter with an empty binding-parameter map and keeps only the first feature list
	 * it produces. It returns an empty list when extraction throws or yields no lists.
	 */
	public static List<ExtractedFeatureSet> getFeaturesForDescription(List<IDataColumn> columns) {
		Map<BindingParams, Double> bindingParams = new EnumMap<>(BindingParams.class);
		FeatureExtracter extracter = new FeatureExtracter(columns);
		try {
			extracter.extractFeatures(bindingParams, Function.identity(), true, Collections.emptyList(), false);
		} catch (InvalidColumnInfoException e) {
			LOGGER.error("Failed to extract features for chart description.", e);
			return Collections.emptyList();
		}
		List<List<ExtractedFeatureSet>> llFeatures = extracter.getFeatures();
		if (llFeatures.isEmpty()) {
			return Collections.emptyList();
		}
		// always take the first feature set
		return extracter.getFeatures().get(0);
	}

	/**
	 * Puts the chart name as a one-item list first, when given, then one list of distinct field
	 * names. Without a chart name, the field list is the only element.
	 */
	private static List<List<String>> getSimpleParameters(String chartName, List<ExtractedFeatureSet> features,
			Map<String, String> idToName) {

		List<List<String>> l = new ArrayList<List<String>>();
		if (chartName != null) {
			l.add(Collections.singletonList(chartName));
		}
		Set<String> fieldNames = new HashSet<String>();
		features.forEach(f -> fieldNames.add(idToName.get(f.getColumnId())));
		l.add(new ArrayList<String>(fieldNames));
		return l;
	}

	/**
	 * Copies the names into a list and wraps it as the sole argument, so {"Sales","Region"}
	 * becomes [[Sales, Region]], in set iteration order.
	 */
	private static List<Object> getDescriptionArgs(Set<String> fields) {
		List<String> list = new ArrayList<String>(fields);
		List<Object> listOfLists = new ArrayList<Object>();
		listOfLists.add(list);

		return listOfLists;
	}
}
