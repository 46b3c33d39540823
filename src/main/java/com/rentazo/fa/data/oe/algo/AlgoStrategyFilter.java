/*
 * Describes the security type and exchanges that a strategy lookup is for;
 * AlgoStrategy.supports(AlgoStrategyFilter) receives it, and the base version ignores it. A null
 * security type or a null current exchange means that dimension is unrestricted. The filter also
 * holds an optional, lazily created list of exchange IDs and the allowFixXml flag, which is true
 * by default.
 */
package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.util.ExchangeCode;

import java.util.ArrayList;
import java.util.List;

public class AlgoStrategyFilter {

	public enum SecurityType {
		STOCK(), OPTION(), FUTURE(), FUTURE_SPREAD(), FUTURE_OPTION();
	}

	private SecurityType securityType = null;
	private Integer currentExchange = null;
	private List<Integer> exchangeList = null;
	private boolean allowFixXml = true;

	public AlgoStrategyFilter() {
	}

	/**
	 * The option check runs first, so a future option becomes FUTURE_OPTION rather than FUTURE. A
	 * futures-related spread or multi-leg security that is not itself a future becomes
	 * FUTURE_SPREAD, and anything else becomes STOCK. This constructor therefore always restricts
	 * the security type, and sd must not be null.
	 */
	public AlgoStrategyFilter(SymbolData sd) {
		if (sd.isAnyOption()) {
			if (sd.isFutureOption()) {
				securityType = SecurityType.FUTURE_OPTION;
			} else {
				securityType = SecurityType.OPTION;
			}
		} else if (sd.isFuture()) {
			securityType = SecurityType.FUTURE;
		} else if (SymbolDataUtil.isFuturesRelated(sd) && SymbolDataUtil.isSpreadOrMultiLegType(sd)) {
			securityType = SecurityType.FUTURE_SPREAD;
		} else {
			securityType = SecurityType.STOCK;
		}
		currentExchange = sd.getExchangeInt();
	}

	public AlgoStrategyFilter(SecurityType securityType) {
		this.securityType = securityType;
	}

	public AlgoStrategyFilter(Integer exchangeId) {
		this.currentExchange = exchangeId;
	}

	public AlgoStrategyFilter(SecurityType securityType, Integer exchangeId) {
		this.securityType = securityType;
		this.currentExchange = exchangeId;
	}

	public boolean isAllowFixXml() {
		return allowFixXml;
	}

	public void setAllowFixXml(boolean allowFixXml) {
		this.allowFixXml = allowFixXml;
	}

	public boolean isSecurityTypeRestricted() {
		return securityType != null;
	}

	public void setSecurityType(SecurityType securityType) {
		this.securityType = securityType;
	}

	public SecurityType getSecurityType() {
		return securityType;
	}

	public boolean isStock() {
		return securityType == SecurityType.STOCK;
	}

	public boolean isOption() {
		return securityType == SecurityType.OPTION;
	}

	public boolean isFuture() {
		return securityType == SecurityType.FUTURE;
	}

	public boolean isFutureSpread() {
		return securityType == SecurityType.FUTURE_SPREAD;
	}

	public boolean isOptionOnFuture() {
		return securityType == SecurityType.FUTURE_OPTION;
	}

	public void setIsStock() {
		securityType = SecurityType.STOCK;
	}

	public void setIsOption() {
		securityType = SecurityType.OPTION;
	}

	public void setIsFuture() {
		securityType = SecurityType.FUTURE;
	}

	public void setIsFutureSpread() {
		securityType = SecurityType.FUTURE_SPREAD;
	}

	public void setIsOptionOnFuture() {
		securityType = SecurityType.FUTURE_OPTION;
	}

	public boolean isExchangeRestricted() {
		return currentExchange != null;
	}

	public void setCurrentExchange(int exchangeId) {
		currentExchange = exchangeId;
	}

	/**
	 * Returns 0 when unrestricted, so call isExchangeRestricted to tell no restriction apart from
	 * an exchange ID of 0.
	 */
	public int getCurrentExchange() {
		if (currentExchange == null) {
			return 0;
		} else {
			return currentExchange;
		}
	}

	/**
	 * Duplicate IDs are kept.
	 */
	public void addExchange(int exchangeId) {
		if (exchangeList == null) {
			exchangeList = new ArrayList<Integer>();
		}
		exchangeList.add(exchangeId);
	}

	/**
	 * Creates the list even when given no codes, so getExchangeList then returns an empty list
	 * instead of null.
	 */
	public void addExchanges(List<ExchangeCode> exchangeCodes) {
		if (exchangeList == null) {
			exchangeList = new ArrayList<Integer>();
		}

		if (exchangeCodes != null && exchangeCodes.size() > 0) {
			for (ExchangeCode exchange : exchangeCodes) {
				exchangeList.add(exchange.getExchangeCodeInt());
			}
		}
	}

	public int getExchangeListCount() {
		if (exchangeList != null) {
			return exchangeList.size();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the internal list itself, which is null until something is added; changes made by
	 * the caller affect this filter.
	 */
	public List<Integer> getExchangeList() {
		return exchangeList;
	}

}
