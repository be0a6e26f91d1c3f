/*
 * Loads chart descriptors, chart element types and ranking or compatibility tables from JSON files
 * and from ServiceLoader providers, and registers descriptors into a ChartDescriptorRegistery.
 * Classpath resource directories are listed by walkResourceDir, and loadChartDescriptors parses
 * each listed file as a JSON list. File-system directories go through walkDir into loadExtTypes,
 * which adds valid element types to the shared ChartElementTypes map. The public loaders combine
 * these sources with SPI and factory descriptors in a fixed order, and the single-file loaders
 * parse one classpath resource into one object.
 */
package com.ibm.smarts.recommenders.core.utils;

import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;
import com.ibm.smarts.visualization.recommender.api.IChartElementTypesProvider;
import com.ibm.smarts.visualization.recommender.api.IExternalChartDescriptor;
import com.ibm.smarts.visualization.recommender.exceptions.ChartDescriptorLoaderException;
import com.ibm.smarts.visualization.recommender.external.charts.extensions.ExternalChartDescriptorsFactory;
import com.ibm.smarts.visualization.recommender.internal.ChartCompatabilityMapper;
import com.ibm.smarts.visualization.recommender.internal.ChartDescriptorRegistery;
import com.ibm.smarts.visualization.recommender.internal.ChartRankings;
import com.ibm.smarts.visualization.recommender.internal.CompatibleChartsForBindingSets;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElementType;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElementTypes;
import com.ibm.smarts.visualization.recommender.internal.charts.ExternalChartDescriptor;
import com.ibm.smarts.visualization.recommender.model.charts.extensions.ModelChartDescriptorsFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * a class that helps loading charts descriptor classes from the file system.
 * 
 */
public class ChartDescriptorLoader {

	private ChartDescriptorLoader() {
		// util class
	}

	private static final String JAR_SCHEME = "jar";
	private static final String PATH_NOT_FOUND = "Path not found ";
	private static final String EMPTY_DIR = "spec directory is empty ";

	/**
	 * Lists the entries of a file-system directory as path strings; in the file-system branch each
	 * entry from listFiles is joined to dir with the platform separator, e.g. dir "types" and
	 * entry "a.json" give "types/a.json" on Unix.
	 */
	private static List<String> walkDir(String dir) throws IOException {
		URI uri = null;
		try {
			// A SecurityException is rethrown as IOException so callers handle a single checked
			// type.
			uri = new File(dir).toURI();
		} catch (SecurityException exc) {
			throw new IOException("Exception with " + dir + exc);
		}

		List<String> files;
		if (uri.getScheme().equals(JAR_SCHEME)) {
			// from jar
			try (FileSystem fileSystem = FileSystems.newFileSystem(uri, Collections.emptyMap())) {
				Path path = fileSystem.getPath(dir);
				if (path == null) {
					throw new IOException(PATH_NOT_FOUND + dir);
				}
				try (Stream<Path> stream = Files.walk(path, 1)) {
					files = stream.filter(p -> !p.toFile().isDirectory()).map(p -> {
						// substring(1) drops the first character of each path string, e.g.
						// "/x.json" becomes "x.json".
						return p.toString().substring(1);
					}).collect(Collectors.toList());
				}
			}
		} else {
			// from file system
			files = new ArrayList<>();
			File f = new File(dir);
			if (!f.exists()) {
				throw new IOException(PATH_NOT_FOUND + dir);
			}
			File[] fileNames = f.listFiles();
			// listFiles returns null when dir is not a directory or cannot be read, and that case
			// is reported with the EMPTY_DIR message; an existing empty directory gives an empty
			// list instead.
			if (fileNames == null) {
				throw new IOException(EMPTY_DIR + dir);
			}
			for (File fName : fileNames) {
				files.add(dir + File.separator + fName.getName());
			}
		}
		return files;
	}

