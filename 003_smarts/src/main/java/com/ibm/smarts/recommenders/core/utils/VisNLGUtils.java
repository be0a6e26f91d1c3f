/*
 * Helpers for chart title text: they load NLG code JSON from the classpath and turn {{name}}
 * template placeholders into MessageFormat {name} arguments or drop them. They also join list
 * parameters into single strings and append a localised matrix phrase to a title. addMatrix chains
 * these three helpers.
 */
package com.ibm.smarts.recommenders.core.utils;

import com.ibm.icu.text.MessageFormat;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisNLGUtils {

	final static String NLG_CODE = "/nlg/nlg_code.json"; //$NON-NLS-1$

	private VisNLGUtils() {
		// This class is intended to be used only for static functionalities
	}

	public static ChartNLGCode loadNLGCode() throws IOException {
		// Read from the classpath at NLG_CODE, relative to the classpath root.
		InputStream stream = VisNLGUtils.class.getResourceAsStream(NLG_CODE);
		return JsonParserHelper.parseJson(JsonParserHelper.getJsonFromStream(stream), ChartNLGCode.class);
	}

	/**
	 * Joins each list with ", ", e.g. {X=[a, b]} gives {X="a, b"}; an empty list gives "". The
	 * builder is cleared after each key.
	 */
	public static Map<String, String> flattenParameters(Map<String, List<String>> parameters) {
		Map<String, String> flattened = new HashMap<String, String>();
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, List<String>> entry : parameters.entrySet()) {
			for (int i = 0; i < entry.getValue().size(); i++) {
				builder.append(entry.getValue().get(i));
				if (i < entry.getValue().size() - 1) {
					builder.append(", "); //$NON-NLS-1$
				}
			}
			flattened.put(entry.getKey(), builder.toString());
			builder.setLength(0);
		}
		return flattened;
	}

	/**
	 * Rewrites each {{name}} occurrence: "by {{X}} and {{Z}}" with only X present becomes "by {X}
	 * and ". Every copy of a placeholder is replaced at once.
	 */
	public static String removeUnusedParameters(String template, Map<String, List<String>> parameters) {

		Pattern pattern = Pattern.compile("\\{\\{(\\w*)\\}\\}"); //$NON-NLS-1$
		String result = template;
		String placeholder, pname;
		Matcher m = pattern.matcher(template);

		while (m.find()) {
			placeholder = m.group();
			pname = placeholder.replaceAll("\\{\\{", "").replaceAll("\\}\\}", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (parameters.get(pname) == null) {
				result = result.replace(placeholder, ""); //$NON-NLS-1$
			} else {
				result = result.replace(placeholder, "{" + pname + "}"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return result;
	}

	/**
	 * Row and column together pick the combined string; column alone picks the column string; row
	 * alone or neither returns the title unchanged. Named arguments are filled from the flattened
	 * parameters.
	 */
	public static String addMatrix(String title, Map<String, List<String>> parameters, ResourceBundle bundle) {
		String matrixColumn = "MATRIX_COLUMN"; //$NON-NLS-1$
		String matrixRow = "MATRIX_ROW"; //$NON-NLS-1$
		String matrix;
		String matrixColumnStringId = "IDS_MATRIX_COLUMN"; //$NON-NLS-1$
		String matrixColumnRowStringId = "IDS_MATRIX_COLUMN_ROW"; //$NON-NLS-1$
		MessageFormat formatter;

		if (parameters.containsKey(matrixColumn) && parameters.containsKey(matrixRow)) {
			matrix = removeUnusedParameters(bundle.getString(matrixColumnRowStringId), parameters);
			formatter = new MessageFormat(matrix, bundle.getLocale());
			return title + formatter.format(flattenParameters(parameters));
		}
		if (parameters.containsKey(matrixColumn)) {
			matrix = removeUnusedParameters(bundle.getString(matrixColumnStringId), parameters);
			formatter = new MessageFormat(matrix, bundle.getLocale());
			return title + formatter.format(flattenParameters(parameters));
		}
		return title;
	}
}
