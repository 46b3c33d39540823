/*
 * Marks that an issuer group runs onto the previous or next page, built from the edge symbol row
 * it stands beside. The direction flags are always set as a pair so that exactly one is true, and
 * the default is next.
 */
package com.rentazo.fa.data.symbollookup;

public class SLRowIssuerContinues extends SLRow {
	private SLRow parent;

	private boolean continuesToPrev = false;
	private boolean continuesToNext = true;

	/**
	 * Also used for a page's first row when the marker points back.
	 */
	public SLRowIssuerContinues(final SLRowSymbol lastRow) {
		super(lastRow);
	}

	public boolean isContinuesToPrev() {
		return continuesToPrev;
	}

	public void setContinuesToPrev() {
		this.continuesToPrev = true;
		this.continuesToNext = false;
	}

	public boolean isContinuesToNext() {
		return continuesToNext;
	}

	public void setContinuesToNext() {
		this.continuesToPrev = false;
		this.continuesToNext = true;
	}

	@Override
	public String getIssuerDisplayName() {
		if (continuesToNext) {
			// The suffix is chosen from continuesToNext alone, so the prev text appears only after
			// setContinuesToPrev.
			return super.getIssuer() + " ...(next page)";
		}
		return super.getIssuer() + " ...(prev page)";
	}

	public SLRow getParent() {
		return parent;
	}

	public void setParent(final SLRow parent) {
		this.parent = parent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Keyed on exchange number and issuer like the issuer row, but equals accepts only other
		// continuation markers.
		result = prime * result + exchangeInt;
		result = prime * result + ((issuer == null) ? 0 : issuer.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof SLRowIssuerContinues)) {
			return false;
		}
		final SLRowIssuerContinues other = (SLRowIssuerContinues) obj;
		if (exchangeInt != other.exchangeInt) {
			return false;
		}
		if (issuer == null) {
			if (other.issuer != null) {
				return false;
			}
		} else if (!issuer.equals(other.issuer)) {
			return false;
		}
		return true;
	}
}
