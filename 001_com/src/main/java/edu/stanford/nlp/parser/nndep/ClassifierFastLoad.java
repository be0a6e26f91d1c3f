package edu.stanford.nlp.parser.nndep;

import com.ibm.smarts.core.util.ArrayWriter;
import com.ibm.smarts.core.util.Sha1HashBuilder;
import com.ibm.smarts.nlp.core.corenlp.fastload.FastLoadHelper;

import edu.stanford.nlp.util.logging.Redwood;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Improves ClassifierWithProtectedVars by keeping track of preComputed values (pre mapping) and loading it from disk if there is a match.
 * 
 */
public class ClassifierFastLoad extends ClassifierWithProtectedVars {
	private static Redwood.RedwoodChannels log = Redwood.channels(ClassifierFastLoad.class);

	public ClassifierFastLoad(Config config, double[][] E, double[][] W1, double[] b1, double[][] W2, List<Integer> preComputed) {
		this(config, null, E, W1, b1, W2, preComputed);
	}

	public ClassifierFastLoad(Config config, Dataset dataset, double[][] E, double[][] W1, double[] b1, double[][] W2, List<Integer> preComputed) {
		super(config, dataset, E, W1, b1, W2, preComputed);
	}
	
	private void cacheLog(long start, String msg) {
		System.out.println("[ClassifierFastLoad][time " + (System.currentTimeMillis() - start) + " ms] " + msg);
	}
	
	@Override
	public void preCompute(Set<Integer> toPreCompute) {
		long startMillis = System.currentTimeMillis();

		//
		// results from call to super.preCompute(toPreCompute) are cached in a file named after a hash of the inputs
		//
		
		String CACHE_FOLDER = FastLoadHelper.getCacheFolder();
		ArrayWriter aw;
		if( CACHE_FOLDER == null ) {
			aw = null;
		}
		else {
			cacheLog(startMillis, "Cache folder: " + CACHE_FOLDER);
			cacheLog(startMillis, "Building hash...");
			// The hash covers the ids to compute, the sizes from config and the W1 and E weights,
			// so changing any of them selects a different cache file.
			String hash = getHash(toPreCompute);
			cacheLog(startMillis, "Hash=" + hash);
			String cacheFilepathRel = CACHE_FOLDER + "/" + hash + ".dat";
			File cacheFile = new File(cacheFilepathRel);
			String cacheFilepath = cacheFile.getAbsolutePath();
			cacheLog(startMillis, "Cache file: " + cacheFilepath);			
			aw = new ArrayWriter(cacheFilepath);
		}
		
		// saved is filled either by super.preCompute or by reading the cache file, so it must be
		// sized before both paths.
		saved = new double[preMap.size()][config.hiddenSize];
		
		// Both factors are int, so the product is computed in int before widening to long.
		long cellCount = preMap.size() * config.hiddenSize;

		// try to load from cache

		if (aw == null || !aw.fileExists()) {
			// Computed in int before widening, so large sizes can wrap before the value is logged.
			long iterationCount = toPreCompute.size() * config.hiddenSize * config.embeddingSize;
			cacheLog(startMillis, "No cached values. " + iterationCount + " iterations. Creating values...");
		
			// call super.preCompute
			super.preCompute(toPreCompute);
	
			cacheLog(startMillis, "Finished creating " + cellCount + " values...");
							
			if( aw != null ) {								
				// save the computed values to the cache file
	
				cacheLog(startMillis, "Writing values to cache file...");
				aw.writeDoubleArray(saved);
				cacheLog(startMillis, "Finished writing values to file.");
	
				// Load from the file we've just wrote to, just to verify that its working correctly.
				
				double[][] savedCheck = new double[preMap.size()][config.hiddenSize];
			
				cacheLog(startMillis, "Reading values from file to verify...");			
				// Reads back what was just written and compares it with saved, so a bad write is
				// reported right away instead of on the next load.
				aw.readDoubleArray(savedCheck);
				cacheLog(startMillis, "Finished reading values from file.");
				
				ArrayWriter.verifyEqual(saved, savedCheck);
			}
		}
		// found values for this hash in the cache
		else {
			cacheLog(startMillis, "Loading " + cellCount + " values");			
			// Assumes the file holds exactly preMap.size() rows of hiddenSize values, matching the
			// array allocated above.
			aw.readDoubleArray(saved);
			
			cacheLog(startMillis, "Finished loading values.");
		}				
	}

	private String getHash(Set<Integer> toPreCompute) {
		Sha1HashBuilder ch = new Sha1HashBuilder();

		Integer[] pc = new Integer[toPreCompute.size()];
		toPreCompute.toArray(pc);

		// Sorting makes the hash independent of the set's iteration order.
		Arrays.sort(pc);

		ch.update("precompute");
		for (Integer i : pc)
			ch.update(i.intValue());
		ch.updateNewline();

		ch.update("numPreComputed", config.numPreComputed);
		ch.update("embeddingSize", config.embeddingSize);
		ch.update("hiddenSize", config.hiddenSize);
		ch.update("numTokens", config.numTokens);

		ch.update("savedSize");
		ch.update(preMap.size());
		ch.update(config.hiddenSize);

		ch.update("preMapSize", preMap.size());

		Integer[] pm = new Integer[preMap.size()];
		// This fills an array of preMap size from preMap's own keys; each key is then looked up in
		// preMap and its value unboxed.
		preMap.keySet().toArray(pm);
		Arrays.sort(pm);

		for (Integer key : pm) {
			Integer value = preMap.get(key);
			ch.update(key.intValue());
			ch.update(value.intValue());
		}

		hash(ch, "W1", W1);
		hash(ch, "E", E);

		return ch.getDigest();
	}

	private static void hash(Sha1HashBuilder ch, String name, double[][] array) {
		int size = array.length;
		// Reads the width from the first row, so the array must have at least one row.
		int size2 = array[0].length;

		ch.update(name, size, size2);

		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size2; j++)
				ch.update(array[i][j]);
			ch.updateNewline();
		}
		
		ch.updateNewline();
	}
}
