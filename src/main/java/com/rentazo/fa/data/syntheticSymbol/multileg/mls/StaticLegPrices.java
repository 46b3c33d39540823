/*
 * Holds fixed reference prices by leg index and returns null for any index outside the array.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

import java.math.BigDecimal;

public class StaticLegPrices {
	private static final BigDecimal[] EMPTY = new BigDecimal[0];

	private final BigDecimal[] refPrices;

	public StaticLegPrices(BigDecimal[] refPrices) {
		// A null array is treated as zero legs.
		this.refPrices = refPrices != null ? refPrices : EMPTY;
	}

	public BigDecimal getPrice(int legIndex) {
		if (legIndex >= 0 && legIndex < refPrices.length) {
			return refPrices[legIndex];
		} else {
			return null;
		}
	}

	public int getLegCount() {
		return refPrices.length;
	}
}
