package com.ibm.smarts.model.common.util;

import com.ibm.bi.platform.moser.common.generated.metadata.TaxonomyType;

import java.util.Objects;

/**
 * Wraps a TaxonomyType so that it can be used as a map key: two wrappers are equal when their
 * taxonomy types have the same domain, class and family.
 */
public class TaxonomyTypeWrapper {

	private final TaxonomyType taxonomyType;

	public TaxonomyTypeWrapper(TaxonomyType taxonomyType) {
		// The reference is kept, not a copy, so later changes to the type change this key (see
		// hashCode). A null type makes every method throw a NullPointerException.
		this.taxonomyType = taxonomyType;
	}

	/**
	 * The taxonomy class, e.g. cTime, cGeoLocation or cNone.
	 */
	public String getClazz() {
		return taxonomyType.getClazz();
	}

	/**
	 * Read at each call, so a wrapped TaxonomyType changed after it was put in a map is no longer
	 * found there.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(taxonomyType.getDomain(), taxonomyType.getClazz(), taxonomyType.getFamily());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Only domain, class and family are compared; other fields of the type are ignored, and
		// two null values count as equal.
		if (!(obj instanceof TaxonomyTypeWrapper)) {
			return false;
		}
		TaxonomyType other = ((TaxonomyTypeWrapper) obj).taxonomyType;
		return Objects.equals(taxonomyType.getDomain(), other.getDomain())
				&& Objects.equals(taxonomyType.getClazz(), other.getClazz())
				&& Objects.equals(taxonomyType.getFamily(), other.getFamily());
	}
}
