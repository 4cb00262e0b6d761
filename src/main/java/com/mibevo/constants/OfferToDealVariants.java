/*
 * Four ways of dealing on an offer (at best, at quote, market and no worse) as constants of a
 * final class with a private constructor. Each instance is identified only by its variant name,
 * which toString returns and which equals and hashCode compare. This keeps deserialised copies
 * interchangeable with the constants under equals.
 */
package com.mibevo.constants;

import java.io.Serializable;

/**
 * Deserialising creates a new instance rather than returning one of the constants below, so
 * callers must compare with equals, not ==.
 */
public final class OfferToDealVariants implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 868196408185819180L;

	public static final OfferToDealVariants AT_BEST = new OfferToDealVariants("At Best");
	public static final OfferToDealVariants AT_QUOTE = new OfferToDealVariants("At Quote");
	public static final OfferToDealVariants MARKET = new OfferToDealVariants("Market");
	public static final OfferToDealVariants NO_WORSE = new OfferToDealVariants("No Worse");

	private String variant;

	private OfferToDealVariants(String variant) {
		this.variant = variant;
	}

	public String toString() {
		return variant;
	}

	/**
	 * Two variants are equal when their names are equal
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof OfferToDealVariants))
			return false;

		final OfferToDealVariants other = (OfferToDealVariants) o;

		return variant != null ? variant.equals(other.variant) : other.variant == null;
	}

	public int hashCode() {
		// Consistent with equals: equal names give equal hashes, and a null name gives 0.
		return (variant != null ? variant.hashCode() : 0);
	}
}
