/*
 * Searches alternative combinations of candidate resolutions for one that spans fewer datasets
 * than the current resolution. getCandidates narrows each resolved entity's candidates to a short
 * list ordered by cost. apply takes the cartesian product of those lists and screens each
 * combination with isValidSolution and with a rule that exact-confidence picks stay exact. It
 * keeps the best combination by dataset count, then by total cost, and the winner replaces the
 * context's entity resolution map.
 */
package com.ibm.smarts.nlu.resolver.internal.postprocesor;

import com.ibm.smarts.nlu.resolver.internal.processor.ProcessingRules;
import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.nlu.resolver.schema.StringUtil;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

public class MinDatasetsPostProcessor extends BaseAltSolutionsPostProcessor {

	/**
	 * Confidence treated as a certain match; comparisons against it use exact equality.
	 */
	private static final double MAX_CONFIDENCE = 1.0D;

	/**
	 * Counts distinct dataset ids among the current resolutions.
	 */
	long getTableNum(final Map<ResolverEntity, EntityResolution> resolution) {
		return resolution.values().stream()
				.map(EntityResolution::getDatasetId)
				.distinct()
				.count();
	}

	long getTableNum(final List<EntityResolution> candidateSolution) {
		return candidateSolution.stream()
				.map(EntityResolution::getDatasetId)
				.distinct()
				.count();
	}

	private Map<ResolverEntity, List<EntityResolution>> getCandidates(final ResolutionContext resolutionContext,
			final Map<ResolverEntity, EntityResolution> resolution) {

		final Map<ResolverEntity, List<EntityResolution>> resolutionCandidates = new HashMap<>();

		// True when the entity's own text, lowercased and stripped, occurs inside the stripped
		// lowercase feature key; false when the feature has no key.
		final Predicate<EntityResolution> isKeyTextContained = entityResolution -> {
			final String featureLC = entityResolution.getMatchedFeature().getFeature().getFeatureKeyLC();
			final Locale locale = resolutionContext.getLocale();
			return featureLC != null && StringUtil.stripText(featureLC, locale)
					.contains(StringUtil.stripText(entityResolution.getNluEntity().getText().toLowerCase(locale), locale));
		};

		// True when either lexical match rule applies to the resolution.
		final Predicate<EntityResolution> isEffictiveFullMatch = entityResolution -> entityResolution.getApplicableRules()
				.contains(ProcessingRules.FULL_LEXICAL_MATCH)
				|| entityResolution.getApplicableRules().contains(ProcessingRules.PART_LEXICAL_DATASET_FIELD_MATCH);

		for (Map.Entry<ResolverEntity, EntityResolution> entry : resolution.entrySet()) {

			final MatchReason reason = entry.getValue().getMatchReason();
			final FeatureType type = entry.getValue().getType();
			//consider only same type candidates
			List<EntityResolution> resolutions = resolutionContext.getEntityCandidateMap().getOrDefault(entry.getKey(), Collections.emptyList());

			//Filter prior to pick top 30
			//Ensure key text contained
			final boolean invokeKeyTextContained = isKeyTextContained.test(entry.getValue());
			// Each test constrains the candidates only if the current pick passes it, so a
			// key-text or full-match pick is never swapped for one lacking that property.
			final boolean invokeEffictiveFullMatch = isEffictiveFullMatch.test(entry.getValue());

			// Candidates must share feature type and match reason with the current pick, and only
			// the 30 cheapest survive.
			List<EntityResolution> candidates = resolutions.stream()
					.filter(r -> r.getType().equals(type) && r.getMatchReason().equals(reason))
					.filter(r -> !invokeKeyTextContained || isKeyTextContained.test(r))
					.filter(r -> !invokeEffictiveFullMatch ||  isEffictiveFullMatch.test(r))
					.sorted(Comparator.comparingDouble(EntityResolution::getCost))
					.limit(MAX_RESOLUTION_PER_ENTITY)
					.collect(Collectors.toList());

			resolutionCandidates.put(entry.getKey(), candidates);

		}

		return resolutionCandidates;
	}

