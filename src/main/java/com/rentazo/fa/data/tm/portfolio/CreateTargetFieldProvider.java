/*
 * Declares getter-only access to the values of a target: account, side, currency, price, size,
 * symbol and portfolio id. It also covers many optional text, settlement, compliance and option
 * attributes, plus portfolio counts such as getNumTargets and getNetQty. Values come back as plain
 * Java or domain types; getPortfolioIdField and getUnderlierPos are the only accessors returning
 * OE field wrappers.
 */
package com.rentazo.fa.data.tm.portfolio;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.tm.options.TargetOption;

import java.util.Date;
import java.util.Optional;

public interface CreateTargetFieldProvider {

	int getAccount();

	int getSide();

	Currency getCurrency();

	/**
	 * The only accessor whose type expresses an absent value, so callers must unwrap the Optional
	 * rather than expect a number; the other reference-typed getters say nothing in their
	 * signatures about null.
	 */
	Optional<Double> getPrice();

	int getShares();

	OEFieldPortfolioId getPortfolioIdField();

	SymbolData getSymbolData();

	String getHedgeSymbol();

	String getTargetInfo();

	String getTargetApprovedDestList();

	String getExternalNotes();

	String getUserName();

	String getRefIDText();

	String getStrategyRefText();

	String getUserNameRefText();

	String getExpireText();

	Date getExpireDate();

	OptionData getOptionData();

	String getCallPut();

	int getSecurityType();

	String getShortLocate();

	String getExchange();

	String getTargetUrgencyWireValue();

	String getTradeRationale();

	String getUserStrategy();

	String getReasonCode();

	String getPortfolioRef();

	String getManager();

	String getFund();

	String getClearingBroker();

	String getSettleCcy();

	SettlementType getSettlementType();

	int getNumTargets();

	int getNumBuys();

	int getNumSells();

	int getTgtLvsQty();

	int getNetQty();

	int getCompQty();

	String getAssgnUser();

	SubAccount getSubAccount();
	
	String getSubAccountDisplay();

	String getCustomTargetField1();

	String getCustomTargetField2();

	String getCustomTargetField3();

	String getCustomTargetField4();

	String getCustomTargetField5();

	TargetOption getTargetOption();

	String getRBCTargetState();

	String getTargetDestination();

	String getTargetStrategy();

	String getTargetParameters();
	String getBrokerInstructions();

	String getTPPComplianceParams();

	String getTPPComplianceUuid();

	String getOptionExpire();

	String getStrikePrice();

	String getUnderlier();

	OEFieldCoverOrUnCover getUnderlierPos();
}