	/**
	 * Lists the files directly under a classpath resource directory as paths usable with
	 * getResourceAsStream; the branch depends on where the resource was found, a jar being walked
	 * through its own FileSystem and anything else being read as a text listing.
	 */
	private static List<String> walkResourceDir(String dir) throws IOException, URISyntaxException {
		URI uri = ChartDescriptorLoader.class.getResource(dir).toURI();

		List<String> files;
		if (uri.getScheme().equals(JAR_SCHEME)) {
			// from jar
			try (FileSystem fileSystem = FileSystems.newFileSystem(uri, Collections.emptyMap())) {
				Path path = fileSystem.getPath(dir);
				if (path == null) {
					throw new IOException(PATH_NOT_FOUND + dir);
				}
				// Depth 1 keeps only direct children and the filter drops subfolders; the paths
				// become strings inside the try because Path objects of a closed FileSystem can no
				// longer be used.
				try (Stream<Path> stream = Files.walk(path, 1)) {
					files = stream.filter(p -> !Files.isDirectory(p)).map(Path::toString).collect(Collectors.toList());
				}
			}
		} else {
			// from file system
			files = new ArrayList<>();
			// Reading a file-system directory through getResourceAsStream yields one entry name
			// per line, so each line is appended to dir, e.g. "/charts" and "bar.json" give
			// "/charts/bar.json".
			try (BufferedReader bf = new BufferedReader(
					new InputStreamReader(ChartDescriptorLoader.class.getResourceAsStream(dir), StandardCharsets.UTF_8));) {
				String p;
				while ((p = bf.readLine()) != null) {
					files.add(dir + "/" + p);
				}
			}
		}
		return files;
	}

	/**
	 * Parses every file under the resource directory as a JSON list of cls and concatenates the
	 * results in listing order; a failure on any file aborts the whole load because nothing
	 * catches it here.
	 */
	private static <T> List<T> loadChartDescriptors(String dir, Class<T> cls) throws IOException, URISyntaxException {
		List<T> charts = new ArrayList<>();
		List<String> paths = walkResourceDir(dir);
		for (String p : paths) {
			try (InputStream stream = ChartDescriptorLoader.class.getResourceAsStream(p)) {
				List<T> rDescriptors = JsonParserHelper.parseJsonAsList(JsonParserHelper.getJsonStringFromStream(stream), cls);
				charts.addAll(rDescriptors);
			}
		}
		return charts;
	}

