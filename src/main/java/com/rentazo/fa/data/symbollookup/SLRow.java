package com.rentazo.fa.data.symbollookup;

import com.rentazo.util.ExchangeCode;

/**
 * One row of the symbol lookup's results: what every row shows of its issuer and exchange.
 */
public abstract class SLRow {

	protected final String issuer;
	protected final int exchangeInt;
	protected final ExchangeCode exchangeCode;
	private final boolean entitled;
	private final String issuerTicker;
	private final String issuerBloomberg;
	private final String bloombergUnderlierIssuer;

	/**
	 * @param bloombergUnderlierIssuer Bloomberg's name of the issuer of the underlier
	 */
	protected SLRow(final String issuer, final int exchangeId, final boolean isEntitled, final String ticker,
			final String bloomberg, final String bloombergUnderlierIssuer) {
		this.issuer = issuer;
		this.exchangeInt = exchangeId;
		this.exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
		this.entitled = isEntitled;
		this.issuerTicker = ticker;
		this.issuerBloomberg = bloomberg;
		this.bloombergUnderlierIssuer = bloombergUnderlierIssuer;
	}

	/**
	 * A row for the issuer (and exchange) of another row.
	 */
	protected SLRow(final SLRow row) {
		this.issuer = row.issuer;
		this.exchangeInt = row.exchangeInt;
		this.exchangeCode = row.exchangeCode;
		this.entitled = row.entitled;
		this.issuerTicker = row.issuerTicker;
		this.issuerBloomberg = row.issuerBloomberg;
		this.bloombergUnderlierIssuer = row.bloombergUnderlierIssuer;
	}

	public String getIssuer() {
		return issuer;
	}

	/**
	 * @return the issuer; a row without one is named by its ticker, else its Bloomberg symbol
	 */
	public String getIssuerDisplayName() {
		if (issuer != null && !issuer.isEmpty()) {
			return issuer;
		}
		return issuerTicker != null ? issuerTicker : issuerBloomberg;
	}

	public int getExchangeInt() {
		return exchangeInt;
	}

	public ExchangeCode getExchangeCode() {
		return exchangeCode;
	}

	/**
	 * @return the exchange's short name, its number when it is unknown
	 */
	public String getExchangeName() {
		return exchangeCode != null ? exchangeCode.getExchangeName() : Integer.toString(exchangeInt);
	}

	/**
	 * @return the exchange's description, its number when it is unknown
	 */
	public String getExchangeDesc() {
		return exchangeCode != null ? exchangeCode.getExchangeDescription() : Integer.toString(exchangeInt);
	}

	/**
	 * @return true when the user may have the row's data
	 */
	public boolean isEntitled() {
		return entitled;
	}

	public String getBloombergUnderlierIssuer() {
		return bloombergUnderlierIssuer;
	}
}
