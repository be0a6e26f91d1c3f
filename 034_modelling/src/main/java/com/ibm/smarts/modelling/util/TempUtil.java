/*
 * Derives facts about a column from its semantic and statistical metadata: which concepts the
 * first HAS_ATTRIBUTE relation links, falling back to the highest-confidence concept, and whether
 * its values look unique.
 */
package com.ibm.smarts.modelling.util;

import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.Relation;
import com.ibm.smarts.schema.RelationType;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;

import java.util.Comparator;
import java.util.Optional;

public class TempUtil {
	private TempUtil() {

	}

	/**
	 * Returns the source end of the first HAS_ATTRIBUTE relation, or empty when the column has no
	 * such relation.
	 */
	public static Optional<ConceptInfo> getCategoryConcept(ColumnInfo column) {
		Optional<Relation> relation = column.getSemanticInfo().getRelations().stream()
				.filter(r -> r.getRelationType().equals(RelationType.HAS_ATTRIBUTE))
				.findFirst();

		if (relation.isPresent()) {
			return Optional.of(relation.get().getEndFrom());
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Uses the target end of the same relation that getCategoryConcept reads; otherwise sorts
	 * concepts by descending confidence, giving empty only when there are no concepts.
	 */
	public static Optional<ConceptInfo> getAttributeConcept(ColumnInfo column) {
		Optional<Relation> relation = column.getSemanticInfo().getRelations().stream()
				.filter(r -> r.getRelationType().equals(RelationType.HAS_ATTRIBUTE))
				.findFirst();

		if (relation.isPresent()) {
			return Optional.of(relation.get().getEndTo());
		} else {
			// fall back to the concept with the highest confidence
			return column.getSemanticInfo().getConcepts().stream()
					.sorted(Comparator.comparing(ConceptInfo::getConfidence).reversed()).findFirst();
		}
	}

	/**
	 * True only when COUNT and DISTINCT_COUNT both exist and are equal by equals, e.g. 100 and
	 * 100; a missing statistic gives false.
	 */
	public static boolean isPKFeature(ColumnInfo column) {
		Value countValue = column.getStatistics().stream()
				.filter(s -> s.getType().equals(StatisticType.COUNT))
				.map(Statistic::getValue)
				.findFirst()
				.orElse(null);

		Value distinctCountValue = column.getStatistics().stream()
				.filter(s -> s.getType().equals(StatisticType.DISTINCT_COUNT))
				.map(Statistic::getValue)
				.findFirst()
				.orElse(null);

		return countValue != null && distinctCountValue != null && countValue.equals(distinctCountValue);
	}
}
