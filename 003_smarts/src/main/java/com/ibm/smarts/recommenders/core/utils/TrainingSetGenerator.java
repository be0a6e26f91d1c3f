/*
 * Builds a chart-recommender training set from standard and extension chart descriptors. Each
 * descriptor is placed against the shared descriptors list by process: it is merged as an
 * equivalent, swapped in, or split into remainders, and the remainders are placed again until none
 * are left. combineDescriptors then merges same-named entries and numbers them.
 * generateTrainingSet writes one CSV row per generated example, prefixed with that number, and a
 * JSON map from each number to the chart names it stands for. processCharts must run before
 * combineDescriptors, since both read the same list.
 */
package com.ibm.smarts.recommenders.core.utils;

import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;
import com.ibm.smarts.visualization.recommender.exceptions.ChartDescriptorLoaderException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.ChartDescriptorRegistery;
import com.ibm.smarts.visualization.recommender.internal.LabelChartsMapper;
import com.ibm.smarts.visualization.recommender.internal.modeling.ModelChartDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrainingSetGenerator {

	private static final String INVALID_NUM_PARAMETERS_ERR = "Invalid number of parameters"; //$NON-NLS-1$
	private static final String TRAINING_COMPLETE = "Trainingset generation tool - Training set generation complete"; //$NON-NLS-1$

	/**
	 * CSV header: the chart label, then five feature flags for each of the X, Y, SERIES and SIZE
	 * roles.
	 */
	final static String HEADER = "CHART,X_CATEGORY,X_DATE,X_LOCATION,X_NUMERIC,X_CONCEPT,Y_CATEGORY,Y_DATE,Y_LOCATION,Y_NUMERIC,Y_CONCEPT," //$NON-NLS-1$
			+ "SERIES_CATEGORY,SERIES_DATE,SERIES_LOCATION,SERIES_NUMERIC,SERIES_CONCEPT,SIZE_CATEGORY,SIZE_DATE,SIZE_LOCATION" //$NON-NLS-1$
			+ ",SIZE_NUMERIC,SIZE_CONCEPT"; //$NON-NLS-1$

	private static final Logger LOGGER = LoggerFactory.getLogger(ModelGenerator.class);

	/**
	 * Working set that process builds up and rewrites in place; combineDescriptors reads it
	 * afterwards, so neither it nor the mapper is reset between calls on one instance.
	 */
	private List<ModelChartDescriptor> descriptors = new ArrayList<>();

	/**
	 * Collects label-to-chart-names entries across every descriptor written, then is serialised
	 * once as JSON.
	 */
	private LabelChartsMapper mapper = new LabelChartsMapper();

	/**
	 * Adds the other descriptor's name and its own equivalents to desc1, unless both share a name,
	 * so equivalence carries over transitively.
	 */
	private void handleEquivelantCase(ModelChartDescriptor desc1, ModelChartDescriptor equivelant) {
		if (!desc1.getName().equals(equivelant.getName())) {
			desc1.addEquivelant(equivelant.getName());
			desc1.addEquivelants(equivelant.getEquivelants());
		}
	}

	/**
	 * desc1 covers desc2: the parts of desc1 outside desc2 are returned to be placed again, and
	 * desc2 inherits desc1's names because the caller puts desc2 in desc1's slot.
	 */
	private List<ModelChartDescriptor> handleSuperserCase(ModelChartDescriptor desc1, ModelChartDescriptor desc2) {
		List<ModelChartDescriptor> results = desc1.subtract(desc2);
		desc2.addEquivelant(desc1.getName());
		desc2.addEquivelants(desc1.getEquivelants());
		return results;
	}

	/**
	 * desc1 lies inside desc2: desc1 stays listed and gains desc2's names, while desc2 minus desc1
	 * is returned to be placed again.
	 */
	private List<ModelChartDescriptor> handleSubsetCase(ModelChartDescriptor desc1, ModelChartDescriptor desc2) {
		if (!desc1.getName().equals(desc2.getName())) {
			desc1.addEquivelant(desc2.getName());
			desc1.addEquivelants(desc2.getEquivelants());
		}
		return desc2.subtract(desc1);
	}

	/**
	 * Splits two overlapping descriptors into three pieces, each side's remainder and the shared
	 * part, all returned for placing; the caller drops desc1 from the list.
	 */
	private List<ModelChartDescriptor> handleIntersectionCase(ModelChartDescriptor desc1, ModelChartDescriptor desc2) {
		List<ModelChartDescriptor> result = new ArrayList<>();
		ModelChartDescriptor intersection = desc1.getIntersection(desc2);
		result.addAll(desc1.subtractIntersection(intersection));
		result.addAll(desc2.subtractIntersection(intersection));
		result.add(intersection);
		return result;
	}

	/**
	 * Scans the list in order and lets the first related entry decide; the checks run equivalence,
	 * superset, subset, then intersection. An unrelated descriptor is appended. The returned
	 * leftovers are fed back in by processCharts.
	 */
	private List<ModelChartDescriptor> process(ModelChartDescriptor desc) {
		boolean isConcluded = false;
		List<ModelChartDescriptor> resultantCharts = new ArrayList<ModelChartDescriptor>();
		ListIterator<ModelChartDescriptor> iter = descriptors.listIterator();
		while (iter.hasNext() && !isConcluded) {
			ModelChartDescriptor d = iter.next();
			if (d.equaluivelant(desc)) {
				handleEquivelantCase(d, desc);
				isConcluded = true;
			} else if (d.isSupersetOf(desc)) {
				if (d.getName().equals(desc.getName())) {
					// A same-named superset is neither split nor concluded, so scanning continues
					// and desc may end up appended as its own entry.
					continue;
				}
				resultantCharts.addAll(handleSuperserCase(d, desc));
				iter.set(desc);
				isConcluded = true;
			} else if (d.isSubsetOf(desc)) {
				resultantCharts.addAll(handleSubsetCase(d, desc));
				isConcluded = true;
			} else if (d.isIntersecting(desc)) {
				resultantCharts.addAll(handleIntersectionCase(d, desc));
				iter.remove();
				isConcluded = true;
			}
		}
		if (!isConcluded) {
			descriptors.add(desc);
		}
		return resultantCharts;
	}

	private void processCharts(ChartDescriptorRegistery<IChartDescriptor> inDescriptors) throws InvalidChartDescriptor {
		for (IChartDescriptor descHl : inDescriptors) {
			ModelChartDescriptor desc = ModelChartDescriptor.getModelChartDescriptor(descHl);
			List<ModelChartDescriptor> subCharts = process(desc);

			// Repeats in rounds: each round's leftovers are placed, and their own leftovers form
			// the next round, until a round yields nothing.
			while (!subCharts.isEmpty()) {
				List<ModelChartDescriptor> newSubCharts = new ArrayList<>();
				for (ModelChartDescriptor d : subCharts) {
					newSubCharts.addAll(process(d));
				}
				subCharts = newSubCharts;
			}
		}
		// Provisional numbering; combineDescriptors assigns fresh labels to its own result.
		int id = 1;
		for (ModelChartDescriptor desc : descriptors) {
			desc.setLabel("" + id++); //$NON-NLS-1$
		}
	}

	public static void loadStdCharts(ChartDescriptorRegistery<IChartDescriptor> reg, String path) throws ChartDescriptorLoaderException {
		ChartDescriptorLoader.loadStdChartDescriptors(reg, path);
	}

	public static void loadExtCharts(ChartDescriptorRegistery<IChartDescriptor> reg, String extenstionChartsPath, String extenstionChartTypesPath) throws ChartDescriptorLoaderException {
		// Null paths become Optional.empty so the loader receives no path for that input.
		ChartDescriptorLoader.loadExtensionChartDescriptors(reg, extenstionChartsPath == null ? Optional.empty() : Optional.of(extenstionChartsPath),
		 extenstionChartTypesPath == null ? Optional.empty() : Optional.of(extenstionChartTypesPath));
	}

	/**
	 * Groups descriptors by name, then merges greedily within each group. It takes the first item
	 * and folds in each later item combinable with the running result, then repeats on what is
	 * left. For example, A1, A2, A3 where only A1 and A3 combine yield [A1+A3, A2]. Group order
	 * follows HashMap iteration.
	 */
	private List<ModelChartDescriptor> combineDescriptors() {
		List<ModelChartDescriptor> combined = new ArrayList<>();
		Map<String, List<ModelChartDescriptor>> map = new HashMap<>();
		for (ModelChartDescriptor desc : descriptors) {
			List<ModelChartDescriptor> list = map.get(desc.getName());
			if (list == null) {
				list = new ArrayList<>();
				list.add(desc);
				map.put(desc.getName(), list);
			} else {
				list.add(desc);
			}
		}
		for (Map.Entry<String, List<ModelChartDescriptor>> entry : map.entrySet()) {
			List<ModelChartDescriptor> subCombined = new ArrayList<>();
			List<ModelChartDescriptor> list = entry.getValue();
			while (!list.isEmpty()) {
				ModelChartDescriptor first = list.remove(0);
				ListIterator<ModelChartDescriptor> iter = list.listIterator();
				while (iter.hasNext()) {
					ModelChartDescriptor other = iter.next();
					if (first.isCombinable(other)) {
						// first becomes the merged result, so later candidates are tested against
						// the merge, not the original.
						first = first.combine(other);
						iter.remove();
					}
				}
				subCombined.add(first);
			}
			combined.addAll(subCombined);
		}
		// Labels 1..n become the CHART column values and the keys of the label map.
		int id = 1;
		for (ModelChartDescriptor desc : combined) {
			desc.setLabel("" + id++); //$NON-NLS-1$
		}
		return combined;
	}

	/**
	 * Loader, descriptor and file errors are logged rather than thrown, so callers get no failure
	 * signal; null extension paths are accepted.
	 */
	public void generateTrainingSet(String stdChartsPath, String extenstionChartsPath, String extenstionChartTypesPath, String traininsetFile, String traininsetSpecFile) {
		try {
			ChartDescriptorRegistery<IChartDescriptor> inDescriptors = new ChartDescriptorRegistery<>();
			loadStdCharts(inDescriptors, stdChartsPath);
			loadExtCharts(inDescriptors, extenstionChartsPath, extenstionChartTypesPath);
			processCharts(inDescriptors);
			List<ModelChartDescriptor> combined = combineDescriptors();
			File trainingsetFile = new File(traininsetFile);
			File labelMapFile = new File(traininsetSpecFile);
			List<String> examples;
			try (PrintWriter trainingsetWriter = new PrintWriter(trainingsetFile, "UTF-8"); //$NON-NLS-1$
					PrintWriter mapperWriter = new PrintWriter(labelMapFile, "UTF-8");) { //$NON-NLS-1$

				trainingsetWriter.println(HEADER);
				for (ModelChartDescriptor desc : combined) {
					examples = desc.generateExamples();
					for (String example : examples) {
						// Square brackets are stripped, so an example such as "[1, 0]" under label
						// 3 is written as "3,1, 0".
						trainingsetWriter.println(desc.getLabel() + "," + example.replaceAll("\\[", "").replaceAll("\\]", "")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// The set maps a label to the chart's own name plus its equivalents, without
					// duplicates.
					Set<String> charts = new HashSet<>();
					charts.add(desc.getName());
					charts.addAll(desc.getEquivelants());
					mapper.addLabelmappings(desc.getLabel(), charts);
				}
				mapperWriter.println(JsonParserHelper.toJson(mapper));
			}
		} catch (ChartDescriptorLoaderException | InvalidChartDescriptor | FileNotFoundException | UnsupportedEncodingException e) {
			LOGGER.error(e.toString());
		}
	}

	/**
	 * Expects five arguments in order: standard charts path, extension charts path, extension
	 * chart types path, training set output, label map output. Completion is logged even when
	 * generation logged an error.
	 */
	public static void main(String[] params) {
		if (params.length != 5) {
			LOGGER.error(INVALID_NUM_PARAMETERS_ERR);
			return;
		}

		TrainingSetGenerator parser = new TrainingSetGenerator();

		parser.generateTrainingSet(params[0], params[1], params[2], params[3], params[4]);

		LOGGER.info(TRAINING_COMPLETE);
	}
}
