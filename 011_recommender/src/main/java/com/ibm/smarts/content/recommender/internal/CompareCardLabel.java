package com.ibm.smarts.content.recommender.internal;

/**
 * Labels describing how a focal IR differs from the IRs it is compared with; getDetails gives the
 * text shown for each label.
 */
public enum CompareCardLabel {
	/**
	 * Focal IR has an inverted filter compared to other IRs
	 */
	INVERT_FILTER("This IR has an inverted filter"), /**
														 * Focal IR has top
														 * bottom filter compare
														 * with other IRs
														 */
	RECOMMEND_FILTER("This IR has a top bottom filter recommended "), /**
																		 * Focal
																		 * IR has
																		 * aggr
																		 * measure
																		 * replaced
																		 */
	REPLACE_COMPARABLE_MEASURE("This IR has a measure replaced with a comparable measure"), /**
																								 * Focal
																								 * IR
																								 * has
																								 * in
																								 * it's
																								 * top
																								 * /
																								 * bottom
																								 * filter
																								 * replaced
																								 * measure
																								 */
	REPLACE_COMPARABLE_MEASURE_TOP_BOTTOM("This IR has the measure replaced in the top bottom filter");

	private String details;

	private CompareCardLabel(String details) {
		this.details = details;
	}

	public String getDetails() {
		return this.details;
	}
}