	@Override
	public ResolutionContext apply(final ResolutionContext resolutionContext) {

		final Map<ResolverEntity, EntityResolution> resolution = resolutionContext.getEntityResolutionMap();


		final ToDoubleFunction<List<EntityResolution>> calculateCost = solution -> solution.stream()
				.map(EntityResolution::getCost)
				.reduce(0.0, (c1, c2) -> c1 + c2);

		final int resolutionSize = resolution.size();

		//Baseline count
		long minDataset = getTableNum(resolution);
		// This baseline is what every combination must beat; for example, the current resolution
		// might span 3 datasets at cost 1.5.
		double minDataSetCost = calculateCost.applyAsDouble(new ArrayList<>(resolution.values()));

		// Default solution
		List<EntityResolution> bestSolution = new ArrayList<>(resolution.values());


		//Filter High Confidence Resolutions
		final List<EntityResolution> highConfidenceResolutions = bestSolution.stream()
				.filter(e -> e.getMatchedFeature().getConfidence() == MAX_CONFIDENCE)
				.collect(Collectors.toList());

		final Map<ResolverEntity, List<EntityResolution>> resolutionCandidates = getCandidates(resolutionContext, resolution);

		final List<List<EntityResolution>> resolutions = new ArrayList<>(resolutionCandidates.values());

		// Each combination picks one candidate per resolved entity; an entity with no candidates
		// leaves no combinations, so the current resolution stands.
		final List<List<EntityResolution>> candidateSolutions = cartesianProduct(resolutions).stream()
				.filter(r -> r.size() == resolutionSize)
				.collect(Collectors.toList());

		boolean solutionChanged = false;
		//Now loop over
		for (List<EntityResolution> candidateSolution : candidateSolutions) {

			if (isValidSolution(resolutionContext, candidateSolution, resolution)) {
				long numOfDatasets = getTableNum(candidateSolution);
				double candidateCost = calculateCost.applyAsDouble(candidateSolution);

				//Keep only candidates with fewer datasets, or as many at lower cost once a better solution was found
				if (numOfDatasets >= minDataset
						&& (!solutionChanged
								|| numOfDatasets != minDataset
								|| Double.compare(minDataSetCost, candidateCost) <= 0)) {
					// Skips unless the combination spans fewer datasets or, once one has been
					// accepted, ties the count at strictly lower cost. From a 3-dataset baseline,
					// a 2-dataset combination is taken, a cheaper 2-dataset one then replaces it,
					// and a cheaper 3-dataset one is never taken.
					continue;
				}
				//We need to ensure all high confidence items are mapped properly
				final Set<ResolverEntity> highConfidenceSet = highConfidenceResolutions.stream()
						.map(EntityResolution::getNluEntity).collect(Collectors.toSet());

				// Entities whose current pick has confidence exactly 1.0 must keep a pick of
				// confidence exactly 1.0.
				if (candidateSolution.stream()
						.allMatch(s -> {
							if (highConfidenceSet.contains(s.getNluEntity())) {
								//Contains and must be a high confidence resolution
								return s.getMatchedFeature().getConfidence() == MAX_CONFIDENCE;
							}
							//O.K Not in high confidence set, then its good
							return true;
						})) {

					//This is good, we are maintaining all must high confidence items
					solutionChanged = true;
					// Later combinations are measured against this one.
					minDataset = numOfDatasets;
					bestSolution = candidateSolution;
					minDataSetCost = candidateCost;
				}
			}
		}

		// Keyed by each resolution's own NLU entity; on duplicates the first resolution is kept.
		final Map<ResolverEntity, EntityResolution> bestEntityMap = bestSolution.stream()
				.collect(Collectors.toMap(EntityResolution::getNluEntity, Function.identity(), (r1, r2) -> r1));

		// Replaces the map even when no combination was accepted, in which case it is rebuilt from
		// the current resolutions.
		resolutionContext.setEntityResolutionMap(bestEntityMap);

		return resolutionContext;
	}

}
