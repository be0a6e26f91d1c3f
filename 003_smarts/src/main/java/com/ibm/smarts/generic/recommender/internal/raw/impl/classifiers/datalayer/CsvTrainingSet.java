package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.smarts.generic.recommender.api.java.classifiers.DatasetException;
import com.ibm.smarts.generic.recommender.api.java.classifiers.DatasetFeatureDescriptorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * A training set read from CSV: a header row, then one row per example whose first column is the
 * label and whose other columns are the feature values. The descriptor that comes with it is a
 * JSON object with one member, an object keyed by label (a label map, such as
 * <code>{"labelChartsMap":{"1":["bar"],"2":["line"]}}</code>); every label of the rows must be
 * one of its keys.
 */
public class CsvTrainingSet {

	private final List<String> labels = new ArrayList<>();
	private final List<List<String>> rows = new ArrayList<>();

	/**
	 * Reads the training set; the streams are left open.
	 */
	public CsvTrainingSet(InputStream data, InputStream spec) throws DatasetException, DatasetFeatureDescriptorException {
		// The descriptor is read first, so each row's label can be checked against it while the
		// rows are read.
		Set<String> knownLabels = readLabels(spec);
		try {
			// The first record is taken as the header and is not returned as a row.
			CSVParser parser = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build()
					.parse(new InputStreamReader(data, StandardCharsets.UTF_8));
			int columns = parser.getHeaderNames().size();
			// Fewer than two columns leave no feature values to learn from.
			if (columns < 2) {
				throw new DatasetException("The header must name the label and at least one feature"); //$NON-NLS-1$
			}
			for (CSVRecord record : parser) {
				// Every row must match the header's width, since the encoder gives each row one
				// input per column.
				if (record.size() != columns) {
					throw new DatasetException("Row " + record.getRecordNumber() + " has " + record.size() //$NON-NLS-1$ //$NON-NLS-2$
							+ " values, the header has " + columns); //$NON-NLS-1$
				}
				List<String> values = record.toList();
				if (!knownLabels.contains(values.get(0))) {
					throw new DatasetFeatureDescriptorException("Label " + values.get(0) + " of row " //$NON-NLS-1$ //$NON-NLS-2$
							+ record.getRecordNumber() + " is not in the descriptor"); //$NON-NLS-1$
				}
				labels.add(values.get(0));
				// Drops the label, leaving columns 1 to columns-1 as the features.
				rows.add(values.subList(1, columns));
			}
		} catch (IOException | UncheckedIOException | IllegalArgumentException e) {
			throw new DatasetException("Cannot read the training set", e); //$NON-NLS-1$
		}
		// Checked after reading, so a file with only a header fails here; training reads the first
		// row.
		if (rows.isEmpty()) {
			throw new DatasetException("The training set has no rows"); //$NON-NLS-1$
		}
	}

	private static Set<String> readLabels(InputStream spec) throws DatasetFeatureDescriptorException {
		JsonNode root;
		try {
			root = new ObjectMapper().readTree(spec);
		} catch (IOException e) {
			throw new DatasetFeatureDescriptorException("Cannot read the training set descriptor", e); //$NON-NLS-1$
		}
		// Accepts exactly one member whose value is an object, such as {"labelChartsMap":{...}};
		// an empty descriptor also fails here.
		if (root == null || !root.isObject() || root.size() != 1 || !root.elements().next().isObject()) {
			throw new DatasetFeatureDescriptorException("The training set descriptor is not a label map"); //$NON-NLS-1$
		}
		Set<String> known = new HashSet<>();
		// Only the keys count; their values, such as ["bar"], are not read.
		root.elements().next().fieldNames().forEachRemaining(known::add);
		return known;
	}

	/**
	 * The label of each row.
	 */
	public List<String> getLabels() {
		return labels;
	}

	/**
	 * The feature values of each row, in column order.
	 */
	public List<List<String>> getRows() {
		return rows;
	}
}