	/**
	 * Synchronized because it writes into the shared map returned by ChartElementTypes.getTypes().
	 */
	private static synchronized void loadExtTypes(String dir) throws IOException {
		List<String> paths = walkDir(dir);
		for (String p : paths) {
			try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(p))) {
				ChartElementType[] types = JsonParserHelper.parseJson(JsonParserHelper.getJsonFromStream(stream),
						ChartElementType[].class);
				// Invalid types are dropped, a name repeated within one file keeps its first
				// occurrence through the merge function, and putAll lets a later file overwrite an
				// earlier file's entry; e.g. if file A defines "x" and file B defines "x" twice,
				// B's first "x" replaces A's.
				ChartElementTypes.getTypes().putAll(Arrays.asList(types).stream().filter(ChartElementType::isValid)
						.collect(Collectors.toMap(ChartElementType::getName, Function.identity(), (t1, t2) -> t1)));
			}
		}
	}

	/**
	 * load charts descriptor from dir into the registry reg.
	 * 
	 */
	public static void loadStdChartDescriptors(ChartDescriptorRegistery<IChartDescriptor> reg, String path)
			throws ChartDescriptorLoaderException {
		try {
			// The copy widens List<ChartDescriptor> to List<IChartDescriptor> for registerAll;
			// both I/O and URI errors surface as ChartDescriptorLoaderException.
			reg.registerAll(new ArrayList<IChartDescriptor>(loadChartDescriptors(path, ChartDescriptor.class)));
		} catch (IOException | URISyntaxException exc) {
			throw new ChartDescriptorLoaderException(exc);
		}
	}

	/**
	 * load charts descriptor from the SPI and the dir into the registry reg.
	 * 
	 */
	public static void loadExtensionChartDescriptors(ChartDescriptorRegistery<IChartDescriptor> reg, Optional<String> chartsPath,
			Optional<String> typesPath) throws ChartDescriptorLoaderException {
		// SPI descriptors are registered first, and a ServiceConfigurationError raised here ends
		// the method before any file or model descriptor is loaded.
		reg.registerAll(loadServiceProviderCharts(IChartDescriptor.class));
		// Types and charts share one try, so a failure while loading types also skips the chart
		// directory; either way the model descriptors below are still registered.
		try {
			if (typesPath.isPresent()) {
				loadExtTypes(typesPath.get());
			}
			if (chartsPath.isPresent()) {
				reg.registerAll(new ArrayList<IChartDescriptor>(loadChartDescriptors(chartsPath.get(), ChartDescriptor.class)));
			}
		} catch (IOException | URISyntaxException e) {
			// ignored, loading continues with the model descriptors
		}
		reg.registerAll(ModelChartDescriptorsFactory.createModelChartDescriptorsExtensions());
	}

	private static synchronized <T> List<T> loadServiceProviderCharts(Class<T> cls) throws ChartDescriptorLoaderException {
		List<T> charts = new ArrayList<>();
		ServiceLoader<T> loader = ServiceLoader.load(cls);
		try {
			// ServiceLoader creates providers lazily, so configuration errors appear during
			// hasNext or next; the whole loop therefore sits inside the try, and the Error is
			// wrapped into the checked loader exception.
			for (Iterator<T> iter = loader.iterator(); iter.hasNext();) {
				T chart = iter.next();
				charts.add(chart);
			}
		} catch (ServiceConfigurationError serviceError) {
			throw new ChartDescriptorLoaderException(new Exception(serviceError));
		}
		return charts;
	}

	/**
	 * load all types provider from the SPI
	 * 
	 */
	public static synchronized <T extends IChartElementTypesProvider> List<T> loadTypeProviders(Class<T> cls) {
		List<T> types = new ArrayList<>();
		ServiceLoader<T> loader = ServiceLoader.load(cls);
		for (Iterator<T> iter = loader.iterator(); iter.hasNext();) {
			T type = iter.next();
			types.add(type);
		}
		return types;
	}

	public static List<IChartElementTypesProvider> loadServiceProviderTypes() throws ChartDescriptorLoaderException {
		List<IChartElementTypesProvider> types;
		try {
			types = loadTypeProviders(IChartElementTypesProvider.class);
		} catch (ServiceConfigurationError serviceError) {
			throw new ChartDescriptorLoaderException(new Exception(serviceError));
		}
		return types;
	}

	/**
	 * Element types load before the descriptor directory; errors reading types are ignored, while
	 * errors reading the directory abort with ChartDescriptorLoaderException, and in that case the
	 * factory descriptors are not registered.
	 */
	public static void loadExternalChartDescriptors(ChartDescriptorRegistery<IExternalChartDescriptor> reg, Optional<String> dir,
			Optional<String> typesPath) throws ChartDescriptorLoaderException {
		try {
			if (typesPath.isPresent()) {
				loadExtTypes(typesPath.get());
			}
		} catch (IOException e) {
			// ignored, loading continues with the chart descriptors
		}
		try {
			if (dir.isPresent()) {
				reg.registerAll(new ArrayList<IExternalChartDescriptor>(
						loadChartDescriptors(dir.get(), ExternalChartDescriptor.class)));
			}
		} catch (IOException | URISyntaxException exc) {
			throw new ChartDescriptorLoaderException(exc);
		}
		reg.registerAll(ExternalChartDescriptorsFactory.createExternalChartDescriptors());
	}

	/**
	 * Parses the whole stream as one JSON object of klass; the stream stays open and is closed by
	 * the caller.
	 */
	private static <T> T loadClassFromJsonStream(InputStream stream, Class<T> klass) throws ChartDescriptorLoaderException {
		T compMapper;
		try {
			compMapper = JsonParserHelper.parseJson(JsonParserHelper.getJsonFromStream(stream), klass);
		} catch (IOException exc) {
			throw new ChartDescriptorLoaderException(exc);
		}
		return compMapper;
	}

	/**
	 * Each of the three single-file loaders reads one classpath resource, and an IOException from
	 * parsing or from closing the stream becomes ChartDescriptorLoaderException.
	 */
	public static ChartCompatabilityMapper loadChartCompatibility(String file) throws ChartDescriptorLoaderException {
		try (InputStream stream = ChartDescriptorLoader.class.getResourceAsStream(file)) {
			return loadClassFromJsonStream(stream, ChartCompatabilityMapper.class);
		} catch (IOException exc) {
			throw new ChartDescriptorLoaderException(exc);
		}
	}

	public static ChartRankings loadChartRankings(String file) throws ChartDescriptorLoaderException {
		try (InputStream stream = ChartDescriptorLoader.class.getResourceAsStream(file)) {
			return loadClassFromJsonStream(stream, ChartRankings.class);
		} catch (IOException exc) {
			throw new ChartDescriptorLoaderException(exc);
		}
	}

	public static CompatibleChartsForBindingSets loadChartBindingsCompatibility(String file) throws ChartDescriptorLoaderException {
		try (InputStream stream = ChartDescriptorLoader.class.getResourceAsStream(file)) {
			return loadClassFromJsonStream(stream, CompatibleChartsForBindingSets.class);
		} catch (IOException exc) {
			throw new ChartDescriptorLoaderException(exc);
		}
	}

}
