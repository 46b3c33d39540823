/*
 * Pairs an issuer with an exchange as a key that cannot change after construction. Equality and
 * hash both use both fields, and either may be null, so rows of one issuer on one exchange map to
 * one key.
 */
package com.rentazo.fa.data.symbollookup;

import com.rentazo.util.ExchangeCode;

import java.util.Objects;

/**
 * An issuer on an exchange: the key the lookup groups its result rows by.
 */
public class SLIssuerExchange {

	private final String issuer;
	private final ExchangeCode exchangeCode;

	public SLIssuerExchange(final String issuer, final ExchangeCode exchangeCode) {
		this.issuer = issuer;
		this.exchangeCode = exchangeCode;
	}

	public String getIssuer() {
		return issuer;
	}

	public ExchangeCode getExchangeCode() {
		return exchangeCode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(issuer, exchangeCode);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SLIssuerExchange)) {
			return false;
		}
		final SLIssuerExchange other = (SLIssuerExchange) obj;
		return Objects.equals(issuer, other.issuer) && Objects.equals(exchangeCode, other.exchangeCode);
	}

	@Override
	public String toString() {
		// A null exchange leaves the issuer followed by a trailing space; a null issuer prints as
		// "null".
		return issuer + " " + (exchangeCode == null ? "" : exchangeCode.getExchangeName());
	}
}
