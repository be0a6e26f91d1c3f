/*
 * Shared base for post-processors that try alternative combinations of entity resolutions.
 * cartesianProduct enumerates every way to pick one candidate per entity, and isValidSolution
 * screens a combination against the current resolutions before a subclass's apply compares
 * combinations and keeps one.
 */
package com.ibm.smarts.nlu.resolver.internal.postprocesor;

import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.ResolverUtil;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.UsageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

abstract class BaseAltSolutionsPostProcessor implements IPostProcessor {

	/**
	 * Cap on the candidates a subclass keeps per entity, which bounds the product: three entities
	 * with 30 candidates each give 27,000 combinations.
	 */
	static final int MAX_RESOLUTION_PER_ENTITY = 30;
	/**
	 * Largest confidence drop from the current resolution that isValidSolution allows for a
	 * non-fact candidate.
	 */
	static final double MAX_CONFIDENCE_GAP = 0.2D;

	/**
	 * @return cartesian product of all elements in list of lists Total solution set is the dimension size of array of lists with each column being an entity
	 * resolution
	 */
	static <T> List<List<T>> cartesianProduct(final List<List<T>> tuples) {

		//Base case: the product of no lists is a single empty tuple

		final List<List<T>> results = new ArrayList<>();
		// No lists yields one empty tuple rather than none, so the deepest recursion has a tuple
		// to prepend to.
		if (tuples.isEmpty()) {
			results.add(Collections.emptyList());
			return results;
		}

		final List<T> first = tuples.get(0);

		//Recurse
		final List<List<T>> innerProducts = cartesianProduct(tuples.subList(1, tuples.size()));

		// Prepends each element of the first list to every inner tuple, so [[a,b],[c]] gives
		// [[a,c],[b,c]]; any empty list empties the whole product.
		return first.stream()
				.flatMap(e -> innerProducts.stream().map(inner -> {
					final List<T> result = new ArrayList<>();
					result.add(e);
					result.addAll(inner);
					return result;
				})).collect(Collectors.toList());

	}

	boolean isValidSolution(final ResolutionContext resolutionContext, final List<EntityResolution> candidateSolution,
			final Map<ResolverEntity, EntityResolution> original) {
		final List<String> columnIds = candidateSolution
				.stream()
				.map(c -> c.getMatchedFeature().getFeature().getIdForExpression())
				.collect(Collectors.toList());

		final JoinGraph joinGraph = resolutionContext.getJoinGraph();
		// Ensure all tables can be joined, otherwise drop solution
		if (!ResolverUtil.isJoined(joinGraph, columnIds)) {
			return false;
		}

		return candidateSolution.stream()
				.allMatch(candidate -> {
					final EntityResolution originalResolution = original.get(candidate.getNluEntity());
					// A candidate for an entity with no current resolution fails the whole
					// solution.
					if (originalResolution == null) {
						return false;
					}

					final ColumnInfo originalColumn = originalResolution.getColInfo();
					final ColumnInfo column = candidate.getColInfo();

					if (column == null && originalColumn == null) {
						return true;
					} else {
						if (column == null || originalColumn == null) {
							return false;
						}

						// When either side is a fact column, only matching usages are required and
						// the confidence gap is not checked.
						if (column.getUsage().equals(UsageType.FACT) || originalColumn.getUsage().equals(UsageType.FACT)) {
							return column.getUsage().equals(originalColumn.getUsage());
						}

						// Fails when the current confidence exceeds the candidate's by more than
						// 0.2: 0.9 against 0.65 fails, while 0.9 against 0.75 passes.
						if (originalResolution.getMatchConfidence() > candidate.getMatchConfidence() && (
								originalResolution.getMatchConfidence() - candidate.getMatchConfidence() > MAX_CONFIDENCE_GAP)) {
							return false;
						}
						return true;
					}

				});
	}

}
