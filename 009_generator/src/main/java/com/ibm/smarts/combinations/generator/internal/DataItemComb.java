/*
 * Enumerates column combinations over a range of sizes and keeps those that pass concept checks,
 * running one asynchronous task per size on a caller-supplied executor. getCombs and
 * getCombsInternal clamp the maximum size, start the tasks through getCombsAsynch, and block on
 * each future. They merge the results into one DataCombinationStatus whose flag records a timeout
 * or a task failure. Each task filters its combinations through validateCombination, which
 * consults a FilteringSpec and then the ValidatorService singleton.
 */
package com.ibm.smarts.combinations.generator.internal;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.combinations.generator.util.CombinationSpec;
import com.ibm.smarts.combinations.generator.util.ElementSpec;
import com.ibm.smarts.combinations.generator.util.FilteringSpec;
import com.ibm.smarts.combinations.generator.util.GroupSpec;
import com.ibm.smarts.combinations.generator.util.api.ICombinationSpec;
import com.ibm.smarts.combinations.generator.validator.spi.ValidatorService;
import com.ibm.smarts.core.exceptions.InternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataItemComb  {

	private static final Logger LOGGER = LoggerFactory.getLogger(DataItemComb.class);

	private ValidatorService validatorService;

	public DataItemComb() {
		this.validatorService = ValidatorService.getInstance();
	}

	/**
	 * Keyed by combination size and filled from the first FilteringSpec seen for each size; it is
	 * never cleared, so a later call with a different spec for the same size reuses the earlier
	 * concepts.
	 */
	Map<Integer, Set<String>> sizeToConceptsMap = new HashMap<>();

	public List<CompletableFuture<DataCombinationStatus<IDataColumn>>> getCombsAsynch(List<IDataColumn> arr, FilteringSpec filter, int minCombSize, int maxCombSize,
			ExecutorService executor, long timeoutMS){

		// Arguments are checked in order: timeout above zero, max between 1 and arr.size(), min
		// between 1 and arr.size(), then min no greater than max; each failure throws
		// InternalException.
		if (timeoutMS <= 0) 
			throw new InternalException("Data Combinations timeout has to be greater than zero");

		if ( maxCombSize <=arr.size() && maxCombSize >0 ) {

			if ( minCombSize <=arr.size() && minCombSize >0) {

				if ( minCombSize <= maxCombSize ) {
					List<CompletableFuture<DataCombinationStatus<IDataColumn>>> cfList = new ArrayList<>();
					List<CombinationIterable<IDataColumn>> combsList = new ArrayList<>();
					for (int i=minCombSize; i<=maxCombSize; i++) {
						combsList.add(new CombinationIterable<>(arr, i));
					}
					// Taken once before any task starts, so the timeout bounds the whole batch,
					// not each size separately.
					long startTime = System.currentTimeMillis();
					
					// one asynchronous task per combination size, all sharing the same start time
					combsList.forEach(combs -> 
					cfList.add(CompletableFuture.supplyAsync(
							() -> { 
								List<List<IDataColumn>> res = new ArrayList<>();
								Iterator<List<IDataColumn>> combsIterator = combs.iterator();
								boolean isInterrupted=false;
								while(combsIterator.hasNext()) {
									List<IDataColumn> combsListRes = combsIterator.next();
									long elapsed = System.currentTimeMillis() - startTime;
									// Checked before each combination is validated; on expiry the
									// task stops and returns what it has kept so far, flagged as
									// interrupted.
									if (timeoutMS > 0 && elapsed > timeoutMS) {
										isInterrupted = true;
										break;
									}
									if (this.validateCombination(filter, combsListRes)) res.add(combsListRes);					
								}
								return new DataCombinationStatus<>(res, isInterrupted);
							}
							, executor))
							);
					return cfList;
				} else {
					throw new InternalException("Min combination size " + minCombSize + " has to to be less than or equal max combination size " + maxCombSize);
				}
			} else { throw new InternalException("Min combination size " + minCombSize + " has to to be between 1 and element's size " + arr.size());}
		} else { throw new InternalException("Max combination size " + maxCombSize + " has to to be between 1 and element's size " + arr.size());}
	}

	private boolean validateCombination(FilteringSpec filter, List<IDataColumn> combinationList) {

		// A combination containing any column without concepts is accepted outright, skipping the
		// spec and the validators.
		if( combinationList.stream().anyMatch(ci -> ci.getFlatListOfConcepts().isEmpty()))
			return true;

		// if the spec is in place, validate against the spec
		if (filter != null && validateAgainstSpecs(filter, combinationList)) {
			// A spec mismatch does not reject by itself: control falls through to the validators,
			// and with none registered the combination is accepted.
			return true;
		}

		// if validators are in place, validate against them

		if (this.validatorService.hasValidators()) {
			return this.validatorService.validate(combinationList);
		} else {
			return true;
		}
	}

	/**
	 * Synchronized because tasks for different sizes run concurrently and share the HashMap
	 * sizeToConceptsMap.
	 */
	private synchronized boolean validateAgainstSpecs(FilteringSpec filter, List<IDataColumn> combinationList) {

		int comboSize = combinationList.size();
		GroupSpec filterGroup = filter.getAllowedGroup(comboSize);
		if (filterGroup == null) return false;

		List<ICombinationSpec> filterCombos = filterGroup.getValidCombinations();
		Set<String> conceptsFromSpec;


		if (sizeToConceptsMap.containsKey(comboSize)) {
			conceptsFromSpec = sizeToConceptsMap.get(comboSize);
		} else {
			conceptsFromSpec = getSetOfConcepts(filterCombos);
			sizeToConceptsMap.put(combinationList.size(), conceptsFromSpec);
		}

		Map<String, Integer> elementSpecsMap = new HashMap<>();

		// Counts, for each spec concept, how many columns carry it directly or as an ancestor,
		// ignoring concepts the spec does not name; for example, two columns under A and one under
		// B give A=2, B=1.
		combinationList.forEach(
				ci -> {
					ci.getFlatListOfConcepts().forEach(
							conceptId -> {
								if (conceptsFromSpec.contains(conceptId)) {
									if ( !elementSpecsMap.containsKey(conceptId)) {
										elementSpecsMap.put(conceptId, 1);
									} else {
										int value = elementSpecsMap.get(conceptId);
										value += 1;
										elementSpecsMap.put(conceptId, value);
									}
								}
							});
				});
		List<ElementSpec> l = new ArrayList<>();

		elementSpecsMap.forEach((key, value) -> {
			l.add(new ElementSpec(key, value));
		});

		ICombinationSpec tc = new CombinationSpec(l);
		for (ICombinationSpec fc : filterCombos) {
			// The tally is accepted only when it equals one of the allowed combination specs under
			// ICombinationSpec.equals.
			if (fc.equals(tc)) {
				return true;
			}
		}

		return false;
	}

	private Set<String> getSetOfConcepts(List<ICombinationSpec> combos){
		Set<String> set = new HashSet<>();
		for (ICombinationSpec combo : combos){
			set.addAll(combo.getConcepts());
		}
		return set;
	}

	
	@SuppressWarnings("javadoc")
	public DataCombinationStatus<IDataColumn> getCombs(List<IDataColumn> arr, int min, int max, ExecutorService e, long timeoutMS) {
		return getCombsInternal(arr, min, max, null, e, timeoutMS);
	}
	
	@SuppressWarnings("javadoc")
	public DataCombinationStatus<IDataColumn> getCombs(List<IDataColumn> arr, FilteringSpec filter, ExecutorService executor, long timeoutMS) {
		return getCombsInternal(arr, filter.getMin(), filter.getMax(), filter, executor, timeoutMS);
	}
	
	@SuppressWarnings("javadoc")
	public DataCombinationStatus<IDataColumn> getCombsInternal(List<IDataColumn> arr, int min, int max, FilteringSpec filter, ExecutorService e, long timeoutMS) {
		// Caps max at the column count, so 3 columns with max 5 yield sizes up to 3; min is not
		// adjusted, so a min above the column count still throws.
		List<CompletableFuture<DataCombinationStatus<IDataColumn>>> cfs =  getCombsAsynch(arr, filter, min, (max>arr.size() ? arr.size() : max), e, timeoutMS);
		List<List<IDataColumn>> res = new ArrayList<>();
		AtomicBoolean isInterrupted = new AtomicBoolean(false);

    cfs.forEach( cf -> 
		{
			try {
				// Blocks until this size's task ends; futures are joined in ascending size order,
				// so merged results are grouped by size.
				DataCombinationStatus<IDataColumn> dComb = cf.get(); // timeout managed inside asynch function
				res.addAll(dComb.getCombinations());
				if (dComb.isInterrupted()) isInterrupted.set(true);
			} catch (InterruptedException e1) {
				LOGGER.error("internal combinations error", e1);
				isInterrupted.set(true);
				Thread.currentThread().interrupt();
			} catch (ExecutionException e1) {
				LOGGER.error("internal combinations error", e1);
				isInterrupted.set(true);
			}
        });
		
		return new DataCombinationStatus<>(res, isInterrupted.get());
	}

}
